/*
 * Starts the app through the activity its launcher intent resolves to and follows the log in to
 * the main screen, printing the visible text of each screen on the way. A second test checks that
 * the main screen, built with no account, sends the user to the login screen. Both build
 * Robolectric activities and rely on AppTest for the account, the log in and waiting.
 */
package com.sydero.affmlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.SydeRoApplication;
import com.sydero.affmlight.view.activity.LoginActivity;
import com.sydero.affmlight.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the app as the launcher does and prints what the screen shows; after the log in, the
 * main screen. The README's start command runs this class.
 */
public class StartAppTest extends AppTest {

    @Test
    public void launcherStartsLoginScreenThenMainScreen() throws Exception {
        SydeRoApplication app = (SydeRoApplication) RuntimeEnvironment.getApplication();

        // The account is registered before any activity is built, so every activity started below
        // finds it.
        registeredAccount();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The package manager resolves the MAIN/LAUNCHER intent, so the class started next is the
        // one the manifest declares and not one named in the test.
        ComponentName launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo.getComponentName();
        // setup() takes the activity through create, start and resume, so its view tree exists
        // when the screen text is read.
        Activity first = Robolectric.buildActivity(Class.forName(launcher.getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(first instanceof LoginActivity);
        System.out.println("Launcher screen (" + first.getClass().getSimpleName() + "):" + screenText(first.getWindow().getDecorView()));

        MainActivity main = logIn((LoginActivity) first);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        // Once the main screen shows its fragment, exactly two notification channels must be
        // registered.
        assertEquals(2, app.getSystemService(NotificationManager.class).getNotificationChannels().size());
        // Only that the query on AAPP_Module runs matters, so the cursor is closed at once.
        AppDatabase.getInstance().query("SELECT * FROM AAPP_Module").close();
        System.out.println("After log in (" + main.getClass().getSimpleName() + "):" + screenText(main.getWindow().getDecorView()));
    }

    @Test
    public void withoutAccountMainScreenSendsToLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no account the main screen finishes itself during setup, and the next started
        // intent must name the login screen.
        assertTrue(main.isFinishing());
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    private static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        // An invisible view returns empty text before its children are visited, so a hidden
        // subtree adds nothing even if its children are marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Empty texts are skipped, and each other text starts its own indented line, in
        // depth-first order of the tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
