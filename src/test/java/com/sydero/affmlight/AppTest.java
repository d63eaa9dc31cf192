/*
 * Shared Robolectric base for the app's UI tests. One ErpStubServer per test class is started from
 * stubs/server/seed.json on a port the system picks, and it is stopped after the class. After each
 * test, teardown waits for WorkManager, the app's executors and AsyncTask's pool to go idle, then
 * nulls the static singletons so the next test's new application builds its own. Helpers create
 * the device account that points at the current server, drive the login screen through to the main
 * screen, and poll the main looper in 100 ms steps for up to 200 rounds until a condition holds.
 */
package com.sydero.affmlight;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import androidx.work.impl.WorkManagerImpl;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.AppExecutorsImpl;
import com.sydero.affmlight.framework.ServiceLocatorImpl;
import com.sydero.affmlight.view.activity.LoginActivity;
import com.sydero.affmlight.view.activity.MainActivity;

import erpstub.ErpStubServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the app's tests: the ERP server stand-in from stubs/ runs on a free port for each test
 * class, and the device is registered with it as the vendor's registration leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    /**
     * Shared by every test of the class and replaced by restartServerFromSeed, so helpers read its
     * URL at call time rather than caching it.
     */
    protected static ErpStubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the server bind any free port, so the real address is only known through
        // server.getUrl().
        server = ErpStubServer.start(0, new File("stubs/server/seed.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** For tests that need the server as seeded: what earlier tests sent stays on it. */
    protected static void restartServerFromSeed() throws IOException {
        server.stop();
        server = ErpStubServer.start(0, new File("stubs/server/seed.json"));
    }

    /**
     * Robolectric makes a new application for each test, but static singletons stay: the next
     * test's application builds its own database, service locator and WorkManager. Workers still
     * running finish first, or they would write into the next test's database.
     */
    @After
    public void resetSingletons() throws Exception {
        // Must run before the WorkManagerImpl statics are nulled below, because it fetches the
        // instance this test's application used.
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        // Cancelling first keeps queued work from starting; shutdown and awaitTermination then let
        // workers already running finish within 20 seconds. The cast throws ClassCastException if
        // the configured executor is not an ExecutorService.
        workManager.cancelAllWork();
        ExecutorService workers = (ExecutorService) workManager.getConfiguration().getExecutor();
        workers.shutdown();
        workers.awaitTermination(20, TimeUnit.SECONDS);
        // The same goes for the app's own pools, which live as long as the process.
        ((ExecutorService) AppExecutorsImpl.INSTANCE.getSerialExecutor()).submit(() -> { }).get(20, TimeUnit.SECONDS);
        // These pools may run tasks side by side, so a marker task proves nothing; they are polled
        // until idle instead.
        drain(AppExecutorsImpl.INSTANCE.getBackgroundExecutor());
        drain(AppExecutorsImpl.INSTANCE.getParallelExecutor());
        drain(AsyncTask.THREAD_POOL_EXECUTOR);
        // Both WorkManagerImpl statics are cleared so that the next getInstance initializes
        // against the next test's application.
        reset(WorkManagerImpl.class, "sDelegatedInstance");
        reset(WorkManagerImpl.class, "sDefaultInstance");
        // Closed only after every pool has drained, so no task is left using the connection, and
        // before the static is nulled, so the next test opens a new database instead of this one.
        AppDatabase.getInstance().close();
        reset(AppDatabase.class, "instance");
        reset(ServiceLocatorImpl.class, "instance");
    }

    /** Waits until the pool runs and holds no task. */
    private static void drain(Executor executor) {
        // Throws ClassCastException if the executor is not a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        // Both checks are needed: an active count of zero misses tasks still queued, and an empty
        // queue misses the task being run. After 20 seconds it returns without failing the test.
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /**
     * Nulls a static field through reflection; the null receiver in set only works for static
     * fields. An unknown field name throws NoSuchFieldException.
     */
    protected static void reset(Class<?> owner, String field) throws ReflectiveOperationException {
        Field instance = owner.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The account the device registration leaves: server URL and user, no token. */
    protected static Account registeredAccount() {
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("demo", "com.sydero.affm");
        // Added with no password and no extras; everything the app reads comes from the user data
        // set below.
        accountManager.addAccountExplicitly(account, null, null);
        accountManager.setUserData(account, "AD_User_ID", "100");
        accountManager.setUserData(account, "C_BPartner_ID", "200");
        // Taken from the current server, so an account made before restartServerFromSeed points at
        // the stopped server's port.
        accountManager.setUserData(account, "URL", server.getUrl());
        // 86,400,000 ms is 24 hours, so validUntil lies one day after the time of the call.
        accountManager.setUserData(account, "validUntil", String.valueOf(System.currentTimeMillis() + 86400000L));
        accountManager.setUserData(account, "expirationTime", "0");
        accountManager.setUserData(account, "Name", "Demo User");
        accountManager.setUserData(account, "organizationCode", "DEMO");
        return account;
    }

    /** Logs in as demo/demo through the login screen and returns the main screen it opens. */
    protected static MainActivity logIn() {
        // The account must exist before LoginActivity is built, since setup() runs its creation
        // against whatever AccountManager holds at that moment.
        registeredAccount();
        return logIn(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    /** Logs in as demo/demo on the given login screen and returns the main screen it opens. */
    protected static MainActivity logIn(LoginActivity login) {
        ((EditText) login.findViewById(R.id.password_text)).setText("demo");
        // Lets the screen react to the typed password before the button's enabled state is
        // asserted.
        ShadowLooper.idleMainLooper();
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        login.findViewById(R.id.login_button).performClick();
        // The login runs off the main thread, so its result arrives on the looper; waitForStarted
        // keeps idling it for up to 20 seconds.
        Intent next = waitForStarted(login);
        assertNotNull("no screen started after login", next);
        // Built from the intent the login screen actually started, so any extras it put there
        // reach MainActivity.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Runs the main looper until the activity starts another one, for at most 20 seconds. */
    protected static Intent waitForStarted(Activity activity) {
        // A one-element array, because the lambda cannot assign a local variable.
        // getNextStartedActivity removes the intent it returns, so it must be kept here to be
        // returned.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    protected static boolean waitUntil(BooleanSupplier condition) {
        // 200 rounds with a 100 ms sleep make the 20-second limit, not counting the time spent
        // idling the looper.
        for (int i = 0; i < 200; i++) {
            // Idling comes before the check, so results posted to the main thread are visible to
            // it. A condition that already holds returns after one idle with no sleep.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and answers false, so the caller's assertTrue fails
                // rather than waiting on.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
