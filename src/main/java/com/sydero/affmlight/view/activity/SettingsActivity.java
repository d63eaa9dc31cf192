/*
 * Hosts the settings screen. onCreate registers an accounts listener, applies the stored theme and
 * places a SettingsFragment in the container, and onDestroy unregisters the listener. The fragment
 * asks for location through onLocationPermissionRequested. That call, like a fully granted result
 * for request code 42, checks the device location settings and starts LocationService once coarse
 * location is granted. A denied permission result turns the location services preference off, and
 * request code 6 sets it from whether the result was OK. The options menu offers support email and
 * logout; logout is confirmed in a dialog before the database is cleared and the activity
 * finishes.
 */
package com.sydero.affmlight.view.activity;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.sydero.affmlight.R;
import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.model.Themes;
import com.sydero.affmlight.model.TimeExpenseSheetLine;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.sync.AccountsChangeListener;
import com.sydero.affmlight.sync.LocationService;
import com.sydero.affmlight.view.fragment.SettingsFragment;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Map;
import java.util.Objects;

public class SettingsActivity extends AppCompatActivity implements SettingsFragment.LocationPermissionListener {
    private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Added to the AccountManager in onCreate and removed in onDestroy, so the account service
     * holds no reference to this activity after it is destroyed.
     */
    private OnAccountsUpdateListener accountListener;

    /**
     * Ids 1 and 3 are the values onOptionsItemSelected matches. Orders 800 and 851 place support
     * before logout. A key absent from the map gives a null title.
     */
    private void addMenuItems(Menu menu, Map<String, String> translation) {
        menu.add(0, 1, 800, translation.get("EMailSupport")).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, 3, 851, translation.get("Logout")).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    private void dismissDialog(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }

    /**
     * When no user is in session, nothing happens and the dialog stays open. The orientation lock
     * is held only while logoutAndClearDatabase runs; it is released before the dialog is
     * dismissed and the activity finishes.
     */
    private void performLogout(DialogInterface dialogInterface) {
        SydeRoAppUser currentUser = SessionManager.getCurrentUser(this);
        if (currentUser != null) {
            OrientationUtils.lockOrientation(this);
            currentUser.logoutAndClearDatabase();
            OrientationUtils.unlockOrientation(this);
            dialogInterface.dismiss();
            finish();
        }
    }

    private void onLogoutCancelled(DialogInterface dialog, int which) {
        dismissDialog(dialog);
    }

    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        performLogout(dialog);
    }

    /**
     * Adapts the translator callback's untyped map to addMenuItems.
     */
    private void populateMenu(Menu menu, Map map) {
        addMenuItems(menu, map);
    }

    /**
     * The precision preference is stored as a string and is parsed to an int before it goes on the
     * request. Until it is saved, the preference's default 102 applies, as in LocationService.
     */
    private static void enableLocationUpdates(Activity activity) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String precisionValue = defaultSharedPreferences.getString(activity.getString(R.string.pref_key_location_precision), "102");
        // Priority stays 0 only if the stored value is null. A stored string that is not a number
        // makes parseInt throw NumberFormatException.
        int precision = 0;
        if (precisionValue != null) {
            precision = Integer.parseInt(precisionValue);
        }
        // Asks for an update every 60 s, accepts them as often as every 5 s, and sets no minimum
        // movement between updates.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(60000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setSmallestDisplacement(0.0f);
        locationRequest.setPriority(precision);
        com.google.android.gms.location.LocationSettingsRequest.Builder settingsBuilder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
        settingsBuilder.addLocationRequest(locationRequest);
        // The settings check completes asynchronously, and at most one of the two listeners below
        // runs for it.
        com.google.android.gms.tasks.Task task = LocationServices.getSettingsClient(activity).checkLocationSettings(settingsBuilder.build());
        task.addOnSuccessListener((com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.location.LocationSettingsResponse>) response -> {
            // Without coarse location permission, a successful check starts nothing.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Logger.verbose(TAG, "All permissions granted ready to start location services");
                // This runs on every successful check that has the permission. Calling
                // startService on a service that is already running delivers a new start to it
                // rather than creating a second instance.
                activity.startService(new Intent(activity, LocationService.class));
            }
        });
        task.addOnFailureListener(exc -> onLocationSettingsFailure(activity, exc));
    }

    /**
     * A resolvable failure shows the system dialog for changing location settings, using the
     * exception's status code as the request code, and then returns. Any other failure, or a
     * resolvable one whose dialog cannot be started, is logged as an error.
     */
    private static void onLocationSettingsFailure(Activity activity, Exception exc) {
        try {
            // Ask the user to change the location settings when the failure can be resolved
            if (exc instanceof com.google.android.gms.common.api.ResolvableApiException) {
                com.google.android.gms.common.api.ResolvableApiException resolvable = (com.google.android.gms.common.api.ResolvableApiException) exc;
                Logger.warn(TAG, "onFailure: ", exc);
                resolvable.startResolutionForResult(activity, resolvable.getStatusCode());
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            Logger.error(TAG, e.getMessage(), e);
        }
        Logger.error(TAG, exc.getMessage(), exc);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Request code 4 falls through with no action and no log. Code 6 updates the location
        // preference, and any other code is only logged.
        if (requestCode != 4) {
            if (requestCode != 6) {
                Logger.error(TAG, "Unknown request code: " + requestCode);
            } else {
                boolean enabled = true;
                // Any result other than RESULT_OK turns the location preference off.
                if (resultCode == Activity.RESULT_OK) {
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean(getString(R.string.pref_key_location_services), enabled);
                    edit.apply();
                } else {
                    enabled = false;
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean(getString(R.string.pref_key_location_services), enabled);
                    edit.apply();
                }
            }
        }
    }

    @Override
    public void onLocationPermissionRequested() {
        enableLocationUpdates(this);
    }

    /**
     * Yes runs performLogout and No only dismisses. The unsynchronized-documents warning is
     * decided when the dialog is built, so it stays on screen even if the documents synchronize
     * while the dialog is open.
     */
    public Dialog createLogoutDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.action_logout);
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> onLogoutConfirmed(dialog, which));
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> onLogoutCancelled(dialog, which));
        if (TimeExpenseSheetLine.documentsNotSynchronized() || TimeSheetLine.documentsNotSynchronized()) {
            builder.setMessage(R.string.documents_not_synchronized_warning);
        }
        return builder.create();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A null handler means callbacks arrive on the main thread. With updateImmediately true,
        // the listener is also called once right away with the current accounts.
        this.accountListener = new AccountsChangeListener(this);
        ((AccountManager) getSystemService(Context.ACCOUNT_SERVICE)).addOnAccountsUpdatedListener(this.accountListener, null, true);
        // The stored theme is an index into Themes.values(). When the preference is unset,
        // AppUtils.getNightModeFlag() is used and must also parse as an index; an out-of-range
        // index throws ArrayIndexOutOfBoundsException.
        String themeValue = preferences.getString(getString(R.string.pref_key_theme), AppUtils.getNightModeFlag());
        Objects.requireNonNull(themeValue);
        // setTheme comes before setContentView so that the inflated layout picks up the chosen
        // theme.
        setTheme(Themes.values()[Integer.parseInt(themeValue)].themeResourceId);
        setContentView(R.layout.app_bar_layout);
        setSupportActionBar(findViewById(R.id.toolbar));
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A new SettingsFragment replaces the container contents on every onCreate, including
        // recreation after a configuration change.
        SettingsFragment settingsFragment = new SettingsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, settingsFragment);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items are added inside the translation callback rather than directly here.
        // Returning true keeps the menu displayed.
        Translator.getInstance().getTranslation(map -> populateMenu(menu, map), new String[]{"EMailSupport", "Logout"});
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.accountListener != null) {
            ((AccountManager) getSystemService(Context.ACCOUNT_SERVICE)).removeOnAccountsUpdatedListener(this.accountListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Ids match addMenuItems: 3 opens the logout confirmation and 1 composes a support email.
        // Every item, handled or not, is still passed to the superclass.
        if (menuItem.getItemId() == 3) {
            createLogoutDialog(this).show();
        } else if (menuItem.getItemId() == 1) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The rfc822 type targets email clients. With none installed, startActivity throws
            // ActivityNotFoundException and a toast is shown instead.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"Example Support <support@mail.example>"});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_mail_subject));
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.feedback_email_body));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.no_email_client), Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Updates start only when at least two results are present and the first two are both
        // granted. An empty result, as Android delivers when the request is interrupted, also
        // turns the preference off.
        if (requestCode != 42) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length <= 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            edit.putBoolean(getString(R.string.pref_key_location_services), false);
            edit.apply();
        } else {
            enableLocationUpdates(this);
        }
    }
}
