/*
 * Base class for the app's activities. It applies the stored theme and registers an account-change
 * listener. It loads the module list, fetching it from the server when none is stored and a valid
 * user is logged in, and may request coarse location permission during onCreate. On every resume
 * it registers a local broadcast receiver and rechecks the theme preference. It then starts the
 * location service if needed and hands itself to the application for a login check. It also
 * supplies the options menu (support email, settings, logout), fragment replacement for the
 * ResultListener callback, and shared toast, keyboard and error helpers.
 */
package com.sydero.affmlight.view.activity;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sydero.affmlight.R;
import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.SydeRoApplication;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.model.Module;
import com.sydero.affmlight.model.Themes;
import com.sydero.affmlight.model.TimeExpenseSheetLine;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.sync.AccountsChangeListener;
import com.sydero.affmlight.sync.LocationService;
import com.sydero.affmlight.task.ApiTask;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.fragment.BaseFragment;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements BaseFragment.ResultListener {

  /**
   * Theme currently applied; checkThemeChange compares it with the stored preference to decide
   * whether the activity must restart.
   */
  private Themes theme = Themes.SYDERO_LIGHT;
  /**
   * Kept so onDestroy can remove exactly the listener instance registered in onCreate.
   */
  private OnAccountsUpdateListener syncAccountsListener;

  /**
   * Saved and restored across recreation under the inPermission key, and cleared whenever a
   * permission result arrives.
   */
  private boolean permissionRequested;
    /**
     * Filled in onCreate or loadModules; a server fetch started in onCreate stores its result
     * through Module.create and does not touch this field.
     */
    private List<Module> modules;

    /**
     * Registered for the local action broadcast_intent only between onResume and onPause; every
     * delivery is forwarded to onBroadcastReceived.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            onBroadcastReceived(context, intent);
        }
    };


  private void fillOptionsMenu(Menu menu, Map<String, String> translation) {
    addMenuEntries(menu, translation);
  }

  /**
   * Restarts the current Activity by finishing it and starting it again.
   */
  private void restartActivity() {

    // Finishing first removes the old instance from the back stack; the new instance reads the
    // current theme preference in its own onCreate.
    finish();
    final Intent intent = new Intent(this, getClass());
    startActivity(intent);
  }

  private void applyTheme(final Themes theme) {

    // setTheme affects only views inflated afterwards, so an already built screen keeps the old
    // look until checkThemeChange restarts the activity.
    this.theme = theme;
    setTheme(theme.themeResourceId);
  }

  private static final String logTag = BaseActivity.class.getCanonicalName();

  /**
   * Does nothing when the location preference is off; when it is on, the service is started only
   * if no running service has LocationService's class name.
   */
  private void startLocationServiceIfNeeded() {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    final String key = getString(R.string.pref_key_location_services);
    boolean gpsSupport = prefs.getBoolean(key, false);
    if (gpsSupport && !isServiceRunning(LocationService.class.getName())) {
      startService(new Intent(this, LocationService.class));
    } else if(gpsSupport) {
        Logger.info(logTag, "onResume: " + LocationService.class.getCanonicalName() + " is running.");
    }
  }

  /**
   * If the stored index selects a different Themes constant than the applied one, the new theme is
   * applied and the activity restarts 500 ms later via a Handler on the calling thread's looper.
   */
  private void checkThemeChange() {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    final int themeIndex = readThemeIndex(prefs);
    // The stored value is an ordinal into Themes.values(); an index outside that range throws
    // ArrayIndexOutOfBoundsException.
    final Themes theme = Themes.values()[themeIndex];

    if (this.theme != null && this.theme != theme) {
      applyTheme(theme);
      final Handler handler = new Handler();
      handler.postDelayed(this::restartActivity, 500);
    }
  }

  private void addMenuEntries(Menu menu, Map<String, String> t) {

    // Ids 1, 2 and 3 are the values onOptionsItemSelected branches on; the orders 800, 850 and 851
    // place these items after entries with smaller order values.
    menu.add(Menu.NONE, 1, 800, t.get("EMailSupport"));
    menu.add(Menu.NONE, 2, 850, t.get("Preference"));
    menu.add(Menu.NONE, 3, 851, t.get("Logout"));
  }

  private int readThemeIndex(final SharedPreferences prefs) {

    final String key = getString(R.string.pref_key_theme);
    // The theme index is stored as a string; when absent, AppUtils.getNightModeFlag() supplies the
    // default, and a non-numeric value makes parseInt throw NumberFormatException.
    String val = prefs.getString(key, AppUtils.getNightModeFlag());
    return Integer.parseInt(Objects.requireNonNull(val));
  }

  /**
   * Empty hook that subclasses override to react to broadcast_intent while resumed.
   */
  protected void onBroadcastReceived(Context context, Intent intent) {
  }


  public void showFragment(final BaseFragment fragment, final int container,
                              final boolean addToBackStack, final String tag) {

    final FragmentManager fragmentManager = getSupportFragmentManager();
    final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

    // Whatever fragment is in R.id.container is replaced; with addToBackStack the transaction is
    // recorded under tag so onBackPressed can pop it.
    fragmentTransaction.replace(R.id.container, fragment);
    if (addToBackStack) {
      fragmentTransaction.addToBackStack(tag);
    }

    fragmentTransaction.commit();
  }

    public void loadModules() {
        modules = Module.getModules();
    }

  public void showToastResource(final int resId, int length) {

    showToast(getResources().getText(resId), length);
  }

  private Toast toast;

  /**
   * One Toast is reused per activity, so a new message replaces the text of the one on screen
   * instead of queueing; duration only takes effect when the toast is first created.
   */
  public void showToast(CharSequence text, int duration) {
    if(toast == null) {
      toast = Toast.makeText(this, text, duration);
    } else {
      toast.setText(text);
    }
    toast.show();
  }

  /**
   * If the application instance is a
   * {@link com.sydero.affmlight.framework.SydeRoApplication}, hands this activity
   * to it so that it can check the current login state.
   */
  public void attachApplicationListener() {
    final Application app = getApplication();
    if(app instanceof SydeRoApplication) {
      ((SydeRoApplication) app).ensureLoggedIn(this);
    }
  }

  @Override
  public void onBackPressed() {

    // Fragment transactions are popped first; the default back handling runs only once the back
    // stack is empty.
    if (getSupportFragmentManager().getBackStackEntryCount()>0) {
      getSupportFragmentManager().popBackStack();
      Logger.verbose(logTag, "onBackPressed: pop back stack");

    } else {
      super.onBackPressed();
      Logger.verbose(logTag, "onBackPressed: preform super");
    }
  }

  /**
   * Shows the given fragment in the activity's container.
   *
   * @param fragment The fragment to show.
   */
  @Override
  public void onResult(BaseFragment fragment, boolean addToBackStack, String tag) {

    showFragment(fragment, R.id.container, addToBackStack, tag);
  }

  /**
   * Yes runs performLogout and No only dismisses; the unsynchronized-documents warning is added as
   * the message only when either sheet-line type reports unsynchronized documents.
   */
  public Dialog createLogoutDialog(final Context ctx) {

    final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    builder.setTitle(R.string.action_logout);
    builder.setPositiveButton(android.R.string.yes,
            (dialog, which) -> onLogoutConfirm(dialog, which));
    builder.setNegativeButton(android.R.string.no,
            (dialog, which) -> onLogoutCancel(dialog, which));
    if (TimeExpenseSheetLine.documentsNotSynchronized() || TimeSheetLine.documentsNotSynchronized()) {
      builder.setMessage(R.string.documents_not_synchronized_warning);
    }

    return builder.create();
  }

  public void lockOrientation() {
    OrientationUtils.lockOrientation(this);
  }

  public void logout() {
    Logger.error(logTag, "LogoutLogic triggered");
    // The login screen is started and this activity finished, so Back does not return here.
    final Intent intent = new Intent(this, LoginActivity.class);
    startActivity(intent);
    finish();
  }

  public void unlockOrientation() {
    OrientationUtils.unlockOrientation(this);
  }

  private boolean hasCoarseLocationPermission() {
    return (ContextCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
  }

  public List<Module> getModules() {
        return modules;
    }

    public void handleError(Exception e, boolean notifyUser) {

    // A null exception does nothing. JSON errors show the invalid-response text, HttpException
    // keeps its own message, and any other exception shows its message, or the unknown-error text
    // when that message is null.
    if(e != null) {
      String errorMsg = e.getMessage();

      if (e instanceof JSONException) {
        Logger.error(ApiTask.class.getCanonicalName(), e.getMessage(), e);
        errorMsg = getString(R.string.invalid_server_response);
      } else if (e instanceof HttpException) {
        errorMsg = e.getMessage();
      } else if (errorMsg == null) {
        errorMsg = getString(R.string.unknown_error);
      }

      // When notifyUser is false, nothing is shown. Only JSON errors are logged.
      if (notifyUser) {
        final Toast toast = Toast.makeText(this, errorMsg, Toast.LENGTH_LONG);
        toast.show();
      }
    }
  }

  //region //////////////////////////////////////////////////////////// DIALOG CALLBACK-METHODS
  private void dismissDialog(DialogInterface dialog) {
    dialog.dismiss();
  }

  private void performLogout(DialogInterface dialog) {

    // With no current user nothing happens and the dialog stays open; otherwise orientation is
    // locked while the user is logged out and the database cleared, then set back to follow the
    // sensor.
    final SydeRoAppUser user = SessionManager.getCurrentUser(this);
    if (user != null) {
      lockOrientation();
      user.logoutAndClearDatabase();
      unlockOrientation();
      dismissDialog(dialog);
    }
  }

  private void onLogoutConfirm(DialogInterface dialog, int which) {
    performLogout(dialog);
  }

  private void onLogoutCancel(DialogInterface dialog, int which) {
    dismissDialog(dialog);
  }
  //endregion

  public boolean isOffline() {

    // Reports offline when the connectivity service is unavailable, no network is active, or the
    // active network is not connected.
    ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    if (conMgr != null) {
      NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
      return netInfo == null || !netInfo.isConnected();
    } else {
      return true;
    }
  }

  //region //////////////////////////////////////////////////////////// INTERNAL CLASSES

  private static class ModuleFetchTask extends ApiTask<JSONArray> {

        private ModuleFetchTask(TaskCallback<JSONArray> callback) {
            super(callback);
        }

        /**
         * The first parameter must supply the Context (onCreate passes the activity); the module
         * array is read from the response's result field, and a missing field throws
         * JSONException.
         */
        @Override
        protected JSONArray doRequest(Object... params)
                throws MissingArgumentException, HttpException, IOException, JSONException {
            // Get current login context
            Context ctx = requireContext(params);
            JSONObject jo = requestJson(ctx, "/resource/main/module", null, HttpClient.HttpMethod.GET);
            return jo.getJSONArray("result");
        }
    }

    //endregion

    //region //////////////////////////////////////////////////// ACTIVITY LIFECYCLE & ETC.


  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // The stored theme is applied here, before subclasses inflate their layouts after calling
    // super.
    super.onCreate(savedInstanceState);

    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    final int themeIndex = readThemeIndex(prefs);
    theme = Themes.values()[themeIndex];
    applyTheme(theme);

    // Initialize account change callback.
    AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
    syncAccountsListener = new AccountsChangeListener(this);
    // The null handler delivers callbacks on the main thread, and true requests an immediate
    // callback with the current accounts.
    accountManager.addOnAccountsUpdatedListener(syncAccountsListener,
            null, true);

    if (savedInstanceState != null) {
      // Check if we are in a permission request
      permissionRequested = savedInstanceState.getBoolean("com.sydero.affmlight.inPermission", false);
    }

    // Load the stored modules; fetch them from the server if none are stored.
    SydeRoAppUser usr = SessionManager.getCurrentUser(this);
        modules = Module.getModules();
        if(null != usr && usr.isValid()) {
          // The server fetch runs only for a valid logged-in user whose stored module list is
          // empty.
          if(0 == modules.size()) {
            ModuleFetchTask ft = new ModuleFetchTask((user, js) -> {
              if (null != js) {
                Module.create(js);
              }
            });
            // The activity is passed as the Context that doRequest requires.
            ft.execute(this);
          }
        }

    // Check whether the user has opted in to location services
    String locationKey = getResources().getString(R.string.pref_key_location_services);
    final SharedPreferences locationPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    boolean gpsSupport = locationPrefs.getBoolean(locationKey, false);
    Logger.verbose(logTag, "user enabled location services: "+gpsSupport);
    
    // Request permissions
    if (gpsSupport) {
      // Module available, permission granted and user logged in?
      if (Module.Const.ageo.isAvailable(modules)
              && hasCoarseLocationPermission()
              && null != usr && usr.isValid()) {
        Logger.info(logTag, "onCreate: location permission: Granted.");
      } else {
        // Requested when location is enabled but the ageo module is unavailable, the permission is
        // missing, or no valid user exists; request code 42 is matched in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                42);
      }
    }
  }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

      final Translator translator = Translator.getInstance();
      // Items are added inside the translation callback, using the same three keys that
      // addMenuEntries looks up.
      translator.getTranslation(t -> fillOptionsMenu(menu, t),
              new String[] { "EMailSupport", "Preference", "Logout" });

      return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener registered in onCreate keeps the account service from calling into
        // this destroyed activity.
        if (null != syncAccountsListener) {
            AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
            accountManager.removeOnAccountsUpdatedListener(syncAccountsListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == 3) {
            Dialog dialog = createLogoutDialog(this);
            dialog.show();
        }
        else if(item.getItemId() == 1) {
            // email-support
            Intent intent = new Intent(Intent.ACTION_SEND);
            // message/rfc822 limits the targets to email apps; when none is installed,
            // ActivityNotFoundException is caught below and a short toast is shown.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"Support <support@mail.example>"});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_mail_subject));
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.feedback_email_body));
            try {
                startActivity(intent);
            }
            catch (ActivityNotFoundException ex) {
                Toast.makeText(this, getString(R.string.no_email_client),
                        Toast.LENGTH_SHORT).show();
            }
        }
        else if(item.getItemId() == 2) {
          // show settings
          Intent intent = new Intent(this, SettingsActivity.class);
          startActivity(intent);
        }

        // Every item, handled or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

  @Override
  protected void onPause() {

    super.onPause();

    LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
  }


  //region //////////////////////////////////////////////// PERMISSION CALLBACK
  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {

    String locationKey = getResources().getString(R.string.pref_key_location_services);
    // Only request code 42 is handled; an empty grantResults (a cancelled request) counts as a
    // denial, and a denial turns the location preference off so onResume stops trying to start the
    // service.
    permissionRequested = false;
    switch (requestCode) {
      case 42: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          boolean gpsSupport = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(locationKey, false);
          if (gpsSupport) {
            // The preference is read again because it may have changed while the permission prompt
            // was shown.
            startService(new Intent(this, LocationService.class));
          }
        }
        else {
          // Set support to false, if permission denied
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
          SharedPreferences.Editor ed = prefs.edit();
          ed.putBoolean(locationKey, false);
          ed.apply();
        }
        break;
      }
    }
  }
  //endregion

  @Override
  protected void onResume() {

    super.onResume();

    // Paired with the unregister in onPause, so broadcasts are handled only while the activity is
    // in the foreground.
    LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
            new IntentFilter("broadcast_intent"));

    checkThemeChange();

    startLocationServiceIfNeeded();

    // Runs on every resume, so returning to any activity rechecks the login state.
    attachApplicationListener();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Lets a recreated activity know a permission request was pending when it was destroyed.
    outState.putBoolean("com.sydero.affmlight.inPermission", permissionRequested);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Request a sync for the logged-in account
    SydeRoAppUser user = SessionManager.getCurrentUser(BaseActivity.this);
    if (null != user && user.isValid()) {
      // Requests a sync of the user's account for this provider authority, with no extras, each
      // time the activity becomes visible.
      ContentResolver.requestSync(user.getAccount(), "com.sydero.affmlight.sync.provider", new Bundle());
    }
  }

  //region////////////////////////////////////////////// UTIL METHODS
    public void handleJsonError(final JSONObject json) {

    try {
      final String error;
      // Without an error key nothing is shown; a JSONException from getString is logged rather
      // than thrown.
      if (json != null && json.has("error")) {
        error = json.getString("error");
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
      }
    } catch (JSONException e) {
      Logger.error(logTag, "handleJSonError: ", e);
    }
  }

  public void hideKeyboard() {

    final InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
    final View currentFocusedView = getCurrentFocus();

    if (currentFocusedView != null) {
      // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
      inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
              InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  public void hideKeyboardExplicit() {
    final View currentFocusedView = getCurrentFocus();
    if (currentFocusedView != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(
              Context.INPUT_METHOD_SERVICE);

      if (null != imm) {
        // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not explicitly opened by the user.
        imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                InputMethodManager.HIDE_IMPLICIT_ONLY);
      }
    }
  }

  public boolean isServiceRunning(String name){
    final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    if(null != manager) {
      List<ActivityManager.RunningServiceInfo> serviceList
              = manager.getRunningServices(Integer.MAX_VALUE);
      for (ActivityManager.RunningServiceInfo service : serviceList) {
        if (service.service.getClassName().equals(name)){
          return true;
        }
      }
      return false;
    } else {
      return false;
    }
  }


}
