/*
 * Drives login and logout end to end under Robolectric, using helpers inherited from AppTest
 * (logIn, registeredAccount, waitUntil, waitForStarted and the server field). Each test checks the
 * outcome in three places: the AccountManager entry, the app's tables read through AppDatabase,
 * and which activity was started or finished. Work posted to the main thread is flushed with
 * ShadowLooper.idleMainLooper after each action. Results that arrive later are polled with
 * waitUntil or waitForStarted, so the assertions run only after the callbacks have run.
 */
package com.sydero.affmlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.sync.AuthenticatorService;
import com.sydero.affmlight.view.activity.LoginActivity;
import com.sydero.affmlight.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in through the login screen (LoginFragment, LoginTask) against the server stand-in, with its
 * wrong-password, offline and show-password branches; log out through the main screen's menu, and
 * what ends a session otherwise.
 */
public class LoginTest extends AppTest {

    /**
     * Robolectric's application context; every AccountManager, preference and resource lookup in
     * these tests goes through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs a COUNT(*) query with the argument pasted into the SQL, so callers may pass a table
     * name followed by a WHERE clause, as in count("AD_User WHERE AD_User_ID = 100").
     */
    private static int count(String table) {
        return AppDatabase.getInstance().queryInt("SELECT COUNT(*) FROM " + table);
    }

    /**
     * Returns the first account of the app's type. With no such account the array is empty and
     * indexing it throws, so call it only after logIn() or registeredAccount().
     */
    private Account account() {
        return AccountManager.get(app).getAccountsByType("com.sydero.affm")[0];
    }

    @Test
    public void logInStoresTokenUserModulesAndTranslationsAndOpensMainScreen() {
        MainActivity main = logIn();
        Account account = account();

        // The token is kept as the account's password, and the e-mail as user data under the key
        // Email.
        AccountManager accountManager = AccountManager.get(app);
        assertNotNull("no token stored", accountManager.getPassword(account));
        assertEquals("demo@sydero.example", accountManager.getUserData(account, "Email"));
        assertEquals(1, count("AD_User WHERE AD_User_ID = 100"));
        // Every module row the server holds must have been copied locally; only the counts are
        // compared.
        assertEquals(server.rows("AAPP_Module").size(), count("AAPP_Module"));
        assertEquals("Business partners",
                AppDatabase.getInstance().queryString("SELECT SearchValue FROM Translator WHERE SearchKey = ?", "C_BPartner_ID"));
        // No label the app asks for is left as a raw key such as LogbookRequest_ID or EnterAComment.
        for (String key : app.getResources().getStringArray(R.array.translatables)) {
            // A label counts as raw if it has an underscore or a lowercase letter directly
            // followed by an uppercase one. For example, LogbookRequest_ID fails on both, and
            // EnterAComment fails on "rA".
            String label = AppDatabase.getInstance().queryString("SELECT SearchValue FROM Translator WHERE SearchKey = ?", key);
            assertFalse(key, label.contains("_") || label.matches(".*[a-z][A-Z].*"));
        }
        assertFalse(main.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheErrorOnThePasswordField() {
        registeredAccount();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.password_text);
        password.setText("wrong");
        // Flushes the main looper so any work posted by the text change has run before the click.
        ShadowLooper.idleMainLooper();
        login.findViewById(R.id.login_button).performClick();

        // The error appears only after the login attempt answers, so it is polled for rather than
        // read right after the click.
        assertTrue("no error shown", waitUntil(() -> password.getError() != null));
        assertEquals(app.getString(R.string.invalid_username_password), password.getError().toString());
        // A failed login must neither open another screen nor store a user row.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals(0, count("AD_User"));
    }

    @Test
    public void enterSendingTheActionTwiceLeavesNoProgressDialogBehind() {
        registeredAccount();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.password_text);
        password.setText("demo");
        ShadowLooper.idleMainLooper();

        // The Enter key sends the editor action on key down and again on key up.
        password.onEditorAction(EditorInfo.IME_NULL);
        // Two actions in a row must not leave a progress dialog open. Only the end state is
        // checked: some screen started, and no dialog that was shown is still showing.
        password.onEditorAction(EditorInfo.IME_NULL);

        assertNotNull("no screen started after login", waitForStarted(login));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void tappingTheEyeShowsThePasswordAndTappingAgainHidesIt() {
        registeredAccount();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.password_text);
        // In the middle of the eye icon at the right end of the field.
        float eye = password.getWidth() - password.getPaddingRight() - password.getCompoundDrawables()[2].getBounds().width() / 2f;
        // A single ACTION_UP event at the icon's centre, halfway down the field; the same event
        // object is dispatched twice below.
        MotionEvent tapOnEye = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, eye, password.getHeight() / 2f, 0);

        password.dispatchTouchEvent(tapOnEye);
        ShadowLooper.idleMainLooper();
        // Visible text: plain TYPE_CLASS_TEXT with no password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());

        password.dispatchTouchEvent(tapOnEye);
        ShadowLooper.idleMainLooper();
        // The second tap restores the masked password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void offlineLoginShowsNoConnectionAndSendsNothing() {
        registeredAccount();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no active network, the login must stop before any request is sent.
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((EditText) login.findViewById(R.id.password_text)).setText("demo");
        ShadowLooper.idleMainLooper();
        // Records the request count, so requests made during setup do not affect the check below.
        int calls = server.getRequestLog().size();
        login.findViewById(R.id.login_button).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.no_ethernet), ShadowToast.getTextOfLatestToast());
        assertEquals(calls, server.getRequestLog().size());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logOutThroughTheMenuClearsTokenAndDataAndReturnsToLogin() {
        MainActivity main = logIn();
        Account account = account();
        // Seeds a drawer position so the test can show that logout removes it from the default
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("selected_navigation_drawer_position", 2).commit();

        // Opens a confirmation dialog rather than logging out at once; nothing is cleared until
        // the positive button is pressed.
        Shadows.shadowOf(main).clickMenuItem(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Logout must clear the token, the user and module tables and the stored drawer position,
        // then start LoginActivity and finish the main screen.
        assertNull("token kept", AccountManager.get(app).getPassword(account));
        assertEquals(0, count("AD_User"));
        assertEquals(0, count("AAPP_Module"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("selected_navigation_drawer_position"));
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logOutWarnsWhileLinesAreUnsentAndCancelKeepsTheSession() {
        MainActivity main = logIn();
        // One time-sheet line flagged IsUpdated = 1 counts as unsent, so logout shows the
        // documents-not-synchronized warning.
        AppDatabase.getInstance().executeUpdate("INSERT INTO AFTS_TimeSheetLine (AFTS_TimeSheetLine_ID, AFTS_TimeSheet_ID, IsUpdated) VALUES (?, ?, 1)", 1, 700);

        Shadows.shadowOf(main).clickMenuItem(3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.documents_not_synchronized_warning),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cancel must close the dialog and leave the token, the unsent line and the activity as
        // they were.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertNotNull(AccountManager.get(app).getPassword(account()));
        assertEquals(1, count("AFTS_TimeSheetLine WHERE IsUpdated = 1"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void addingTheAccountFromTheSystemsSettingsOpensTheLoginScreen() throws Exception {
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        // Checks that the manifest routes the authenticator intent to AuthenticatorService before
        // the service is bound directly.
        assertEquals(AuthenticatorService.class.getName(), app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
        // The account authenticator's binder interface checks this permission on calls such as
        // addAccount.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCOUNT_MANAGER);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.setupService(AuthenticatorService.class).onBind(bind));
        // A one-element array lets the anonymous callback hand its bundle out. The bundle is read
        // right after addAccount returns, so it must arrive through onResult before then.
        Bundle[] result = new Bundle[1];

        // As the account manager asks it when the user adds an account of this type.
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle bundle) {
                result[0] = bundle;
            }

            @Override
            public void onRequestContinued() { }

            @Override
            public void onError(int code, String message) { }
        }, "com.sydero.affm", null, null, new Bundle());

        // The answer carries an intent under KEY_INTENT, which the account manager launches to let
        // the user sign in.
        Intent open = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void removingTheAccountSendsTheMainScreenToLogin() {
        MainActivity main = logIn();

        // Removing the account from outside the app must end the session on the open main screen
        // once the looper runs.
        AccountManager.get(app).removeAccountExplicitly(account());
        ShadowLooper.idleMainLooper();

        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
