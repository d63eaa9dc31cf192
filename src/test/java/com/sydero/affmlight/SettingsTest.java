/*
 * Opens the settings screen the way a user does, from the main screen's menu, then checks what
 * each preference change causes. The setup keeps controllers for both screens, so a test can pause
 * and resume the main screen to run what it does on resume: restart in a new theme, start location
 * or go to login. choose copies the list dialog, storing a value only if the change listener
 * accepts it. Effects are read from Robolectric's started and stopped service queues, the account
 * manager, ContentResolver sync settings, the local database and the server's request log.
 */
package com.sydero.affmlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.model.Themes;
import com.sydero.affmlight.sync.LocationService;
import com.sydero.affmlight.view.activity.LoginActivity;
import com.sydero.affmlight.view.activity.MainActivity;
import com.sydero.affmlight.view.activity.SettingsActivity;
import com.sydero.affmlight.view.fragment.SettingsFragment;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings screen, opened from the main screen's menu: what each preference change does.
 */
public class SettingsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private ActivityController<SettingsActivity> settingsController;
    private SettingsActivity settings;
    private SettingsFragment fragment;

    @Before
    public void openSettings() {
        // The main screen the login opens, under a controller that can pause and resume it.
        main = Robolectric.buildActivity(MainActivity.class, logIn().getIntent()).setup();
        // Menu item 2 must start the settings screen, which is then built by hand from the
        // captured intent.
        Shadows.shadowOf(main.get()).clickMenuItem(2);
        Intent intent = Shadows.shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        settingsController = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        settings = settingsController.get();
        fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T extends Preference> T preference(int key) {
        // Keys come from string resources, so they match the keys the preference XML uses.
        return fragment.findPreference(app.getString(key));
    }

    /** As the list's dialog sets a chosen value. */
    private static void choose(ListPreference preference, String value) {
        // A false return means the listener rejected the value, and then it is not stored, as with
        // the real dialog.
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
        // Idling runs the work the listener posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    private static int themeOf(android.app.Activity activity) {
        // getThemeResId is not public, so it is called by reflection.
        return ReflectionHelpers.callInstanceMethod(activity, "getThemeResId");
    }

    private Account account() {
        // Throws if login created no account of this type; the tests rely on there being one.
        return AccountManager.get(app).getAccountsByType("com.sydero.affm")[0];
    }

    @Test
    public void themeChangeRestartsSettingsAndTheMainScreenWithTheNewTheme() {
        choose(preference(R.string.pref_key_theme), String.valueOf(Themes.ONYX_DARK.index));
        // The restart is delayed, so the clock is moved on 500 ms; the next test shows that
        // leaving within that time cancels it.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertTrue(settings.isFinishing());
        Intent restart = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        // Building the restarted screen from its intent shows that it really takes up the new
        // theme.
        assertEquals(Themes.ONYX_DARK.themeResourceId,
                themeOf(Robolectric.buildActivity(SettingsActivity.class, restart).setup().get()));

        // Back on the main screen, it restarts itself in the new theme too.
        main.pause().resume();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(main.get().isFinishing());
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeChangeThenLeavingWithinTheDelayRestartsNothing() {
        choose(preference(R.string.pref_key_theme), String.valueOf(Themes.ONYX_DARK.index));
        settings.finish();
        // Full teardown before the delay runs out must cancel the pending restart.
        settingsController.pause().stop().destroy();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertNull(Shadows.shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void upArrowLeadsToTheMainScreen() {
        // Robolectric does not carry out the Up navigation, so the parent it goes to is checked.
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(MainActivity.class.getName(), settings.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void locationOnStartsTheServiceAndOffStopsIt() {
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        // With both permissions granted the settings screen asks for nothing and goes straight on.
        shadowApp.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        TwoStatePreference location = preference(R.string.pref_key_location_services);

        // On: the settings screen's own start waits for Play services' location settings check,
        // which this device lacks; the main screen starts the service when it is back in front.
        location.performClick();
        main.pause().resume();
        assertEquals(LocationService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        // A precision change restarts it.
        choose(preference(R.string.pref_key_location_precision), "100");
        assertEquals(LocationService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals(LocationService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        location.performClick();
        assertEquals(LocationService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

        // While it is off, a precision change leaves it stopped.
        choose(preference(R.string.pref_key_location_precision), "104");
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void locationOnWithoutPermissionAsksAndARefusalTurnsItOff() {
        TwoStatePreference location = preference(R.string.pref_key_location_services);

        location.performClick();
        // The settings screen asks with request code 42, and the same code is passed back with
        // both permissions denied.
        assertEquals(42, Shadows.shadowOf(settings).getLastRequestedPermission().requestCode);
        settings.onRequestPermissionsResult(42,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // The default is true, so reading false proves the refusal wrote the switch off.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.pref_key_location_services), true));
        assertNull(Shadows.shadowOf(app).getNextStartedService());
    }

    @Test
    public void syncFrequencySetsTheAccountsPeriodicSync() {
        String authority = "com.sydero.affmlight.sync.provider";

        choose(preference(R.string.pref_key_sync_frequency), "900");
        assertTrue(ContentResolver.getSyncAutomatically(account(), authority));
        // The periodic sync period is in seconds, so the chosen 900 is stored as is.
        assertEquals(900, ContentResolver.getPeriodicSyncs(account(), authority).get(0).period);

        // The value -1 turns automatic sync off for the account.
        choose(preference(R.string.pref_key_sync_frequency), "-1");
        assertFalse(ContentResolver.getSyncAutomatically(account(), authority));
    }

    @Test
    public void logOutFromTheMenuClearsTokenAndDataAndEndsOnTheLoginScreen() {
        Account account = account();

        // Menu item 3 asks for confirmation; pressing the positive button carries out the logout.
        Shadows.shadowOf(settings).clickMenuItem(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // A null password shows the stored token was removed from the account.
        assertNull("token kept", AccountManager.get(app).getPassword(account));
        // No AD_User rows means the local data was cleared along with the token.
        assertEquals(0, AppDatabase.getInstance().queryInt("SELECT COUNT(*) FROM AD_User"));
        assertTrue(settings.isFinishing());
        // Back on the main screen, which sends the logged-out user to the login screen.
        main.pause().resume();
        assertTrue(main.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void translationsRefreshFetchesThemAgain() {
        // A stale value is written so the refetch can be seen when it brings back the server's
        // text.
        AppDatabase.getInstance().executeUpdate("UPDATE Translator SET SearchValue = ? WHERE SearchKey = ?", "old", "C_BPartner_ID");
        int calls = server.getRequestLog().size();

        ((TwoStatePreference) preference(R.string.pref_key_sync_translations)).performClick();

        // Polled because the translations are fetched and written asynchronously.
        assertTrue(waitUntil(() -> "Business partners".equals(AppDatabase.getInstance()
                .queryString("SELECT SearchValue FROM Translator WHERE SearchKey = ?", "C_BPartner_ID"))));
        assertTrue(server.getRequestLog().subList(calls, server.getRequestLog().size()).stream()
                .anyMatch(call -> call.startsWith("POST /resource/main/translate")));
    }
}
