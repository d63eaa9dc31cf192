/*
 * Presents a sign-in form for organisation, username and password and runs a background login from
 * it. Edits flow from the bound EditText views into the InputViewModel, and its LiveData
 * observers, registered in onResume, re-check the minimum lengths and enable or disable the login
 * button; the password-visibility flag makes the same round trip from touch handler to observer.
 * attemptLogin reads the three values from the view model, shows a progress dialog, locks
 * orientation and runs a LoginTask. The task's listener either starts sync and waits for the cache
 * before opening MainActivity, or restores the form and shows the error. Views are bound in
 * onViewCreated and unbound in onDestroyView, while the view model is only created in onResume, so
 * text edits made before the first onResume are dropped.
 */
package com.sydero.affmlight.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.sydero.affmlight.R;
import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.CompositeLifecycleListener;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.attachment.Status;
import com.sydero.affmlight.model.Module;
import com.sydero.affmlight.task.ApiTask;
import com.sydero.affmlight.task.LoginTask;
import com.sydero.affmlight.timesheet.ImageSizeListener;
import com.sydero.affmlight.timesheet.InputViewModel;
import com.sydero.affmlight.util.DrawableUtils;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.view.activity.MainActivity;
import com.sydero.affmlight.work.sync.MergeSyncWorkerHelper;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * A login form able to sign in the user.
 */
public class LoginFragment extends BaseFragment implements DialogInterface.OnCancelListener {

    /**
     * Assigned by the view binding and set back to null when it unbinds.
     */
    @BindView(R.id.sydero_logo)
    ImageView sydero_logo;
    /**
     * Null until the first onResume; holds the three field texts and the password-visibility flag.
     */
    private InputViewModel viewModel;

    /**
     * Each of these three observer targets pairs the new value with the other two current values
     * from the view model, so the button state always reflects all three fields after any single
     * edit.
     */
    private void onOrganisationChanged(String organization) {
        mLoginButton.setEnabled(areCredentialsValid(organization, viewModel.getSecondText().getValue(), viewModel.getThirdText().getValue()));
    }

    private void onUserNameChanged(String username) {
        mLoginButton.setEnabled(areCredentialsValid(viewModel.getFirstText().getValue(), username, viewModel.getThirdText().getValue()));
    }

    private void onPasswordChanged(String password) {
        mLoginButton.setEnabled(areCredentialsValid(viewModel.getFirstText().getValue(), viewModel.getSecondText().getValue(), password));
    }

    /**
     * Set on the password field in onViewCreated. The login action id or IME_NULL, which a
     * hardware Enter key sends, starts a login and consumes the event; any other action returns
     * false so the default handling goes on.
     */
    private boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
            getMainActivity().hideKeyboard();
            attemptLogin();
            return true;
        }
        return false;
    }

    /**
     * Setup icons on input views.
     */
    private void setupInputIcons() {
        DrawableUtils.setCompoundDrawableAt(mOrganisationText, R.drawable.ic_business_theme_on_accent_surface_24dp, getContext(), 0);
        DrawableUtils.setCompoundDrawableAt(mUserNameText, R.drawable.ic_person_theme_on_accent_surface_24dp, getContext(), 0);
        DrawableUtils.setCompoundDrawableAt(mPasswordText, R.drawable.ic_lock_open_theme_on_accent_surface_24dp, getContext(), 0);
        // Slot index 2 is the one that onShowPasswordTouch reads back as getCompoundDrawables()[2]
        // for its hit test.
        DrawableUtils.replaceCompoundDrawable(mPasswordText, R.drawable.ic_visibility_on_accent_surface_24dp, getContext(), 2);
    }

    /**
     * Checks if minimum length is reached for all three credential fields.
     */
    private boolean areCredentialsValid(String organization, String username, String password) {
        // Each value needs at least two characters, so null, empty or one-character input disables
        // login; for example "ab", "cd", "e" gives false because of the password.
        return organization != null && organization.length() > 1
                && username != null && username.length() > 1
                && password != null && password.length() > 1;
    }

    /**
     * Called only from the flag observer. Visible shows plain text with the "visibility off" icon,
     * and hidden restores the password variation with the "visibility on" icon.
     */
    private void setPasswordVisible(boolean visible) {
        int resId;
        if (visible) {
            mPasswordText.setInputType(InputType.TYPE_CLASS_TEXT);
            resId = R.drawable.ic_visibility_off_on_accent_surface_24dp;
        } else {
            mPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Places the cursor at the end of the text again after the input type has been reset.
            mPasswordText.setSelection(mPasswordText.getText().length());
            resId = R.drawable.ic_visibility_on_accent_surface_24dp;
        }
        DrawableUtils.replaceCompoundDrawable(mPasswordText, resId, getContext(), 2);

    }

    /**
     * Attempts to sign in with the credentials entered in the login form.
     */
    private void attemptLogin() {

        // Store values at the time of the login attempt.

        String organization = viewModel.getFirstText().getValue();
        // Values come from the view model rather than the views and may be null; LoginTask
        // receives them as they are.
        String username = viewModel.getSecondText().getValue();
        String password = viewModel.getThirdText().getValue();


        // When offline, only a toast is shown; no dialog or task is started.
        if (!isOnline()) {
            Toast.makeText(getActivity(), R.string.no_ethernet, Toast.LENGTH_LONG).show();
            return;
        }

        // A pending or running task is left alone rather than replaced, and its progress dialog
        // stays the only one. A finished AsyncTask cannot be executed again, so a new LoginTask is
        // built for every later attempt.
        if (loginTask != null && (loginTask.getStatus() == AsyncTask.Status.RUNNING || loginTask.getStatus() == AsyncTask.Status.PENDING)) {
            return;
        }

        // Show a progress spinner, and kick off a background task to
        // perform the user login attempt.
        crossFadeViews(true);
        // Orientation is unlocked again in onError; on the success path the activity is finished
        // instead.
        lockOrientation();

        loginTask = new LoginTask(organization, username, password, new LoginTask.LoginListener() {
            @Override
            public void onSuccess(boolean result) {
                if (result) {
                    // Sets up the sync helper with the module worker classes, then schedules
                    // periodic sync and observes cache initialisation with this fragment as
                    // lifecycle owner, so updates stop once the fragment is destroyed.
                    MergeSyncWorkerHelper.initialize(Module.getAvailableWorkerClasses(), getContext());
                    MergeSyncWorkerHelper.getInstance().schedulePeriodicSync();
                    MergeSyncWorkerHelper.getInstance().initializeCache().observe(LoginFragment.this, resource -> navigateOnSuccess(resource));
                }
            }

            // Only a SUCCESS resource navigates; any other status leaves the dialog showing. The
            // null check skips navigation when the fragment is no longer attached, and finishing
            // the activity takes the login screen off the back stack.
            private void navigateOnSuccess(Resource resource) {
                if (resource.status == Status.SUCCESS) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        dismissProgressDialog();
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("selected_navigation_drawer_position", NavigationDrawerFragment.getSavedDrawerPosition(getContext()));
                        startActivity(intent);
                        activity.finish();
                    }
                }
            }

            @Override
            public void onProgress(String message) {
                // Does nothing when no dialog is showing or it has no window; otherwise replaces
                // the message text set by crossFadeViews.
                if (progressDialog != null && progressDialog.getWindow() != null) {
                    TextView textView = progressDialog.getWindow().getDecorView().findViewById(R.id.message);
                    textView.setText(message);
                }
            }

            @Override
            public void onError(ApiTask.TaskError error) {
                // Undoes the orientation lock and the dialog before reporting the error, so the
                // form can be used again.
                unlockOrientation();
                crossFadeViews(false);
                showLoginError(error);
            }
        });
        loginTask.execute();
    }

    /**
     * Kept so a running or pending attempt blocks new ones and is handed to cancelTasks in
     * onDestroy.
     */
    private LoginTask loginTask;
    /**
     * Null whenever no progress dialog is showing.
     */
    private AlertDialog progressDialog;
    private final CompositeLifecycleListener lifecycleHelper = new CompositeLifecycleListener();

    /**
     * The location comes from a theme attribute; Glide shows the bundled light logo if loading
     * fails, caches on disk and bypasses the memory cache.
     */
    public void loadLogo() {
        String location = readSeasonalLogo();
        Glide.with(this)
                .load(location)
                .error(R.drawable.ic_sydero_logo_ui_light)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .listener(new ImageSizeListener(0, 0))
                .into(sydero_logo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycleHelper.onEvent();
        cancelTasks(loginTask);
    }

    /**
     * Create progress dialog for login process.
     *
     * @param c the context.
     * @return the progress dialog.
     */
    private AlertDialog createProgressDialog(Context c) {
        // crossFadeViews and onProgress later look up R.id.message in this dialog's window to set
        // its text.
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(R.string.login_progress_signing_in);
        builder.setView(R.layout.dialog_progress);
        return builder.create();
    }

    /**
     * Dismiss progress dialog and reset it to null.
     */
    private void dismissProgressDialog() {
        // Nulling the field marks that no dialog is showing, so onProgress does nothing and a
        // second call here is a no-op.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Reads application's seasonal logo from the dark base theme.
     *
     * @return the logo's image location.
     */
    private String readSeasonalLogo() {
        // Always reads from BaseThemeDark, whatever theme is active; the TypedArray is recycled
        // right after reading, and getString gives null when the attribute is not set.
        TypedArray themeDark = requireContext().obtainStyledAttributes(R.style.BaseThemeDark, new int[]{R.attr.seasonalSydeRoLogo});
        String logo = themeDark.getString(0);
        themeDark.recycle();
        return logo;
    }

    /**
     * Shows the message inline on the password field and moves focus there.
     */
    public void showPasswordError(String error) {
        mPasswordText.setError(error);
        mPasswordText.requestFocus();
    }

    /**
     * Displays the error of a failed login task.
     *
     * @param taskError the login task error
     */
    private void showLoginError(ApiTask.TaskError taskError) {
        // Unauthorized gives an inline password error, server-error and precondition-failed give a
        // toast; a null or other exception shows nothing beyond the form being restored in
        // onError.
        Exception e = taskError.getError();
        if (e != null) {
            if (e instanceof HttpException.UnauthorizedException) {
                showPasswordError(e.getMessage());
            } else if (e instanceof HttpException.ServerErrorException || e instanceof HttpException.PreconditionFailedException) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Its enabled state is set only by the three text observers.
     */
    @BindView(R.id.login_button)
    Button mLoginButton;

    /**
     * Reached through the view binding's debounced click listener; same path as the keyboard login
     * action.
     */
    @OnClick
    void onClick() {
        getMainActivity().hideKeyboard();
        attemptLogin();
    }

    @BindView(R.id.organisation_text)
    EditText mOrganisationText;

    /**
     * Dropped while viewModel is null, that is before the first onResume.
     */
    @OnTextChanged
    void onOrganizationTextChanged(CharSequence organizationText) {
        if (viewModel != null) {
            viewModel.setFirstText(organizationText.toString());
        }
    }

    @BindView(R.id.password_text)
    EditText mPasswordText;

    @OnTextChanged
    void onPasswordTextChanged(CharSequence passwordText) {
        if (viewModel != null) {
            viewModel.setThirdText(passwordText.toString());
        }
    }

    /**
     * The toggle fires only on ACTION_UP inside the right-hand drawable's width: with a field 600
     * px wide and a 72 px icon, x >= 528 toggles. Returning false elsewhere lets the EditText
     * handle the touch as usual.
     */
    @OnTouch
    boolean onShowPasswordTouch(View view, MotionEvent event) {
        if (mPasswordText.getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getX() >= (mPasswordText.getWidth() - mPasswordText.getCompoundDrawables()[2].getBounds().width())) {
                    // An unset flag or null value counts as visible, so the first tap sets the
                    // flag to false.
                    boolean visible = viewModel.getFlag() != null && viewModel.getFlag().getValue() != null ? Boolean.TRUE.equals(viewModel.getFlag().getValue()) : true;
                    // The view model flag drives setPasswordVisible through the observer
                    // registered in onResume, not through a direct call.
                    viewModel.setFlag(!visible);
                    return true;
                }
            }
        }
        return false;
    }

    @BindView(R.id.username_text)
    EditText mUserNameText;

    @OnTextChanged
    void onUserNameTextChanged(CharSequence userNameText) {
        if (viewModel != null) {
            viewModel.setSecondText(userNameText.toString());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The returned unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        // Must run before any touch, since onShowPasswordTouch needs the drawable in slot 2.
        setupInputIcons();
        loadLogo();
        mPasswordText.setOnEditorActionListener((this::onEditorAction));

    }

    private InputViewModel createViewModel(SydeRoAppUser currentUser) {
        // ViewModelProvider returns the instance already stored for this fragment, so the factory
        // and currentUser matter only the first time; later onResume calls get the same view
        // model.
        return new ViewModelProvider(this, new InputViewModel.InputViewModelFactory(currentUser)).get(InputViewModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        SydeRoAppUser currentUser = SessionManager.getCurrentUser(getActivity());

        // pre-set organisation and username known for the current user
        viewModel = createViewModel(currentUser);

        // A known organisation is filled in and its field hidden; setText also passes the value
        // through the text watcher into the view model.
        String firstText = viewModel.getFirstText().getValue();
        if (firstText != null) {
            mOrganisationText.setText(firstText);
            hideView(mOrganisationText);
        }
        String secondText = viewModel.getSecondText().getValue();
        if (secondText != null) {
            mUserNameText.setText(secondText);
        }

        // With the fragment as owner, each observer receives the current value once active, so the
        // button state and password visibility are set from existing values right away.
        viewModel.getFirstText().observe(this, s -> onOrganisationChanged(s));
        viewModel.getSecondText().observe(this, s -> onUserNameChanged(s));
        viewModel.getThirdText().observe(this, s -> onPasswordChanged(s));
        viewModel.getFlag().observe(this, (f) -> setPasswordVisible(f));
    }

    @Override
    public void crossFadeViews(boolean show) {
        if (show) {
            // A new dialog is built for every show; hiding goes through dismissProgressDialog.
            progressDialog = createProgressDialog(getContext());
            // Touches outside do not cancel it; a cancel by other means reaches onCancel, which
            // leaves the task running.
            progressDialog.setOnCancelListener(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Customize progress dialog.
            if (progressDialog.getWindow() == null) {
                // Without a window the dialog keeps its default message.
                return;
            }
            TextView textView = progressDialog.getWindow().getDecorView().findViewById(R.id.message);
            textView.setText(R.string.loading);
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Currently ignore cancelation but can handle it here.
    }

    /**
     * Set in onViewCreated.
     */
    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every bound view field to null; calling unbind a second time throws.
        unbinder.unbind();
    }
}
