package com.sydero.affmlight.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.sydero.affmlight.R;
import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.model.BPartner;
import com.sydero.affmlight.model.IUser;
import com.sydero.affmlight.model.Module;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.model.User;
import com.sydero.affmlight.task.CompletionListener;
import com.sydero.affmlight.adapter.NavigationDrawerAdapter;
import com.sydero.affmlight.timesheet.ImageSizeListener;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.activity.BaseActivity;
import com.sydero.affmlight.view.activity.UserInfoActivity;
import com.sydero.affmlight.view.view.AttachmentLayout;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Side drawer listing the hosting BaseActivity's modules. The host must implement
 * NavigationDrawerCallbacks. setUp must run before anything uses mDrawerToggle or mDrawerLayout
 * without a null check (syncDrawerState, onDetach, onConfigurationChanged, setDrawerEnabled).
 */
public class NavigationDrawerFragment extends Fragment {

    @BindView(R.id.modules_lv)
    ListView mDrawerListView;

    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.profile_picture)
    AttachmentLayout userPhoto;

    @BindView(R.id.navigation_drawer_logo)
    ImageView sydero_logo;
    private static final String TAG = NavigationDrawerFragment.class.getCanonicalName();
    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Per the design guidelines, you should show the drawer on launch until the user manually
     * expands it. This shared preference tracks this.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    private int mCurrentPosition = 0;
    /**
     * Set when a different position is chosen. The toggle's onDrawerClosed handler notifies the host once and
     * then clears it.
     */
    private boolean mCallbackPending;
    private boolean mUserLearnedDrawer;

    /**
     * Reads the same preference key that saveDrawerPosition writes, so the last module is known
     * before this fragment exists. Returns 0 when nothing has been saved.
     */
    public static int getSavedDrawerPosition(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(STATE_SELECTED_POSITION, 0);

    }

    /**
     * May return null when the theme attribute does not resolve to a string, because
     * TypedValue.string then stays unset.
     */
    private String getSeasonalLogoUrl() {
        Resources.Theme theme = requireContext().getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.seasonalSydeRoLogo, typedValue, true);
        return (String) typedValue.string;
    }

    /**
     * Null when the host is not a BaseActivity. Every caller checks for null and skips the action
     * bar work.
     */
    private ActionBar getSupportActionBarCompat() {
        if (getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).getSupportActionBar();
        }
        return null;
    }


    private void openUserInfo(SydeRoAppUser user, View v) {
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        long adUserId = user.getAdUserId();
        long bpartnerId = user.getBpartnerId();
        // Char-plus-String concatenation, so the key is "AD_User_ID".
        intent.putExtra('A' + "D_User_ID", adUserId);
        intent.putExtra("C_BPartner_ID", bpartnerId);
        startActivity(intent);
    }

    private void onDrawerItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectDrawerItem(position);
    }

    private void syncDrawerState() {
        mDrawerToggle.syncState();
    }

    private void setupActionBar() {
        ActionBar ab = getSupportActionBarCompat();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(true);
            ab.setTitle(R.string.app_name);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the callbacks interface fails here, at attach, instead of later when an
        // item is selected.
        try {
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    /**
     * Loads the learned flag and the last position from preferences, then re-applies the position.
     * restoreDrawerPosition resets a saved index that no longer fits the module list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
        mCurrentPosition = sp.getInt(STATE_SELECTED_POSITION, 0);
        restoreDrawerPosition();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            setupActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    /**
     * Drops the host set in onAttach. selectDrawerItem and the onDrawerClosed handler check mCallbacks for
     * null, so no host callback runs after this.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mDrawerLayout.removeDrawerListener(mDrawerToggle);
        mCallbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the item, so the home button opens and closes the
        // drawer instead of reaching the superclass.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen first, because the listener, loadLogo and populateDrawer all use the
        // bound views.
        ButterKnife.bind(this, view);
        mDrawerListView.setOnItemClickListener(
                (parent, v, position, id) -> onDrawerItemClick(parent, v, position, id));

        loadLogo();
        populateDrawer();
    }

    public int getCurrentDrawerPosition() {
        return mCurrentPosition;
    }

    /**
     * Casts without an instanceof check, unlike getSupportActionBarCompat, so any other host type
     * throws ClassCastException.
     */
    public List<Module> getDrawerModules() {
        return ((BaseActivity) requireActivity()).getModules();
    }

    public void loadLogo() {
        String seasonalLogoUrl = getSeasonalLogoUrl();
        Glide.with(this)
                .load(seasonalLogoUrl) // load remote image if possible
                .error(R.drawable.ic_sydero_logo_nav_drawer)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .listener(new ImageSizeListener(46, 30))
                .into(sydero_logo);
        sydero_logo.setClickable(true);
    }

    /**
     * Titles are filled in later. Items show untranslated until the translator completes, and stay
     * that way on failure because onFailure does nothing.
     */
    public void populateDrawer() {
        List<NavigationDrawerItem> items = NavigationDrawerItem.get(getDrawerModules());
        final NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(
                getActivity(), R.layout.item_navigation_drawer, R.id.nav_drawer_item_text, items);
        mDrawerListView.setAdapter(adapter);
        mDrawerListView.setItemChecked(mCurrentPosition, true);
        // keys keeps the order of items. A key missing from the result gives that item a null
        // translation.
        String[] keys = new String[items.size()];
        int i = 0;
        for (NavigationDrawerItem item : items) {
            keys[i] = item.titleKey;
            i++;
        }
        Translator.getInstance().getTranslation(new CompletionListener<Map<String, String>, JSONObject>() {
            @Override
            public void onComplete(Map<String, String> values) {
                for (NavigationDrawerItem item : items) {
                    item.translation = values.get(item.titleKey);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e, JSONObject errorValues) {
            }
        }, keys);

        SydeRoAppUser user = SessionManager.getCurrentUser(requireActivity());

        // The profile header is filled only for a user with a non-zero AD user id.
        if (user != null) {

            if (user.getAdUserId() != 0) {
                username.setText(user.getUserName());
                email.setText(user.getEmail());

                BPartner model = Model.get(BPartner.class, "C_BPartner_ID=?", null, user.getBpartnerId());

                // The click listener is set before the BPartner lookup, so the photo opens user
                // info even when no BPartner record exists.
                userPhoto.setOnClickListener(v -> openUserInfo(user, v));

                if (model == null) {
                    return;
                }

                try {
                    IUser user_model = new User(model, user.getAdUserId());
                    userPhoto.setAttachment(user_model.getProfilePicture());
                } catch (Model.RecordNotFoundException e) {
                    Logger.warn(TAG, "initializeAdapter: ", e);
                }
            }
        }
    }

    /**
     * False before setUp has supplied the DrawerLayout.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public void restoreDrawerPosition() {
        // An out-of-range saved index falls back to the first item, e.g. saved 5 with 3 modules
        // gives 0. saveDrawerPosition also updates mCurrentPosition.
        if (mCurrentPosition >= NavigationDrawerItem.get(getDrawerModules()).size()) {
            saveDrawerPosition(0);
        }
        selectDrawerItem(mCurrentPosition);
    }

    public void selectDrawerItem(int position) {
        // Positions at or past the module count are logged and ignored, leaving the current
        // selection as it was.
        if (position >= NavigationDrawerItem.get(getDrawerModules()).size()) {
            Logger.error(NavigationDrawerFragment.class.getCanonicalName(), "Illegal Naviation Drawer position: " + position);
            return;
        }

        // Must be tested before saveDrawerPosition overwrites the current position.
        if (position != getCurrentDrawerPosition()) {
            mCallbackPending = true;
        }

        saveDrawerPosition(position);
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }

        // With the drawer closed, or before setUp, the host is notified at once. With it open,
        // notification is left to the onDrawerClosed handler, which fires only when mCallbackPending is set.
        if (mCallbacks != null && !isDrawerOpen()) {
            NavigationDrawerItem item = NavigationDrawerItem.get(getDrawerModules()).get(getCurrentDrawerPosition());
            mCallbacks.onNavigationDrawerItemSelected(item);
        }

        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    /**
     * The field and the preference change together. apply writes the preference asynchronously.
     */
    public void saveDrawerPosition(int position) {
        mCurrentPosition = position;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp.edit()
                .putInt(STATE_SELECTED_POSITION, position)
                .apply();
    }

    /**
     * fragmentId must be the view that isDrawerOpen and selectDrawerItem use as the drawer.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = requireActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // drawer shadow on the start edge
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),        // host Activity
                mDrawerLayout,         // DrawerLayout object
                R.string.navigation_drawer_open,  // "open drawer" description for accessibility
                R.string.navigation_drawer_close  // "close drawer" description for accessibility
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // The flag is written to preferences at most once. Later openings skip this block.
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit()
                            .putBoolean(PREF_USER_LEARNED_DRAWER, true)
                            .apply();
                }

                requireActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }

                // The pending selection is delivered once, then cleared, so a later close does not
                // repeat it.
                if (mCallbacks != null && mCallbackPending) {
                    NavigationDrawerItem item = NavigationDrawerItem.get(getDrawerModules()).get(getCurrentDrawerPosition());
                    mCallbacks.onNavigationDrawerItemSelected(item);
                    mCallbackPending = false;
                }

                requireActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
        // per the navigation drawer design guidelines.
        if (!mUserLearnedDrawer) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(this::syncDrawerState);

        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * When disabled, the drawer is locked closed and cannot be swiped open. Requires setUp to have
     * supplied mDrawerLayout.
     */
    public void setDrawerEnabled(boolean enable) {
        ActionBar ab = getSupportActionBarCompat();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(enable);
            ab.setHomeButtonEnabled(enable);
        }
        mDrawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(NavigationDrawerItem navigationDrawerItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }
}
