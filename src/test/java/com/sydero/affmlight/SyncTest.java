/*
 * Checks the app's background sync after a log in that fills the local store. Each test edits
 * local rows or marks a stored checksum as outdated, runs one worker through WorkManager and
 * compares the local store, the worker's output data and the server's request log with what the
 * merge must give. The shared helpers are run, which waits for a worker to end; checksumOutdated,
 * which forces the next run to ask the server; and callsSince, which cuts the request log down to
 * one run's calls. Further tests cover the binder entry point of the sync adapter, notifications
 * sent while the app is in the background, and attachment uploads.
 */
package com.sydero.affmlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Process;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.sydero.affmlight.afgo.work.SyncWorkFlowsWorker;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.model.Module;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.sync.SyncService;
import com.sydero.affmlight.view.activity.MainActivity;
import com.sydero.affmlight.view.view.AttachmentLayout;
import com.sydero.affmlight.work.BaseWorker;
import com.sydero.affmlight.work.afts.SyncRequestProgressWorker;
import com.sydero.affmlight.work.afts.SyncRequestsWorker;
import com.sydero.affmlight.work.cntr.SyncUserContractWorker;
import com.sydero.affmlight.work.exta.UploadAttachmentsWorker;
import com.sydero.affmlight.work.sync.MergeSyncWorkerHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBinder;
import org.xmlpull.v1.XmlPullParser;

/**
 * Background sync: the workers of the user's modules as WorkManager runs them against the server
 * stand-in, and MergeSyncWorker's merge and checksum rules (through SyncUserContractWorker).
 */
public class SyncTest extends AppTest {

    /**
     * Serves both as the Path key of the Checksum table and as the text searched for in the
     * server's request log.
     */
    private static final String CONTRACTS = "/resource/cntr/usercontract";

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppDatabase db = AppDatabase.getInstance();

    /**
     * Runs before every test, so each test begins with the rows and Checksum entries the log in
     * stored, such as contracts 300 and 301.
     */
    @Before
    public void logInFirst() {
        // The login fills the local store with one run of every worker.
        logIn();
    }

    /** Runs the worker once through WorkManager, as the app does on demand, and waits for its end. */
    private static WorkInfo run(Class<? extends Worker> worker) {
        // The helper enqueues the worker and returns the LiveData that reports its WorkInfo while
        // it runs.
        LiveData<WorkInfo> live = MergeSyncWorkerHelper.getInstance().enqueueAndObserve(worker);
        // A one-element array, because the lambda below can only write through a reference that is
        // effectively final.
        WorkInfo[] info = new WorkInfo[1];
        // observeForever has no lifecycle owner, so every state change is delivered without an
        // active activity; the observer is never removed.
        live.observeForever(i -> info[0] = i);
        assertTrue(worker.getSimpleName() + " did not finish", waitUntil(() -> MergeSyncWorkerHelper.isFinished(info[0])));
        return info[0];
    }

    /** The stored checksum has outlived its MaxAge; with another value, the server's list has changed. */
    private void checksumOutdated(String path, String checksum) {
        // Updated = 0 makes the last check as old as it can be, so the MaxAge has always passed by
        // the next run.
        db.executeUpdate("UPDATE Checksum SET Updated = 0, Checksum = ? WHERE Path = ?", checksum, path);
    }

    private List<String> callsSince(int from) {
        // Read the log size before a run and pass it here to get only the calls that run made; the
        // result is a subList view of the log.
        List<String> log = server.getRequestLog();
        return log.subList(from, log.size());
    }

    @Test
    public void everyWorkerOfTheUsersModulesRunsAgainstTheServer() throws Exception {
        // The workers the log in enqueued all belong to the unique work "initializeCache", and
        // each must have ended in SUCCEEDED.
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("initializeCache").get();
        Set<String> ran = new HashSet<>();
        for (WorkInfo info : infos) {
            assertEquals(info.getTags() + " " + info.getOutputData(), WorkInfo.State.SUCCEEDED, info.getState());
            // A work's tags include its worker's class name, which the loop below uses to find out
            // which workers ran.
            ran.addAll(info.getTags());
        }
        // Every worker class the user's modules offer must be among those tags, and it must also
        // have a unique periodic work of its own, waiting in ENQUEUED.
        for (Class<? extends BaseWorker> worker : Module.getAvailableWorkerClasses()) {
            assertTrue(worker.getName() + " did not run", ran.contains(worker.getName()));
            // and it runs again periodically
            assertEquals(worker.getName(), WorkInfo.State.ENQUEUED,
                    WorkManager.getInstance(app).getWorkInfosForUniqueWork(worker.getName()).get().get(0).getState());
        }
        for (String path : new String[]{"/resource/main/user", CONTRACTS, "/resource/afts/v3/timesheet",
                "/resource/afts/v3/request", "/resource/afts/v3/request_progress"}) {
            // The trailing "?" requires a query string, so only GET calls with parameters on
            // exactly this path count.
            assertTrue(path + " not fetched", server.getRequestLog().stream().anyMatch(call -> call.startsWith("GET " + path + "?")));
        }
        // After the first run the local request progress table holds exactly as many rows as the
        // server.
        assertEquals(server.rows("AFTS_RequestProgress").size(), db.queryInt("SELECT COUNT(*) FROM AFTS_RequestProgress"));
    }

    @Test
    public void mergeInsertsUpdatesAndDeletesTheLocalRows() {
        // Three cases for one merge: 301 is missing locally and must come back, 300 has an old
        // Updated and a wrong YearOverWork and must be refreshed, and 399 exists only on the
        // device and must go.
        db.executeUpdate("DELETE FROM AFTS_UserContract WHERE AFTS_UserContract_ID = ?", 301);
        db.executeUpdate("UPDATE AFTS_UserContract SET YearOverWork = ?, Updated = ? WHERE AFTS_UserContract_ID = ?", 0, 1, 300);
        db.executeUpdate("INSERT INTO AFTS_UserContract (AFTS_UserContract_ID, AD_User_ID, DocStatus, Updated) VALUES (?, ?, ?, ?)", 399, 100, "VO", 1);
        checksumOutdated(CONTRACTS, "before");

        WorkInfo info = run(SyncUserContractWorker.class);

        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // Only 301 counts as added and only 300 as updated; the removal of 399 shows in neither
        // array.
        assertArrayEquals(new long[]{301}, info.getOutputData().getLongArray("addedIds"));
        assertArrayEquals(new long[]{300}, info.getOutputData().getLongArray("updatedIds"));
        // The server's value, 12, replaces the local 0.
        assertEquals(12, db.queryInt("SELECT YearOverWork FROM AFTS_UserContract WHERE AFTS_UserContract_ID = ?", 300));
        assertEquals(1, db.queryInt("SELECT COUNT(*) FROM AFTS_UserContract WHERE AFTS_UserContract_ID = ?", 301));
        assertEquals(0, db.queryInt("SELECT COUNT(*) FROM AFTS_UserContract WHERE AFTS_UserContract_ID = ?", 399));
    }

    @Test
    public void localEditsAndNewRowsSurviveTheMerge() {
        // Row 721 holds a local edit (IsUpdated), row 5 is new on the device (IsNew) and row 6 is
        // marked as edited; with an old Updated on each, the merge must still leave all three as
        // they are.
        String progress = "/resource/afts/v3/request_progress";
        db.executeUpdate("UPDATE AFTS_RequestProgress SET ProgressOnRequest = ?, IsUpdated = 1, Updated = 1 WHERE AFTS_RequestProgress_ID = ?", "90", 721);
        db.executeUpdate("INSERT INTO AFTS_RequestProgress (AFTS_RequestProgress_ID, R_Request_ID, ProgressOnRequest, IsNew, Updated) VALUES (?, ?, ?, 1, ?)", 5, 500, "70", 1);
        db.executeUpdate("INSERT INTO AFTS_RequestProgress (AFTS_RequestProgress_ID, R_Request_ID, ProgressOnRequest, IsUpdated, Updated) VALUES (?, ?, ?, 1, ?)", 6, 501, "80", 1);
        checksumOutdated(progress, "before");

        WorkInfo info = run(SyncRequestProgressWorker.class);

        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // Rows flagged as changed on the device are not reported as updated, so the array is
        // empty.
        assertEquals(0, info.getOutputData().getLongArray("updatedIds").length);
        assertEquals("90", db.queryString("SELECT ProgressOnRequest FROM AFTS_RequestProgress WHERE AFTS_RequestProgress_ID = ?", 721));
        // The server's rows plus the device's rows 5 and 6: with, say, 10 rows on the server the
        // local count must be 12.
        assertEquals(server.rows("AFTS_RequestProgress").size() + 2, db.queryInt("SELECT COUNT(*) FROM AFTS_RequestProgress"));
    }

    @Test
    public void aRequestChangedOnTheServerWithoutSortTypesMerges() {
        // The device's copy of 502, which has no sort types, is older than the server's.
        db.executeUpdate("UPDATE AFTS_Request SET Summary = ?, Updated = ? WHERE R_Request_ID = ?", "Old summary", 1, 502);
        checksumOutdated("/resource/afts/v3/request", "before");

        assertEquals(WorkInfo.State.SUCCEEDED, run(SyncRequestsWorker.class).getState());
        // The server's summary replaces the older local one.
        assertEquals("Question about the last invoice", db.queryString("SELECT Summary FROM AFTS_Request WHERE R_Request_ID = ?", 502));
    }

    @Test
    public void aSortTypeTheServerDroppedGoesAndTheRequestsOthersStay() {
        // Adds a sort type X that the server does not have and makes request 500 older than the
        // server's copy.
        db.executeUpdate("INSERT INTO RequestSortType (R_Request_ID, SortType, Score) VALUES (?, ?, ?)", 500, "X", 2.0);
        db.executeUpdate("UPDATE AFTS_Request SET Updated = ? WHERE R_Request_ID = ?", 1, 500);
        checksumOutdated("/resource/afts/v3/request", "before");

        assertEquals(WorkInfo.State.SUCCEEDED, run(SyncRequestsWorker.class).getState());
        // Sorting inside the subquery makes group_concat give a fixed order: only F and T are
        // left, joined as "F,T".
        assertEquals("F,T", db.queryString("SELECT group_concat(SortType) FROM (SELECT SortType FROM RequestSortType WHERE R_Request_ID = ? ORDER BY SortType)", 500));
    }

    @Test
    public void aMergeInTheBackgroundPostsANotificationThatOpensTheEntry() {
        // This process is listed as IMPORTANCE_CACHED, so the app looks as if it runs in the
        // background during the merge.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.pid = Process.myPid();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Shadows.shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(background));
        // With every workflow activity deleted, the next merge adds all of them again, and that
        // merge must produce exactly one notification.
        db.executeUpdate("DELETE FROM AD_WF_Activity");
        checksumOutdated("/resource/affm_wf/workflow", "before");

        assertEquals(WorkInfo.State.SUCCEEDED, run(SyncWorkFlowsWorker.class).getState());

        List<Notification> notifications = Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notifications.size());
        // The content intent holds an intent stack; its last intent is the one that opens the
        // screen.
        Intent[] stack = Shadows.shadowOf(notifications.get(0).contentIntent).getSavedIntents();
        Intent open = stack[stack.length - 1];
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The extra must carry the drawer position of the workflow item within the user's modules,
        // so MainActivity opens that entry.
        assertEquals(NavigationDrawerItem.WORK_FLOWS.getNavigationDrawerPosition(Module.getModules()),
                open.getIntExtra("selected_navigation_drawer_position_by_notification", -1));
    }

    @Test
    public void anUnchangedChecksumMeansNotModified() {
        // Changes a local value without touching Updated or the stored checksum, so a merge that
        // ran would overwrite it.
        db.executeUpdate("UPDATE AFTS_UserContract SET YearOverWork = ? WHERE AFTS_UserContract_ID = ?", 0, 300);
        String checksum = db.queryString("SELECT Checksum FROM Checksum WHERE Path = ?", CONTRACTS);

        // Within its MaxAge the server is not even asked.
        int calls = server.getRequestLog().size();
        assertEquals(WorkInfo.State.SUCCEEDED, run(SyncUserContractWorker.class).getState());
        // The checksum is still within its MaxAge, so the run makes no call to the contracts path.
        assertTrue(callsSince(calls).stream().noneMatch(call -> call.contains(CONTRACTS)));

        // Later it is asked with the stored checksum, answers 304, and nothing is merged.
        checksumOutdated(CONTRACTS, checksum);
        calls = server.getRequestLog().size();
        WorkInfo info = run(SyncUserContractWorker.class);
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // Once outdated, the stored checksum is sent as a query parameter.
        assertTrue(callsSince(calls).stream().anyMatch(call -> call.contains(CONTRACTS) && call.contains("checksum=" + checksum)));
        // On a not-modified answer the local change stays and the stored checksum is kept.
        assertEquals(0, db.queryInt("SELECT YearOverWork FROM AFTS_UserContract WHERE AFTS_UserContract_ID = ?", 300));
        assertEquals(checksum, db.queryString("SELECT Checksum FROM Checksum WHERE Path = ?", CONTRACTS));
    }

    @Test
    public void aRefusedRequestFailsAndKeepsTheLocalRowsAndChecksum() {
        AccountManager accountManager = AccountManager.get(app);
        // The account's password is used as the token, so after this change the server refuses the
        // worker's request.
        accountManager.setPassword(accountManager.getAccountsByType("com.sydero.affm")[0], "revoked");
        db.executeUpdate("DELETE FROM AFTS_UserContract WHERE AFTS_UserContract_ID = ?", 301);
        checksumOutdated(CONTRACTS, "before");

        assertEquals(WorkInfo.State.FAILED, run(SyncUserContractWorker.class).getState());
        // One contract row is left: 301 was deleted before the run and the failed run did not
        // bring it back.
        assertEquals(1, db.queryInt("SELECT COUNT(*) FROM AFTS_UserContract"));
        // The checksum stays outdated, so the next run asks the server again.
        assertEquals("before", db.queryString("SELECT Checksum FROM Checksum WHERE Path = ?", CONTRACTS));
    }

    @Test
    public void theSyncFrameworkFindsTheAdapterWhoseSyncBringsServerChanges() throws Exception {
        String authority = "com.sydero.affmlight.sync.provider";
        PackageManager packageManager = app.getPackageManager();
        // The content provider for the authority must be declared, and exactly one service of this
        // package must answer the SyncAdapter action.
        assertNotNull(packageManager.resolveContentProvider(authority, 0));
        List<ResolveInfo> adapters = packageManager.queryIntentServices(
                new Intent("android.content.SyncAdapter").setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(1, adapters.size());
        assertEquals(SyncService.class.getName(), adapters.get(0).serviceInfo.name);
        XmlResourceParser description = adapters.get(0).serviceInfo.loadXmlMetaData(packageManager, "android.content.SyncAdapter");
        // Skips to the first start tag, the root element of the sync adapter description, whose
        // attributes are read below.
        while (description.next() != XmlPullParser.START_TAG) { }
        String android = "http://schemas.android.com/apk/res/android";
        // The adapter must be bound to the same authority and account type that the test uses for
        // the sync below.
        assertEquals(authority, description.getAttributeValue(android, "contentAuthority"));
        assertEquals("com.sydero.affm", description.getAttributeValue(android, "accountType"));

        // Another device of the user adds a time sheet on the server.
        Account account = AccountManager.get(app).getAccountsByType("com.sydero.affm")[0];
        // The server row is made over plain HTTPS with the account's token, outside the app, so
        // only the sync can bring it into the local store.
        HttpsURLConnection post = (HttpsURLConnection) new URL(server.getUrl() + "/resource/afts/v3/timesheet").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("X-AuthToken", AccountManager.get(app).getPassword(account));
        try (OutputStream out = post.getOutputStream()) {
            out.write(new JSONObject().put("AD_User_ID", 100).toString().getBytes(StandardCharsets.UTF_8));
        }
        // The id the server gives the new sheet is what the local table is checked for afterwards.
        long sheetId = new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getLong("AFTS_TimeSheet_ID");
        checksumOutdated("/resource/afts/v3/timesheet", "before");

        // The sync manager, a system process, starts a sync through the adapter's binder.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.setupService(SyncService.class)
                .onBind(new Intent("android.content.SyncAdapter")));
        // The binder call is made as the system UID, as the sync manager's calls are.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        SyncResult[] finished = new SyncResult[1];
        // The callback only keeps the SyncResult; reaching onFinished is the sign that the adapter
        // ended the sync.
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() { }

            @Override
            public void onFinished(SyncResult result) {
                finished[0] = result;
            }
        }, authority, account, new Bundle());

        assertTrue("sync not finished", waitUntil(() -> finished[0] != null));
        // The sync ending does not prove the sheet is stored yet, so its arrival is waited for on
        // its own.
        assertTrue("sheet not synced", waitUntil(() ->
                db.queryInt("SELECT COUNT(*) FROM AFTS_TimeSheet WHERE AFTS_TimeSheet_ID = ?", sheetId) == 1));
    }

    @Test
    public void attachmentsMadeOnTheDeviceAreUploaded() throws Exception {
        File picture = new File(app.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 16×16 JPEG to the cache directory, which is then attached as a file Uri.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AttachmentLayout.createAttachmentFromUri(app, Uri.fromFile(picture), 114, 100, "ProfilePicture", "ProfilePicture.jpg");

        assertEquals(WorkInfo.State.SUCCEEDED, run(UploadAttachmentsWorker.class).getState());

        // The server must hold an attachment with the same table, record and category as the one
        // made on the device.
        assertTrue(server.rows("EXTA_AttachmentExternal").stream().anyMatch(row -> row.optLong("AD_Table_ID") == 114
                && row.optLong("Record_ID") == 100 && "ProfilePicture".equals(row.optString("Category"))));
        // After the upload no local attachment remains with IsUploaded = 0.
        assertEquals(0, db.queryInt("SELECT COUNT(*) FROM EXTA_AttachmentExternal WHERE IsUploaded = 0"));
    }
}
