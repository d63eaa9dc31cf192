/*
 * Runs workflow approvals and team membership screens end to end, starting each test with a login
 * whose drawer starts closed. The entry is opened through the drawer list, the test waits for its
 * fragment to resume, then taps rows and builds each started activity from its intent. Decisions
 * are stored in the local WF_Activity rows and uploaded through menu item 4, and the server's rows
 * are read back to compare. Helpers at the bottom change the server directly over HTTPS, force a
 * reload by making a stored checksum stale, and fire a pull-to-refresh by calling the layout's
 * listener.
 */
package com.sydero.affmlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.model.WF_Activity;
import com.sydero.affmlight.view.activity.AllocationLevelActivity;
import com.sydero.affmlight.view.activity.ContactDetailActivity;
import com.sydero.affmlight.view.activity.GalleryActivity;
import com.sydero.affmlight.view.activity.MainActivity;
import com.sydero.affmlight.view.activity.TeamMemberActivity;
import com.sydero.affmlight.view.activity.WorkflowDetailActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Workflow approvals (affm_wf) and team members (affm_tm), from their drawer entries, against the
 * server stand-in.
 */
public class WorkflowTeamTest extends AppTest {

    /** Decisions leave the server's list for good, so each test starts from the seed. */
    @Before
    public void freshServer() throws IOException {
        // Runs before each test's login, so every login syncs from the seeded lists.
        restartServerFromSeed();
    }

    @Test
    public void workflowsEntryListsSyncedActivitiesAndOpensTheDetail() {
        MainActivity main = logInDrawerClosed();
        RecyclerView list = openDrawerEntry(main, NavigationDrawerItem.WORK_FLOWS).getView().findViewById(R.id.recycler_view);
        // Both seeded workflows are listed before any decision.
        assertEquals(2, list.getAdapter().getItemCount());

        // Rows are matched by their summary text, so the order of the list does not matter.
        WorkflowDetailActivity detail = openWorkflow(main, list, "Quote REQ-1001 for Acme BV: EUR 4,250");
        assertEquals("Approve quote", ((TextView) detail.findViewById(R.id.secondary_text)).getText().toString());
        ListView chat = detail.findViewById(R.id.listViewReqUpdates);
        assertEquals(2, chat.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row; row 0 is the start message with
        // its note.
        assertEquals("Start: Please approve this quote", ((TextView) chat.getAdapter().getView(0, null, chat).findViewById(R.id.comment)).getText().toString());

        // Menu item 8 opens the gallery with the workflow's attachment ids, one for this workflow.
        Shadows.shadowOf(detail).clickMenuItem(8);
        Intent gallery = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getLongArrayExtra("attachmentIds").length);
    }

    @Test
    public void aLongPressOnAWorkflowOpensItOnce() {
        MainActivity main = logInDrawerClosed();
        RecyclerView list = openDrawerEntry(main, NavigationDrawerItem.WORK_FLOWS).getView().findViewById(R.id.recycler_view);
        View row = list.getChildAt(0);
        // Both events share this down time, as one gesture does.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling past the tap timeout plus the long-press timeout lets the pending long-press
        // callback run before the finger lifts.
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();

        // The first call takes the detail intent off the queue; the second must find it empty, so
        // the long press and the release did not each open the detail.
        assertEquals(WorkflowDetailActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void approvalWithCommentIsStoredThenUploadedAndTheListRefreshes() {
        // Rebuilt through a controller from the logged-in screen's intent, so pause and resume can
        // be driven later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, logInDrawerClosed().getIntent()).setup();
        MainActivity main = controller.get();
        RecyclerView list = openDrawerEntry(main, NavigationDrawerItem.WORK_FLOWS).getView().findViewById(R.id.recycler_view);
        WorkflowDetailActivity detail = openWorkflow(main, list, "Purchase order PO-88: 12 solar panels");
        Shadows.shadowOf(detail).clickMenuItem(8);
        // This workflow has no attachments, so the same menu item shows a toast instead of opening
        // the gallery.
        assertEquals("No attachments", ShadowToast.getTextOfLatestToast());
        decide(detail, R.id.approved, "Go ahead");
        // Confirming a decision finishes the detail screen.
        assertTrue(detail.isFinishing());
        // A new WF_Activity for 1101 is read after the screen finished, so the checks see what was
        // stored.
        WF_Activity stored = new WF_Activity(1101);
        assertEquals(Boolean.TRUE, stored.isAccept());
        assertEquals("Go ahead", stored.getComment());
        // A sync id is set with the stored decision; the undo test relies on it changing.
        assertNotNull(stored.getAppSyncID());
        // Back on the list, the decided row shows its decision.
        controller.pause().resume();
        // The label updates some time after resume, so waitUntil keeps checking instead of reading
        // once.
        assertTrue(waitUntil(() -> main.getString(R.string.approved).equals(approvedText(list))));

        // Menu item 4 uploads pending decisions; the toast tells how it went.
        Shadows.shadowOf(main).clickMenuItem(4);
        assertTrue(waitUntil(() -> main.getString(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast())));
        JSONObject onServer = serverRow("AD_WF_Activity", "AD_WF_Activity_ID", 1101);
        // Processed and Accept both true on the server's row show the upload was taken.
        assertTrue(onServer.optBoolean("Processed"));
        assertTrue(onServer.optBoolean("Accept"));
        assertEquals("Go ahead", onServer.optString("Comment"));
        // The decided workflow leaves the list, two rows becoming one, and nothing is left to
        // upload.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, WF_Activity.getToUpdate().size());
        // The undecided workflow left takes over the decided one's row, without its decision.
        assertTrue(waitUntil(() -> list.getChildCount() == 1));
        // The reused row must clear its label rather than keep the approved text.
        assertEquals("", approvedText(list));
    }

    @Test
    public void pullingTheWorkflowListDownReloadsWhatTheServerHolds() throws Exception {
        MainActivity main = logInDrawerClosed();
        View view = openDrawerEntry(main, NavigationDrawerItem.WORK_FLOWS).getView();
        RecyclerView list = view.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());

        // The server drops 1100 from its list once decided, so a reload can be told from no reload
        // by the row count.
        decideOnServer(1100, true);
        // Without a stale checksum the refresh could keep the stored list, and the count would
        // stay at 2.
        staleChecksum("/resource/affm_wf/workflow");
        SwipeRefreshLayout swipe = view.findViewById(R.id.swipe_refresh);
        pull(swipe);

        assertTrue("list not reloaded", waitUntil(() -> list.getAdapter().getItemCount() == 1));
        // The spinner set by pull must be turned off once the reload ends.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void detailAsksForAChoiceAndUndoesAStoredDecision() {
        MainActivity main = logInDrawerClosed();
        RecyclerView list = openDrawerEntry(main, NavigationDrawerItem.WORK_FLOWS).getView().findViewById(R.id.recycler_view);
        WorkflowDetailActivity detail = openWorkflow(main, list, "Quote REQ-1001 for Acme BV: EUR 4,250");
        detail.findViewById(R.id.button_confirm).performClick();
        // Confirming with neither choice sets an error on the approval text and stores nothing, as
        // the next line checks.
        assertEquals("Select one", ((TextView) detail.findViewById(R.id.approval_text)).getError().toString());
        assertNull(new WF_Activity(1100).isAccept());

        decide(detail, R.id.disapproved, "Too expensive");
        // Kept to compare with the sync id after the undo.
        Long decided = new WF_Activity(1100).getAppSyncID();
        // Rebuilt from the same intent, the screen shows the stored rejection in status_text, and
        // confirming there undoes it.
        WorkflowDetailActivity again = Robolectric.buildActivity(WorkflowDetailActivity.class, detail.getIntent()).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.status_text).getVisibility());
        again.findViewById(R.id.button_confirm).performClick();
        assertNull(new WF_Activity(1100).isAccept());
        // The undo is a change of its own.
        assertNotEquals(decided, new WF_Activity(1100).getAppSyncID());
        // After the undo the choices are offered again and the status is hidden.
        assertEquals(View.VISIBLE, again.findViewById(R.id.approved).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.status_text).getVisibility());
    }

    @Test
    public void attachmentsOfAWorkflowNoLongerOnTheDeviceAreNone() {
        logIn();
        // No workflow with this id is on the device; the screen must still open, and the
        // attachments item must report none.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkflowDetailActivity.class).putExtra("WF_ACTIVITY_ID", 999L);
        WorkflowDetailActivity detail = Robolectric.buildActivity(WorkflowDetailActivity.class, intent).setup().get();
        Shadows.shadowOf(detail).clickMenuItem(8);
        assertEquals("No attachments", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadOfflineOrRefusedKeepsTheDecision() throws Exception {
        MainActivity main = logInDrawerClosed();
        RecyclerView list = openDrawerEntry(main, NavigationDrawerItem.WORK_FLOWS).getView().findViewById(R.id.recycler_view);
        Shadows.shadowOf(main).clickMenuItem(4);
        // Before any decision there is nothing to upload, and the toast says so without a request.
        assertEquals(main.getString(R.string.no_work_flow_activities_to_upload), ShadowToast.getTextOfLatestToast());

        // An approval with an empty comment is accepted.
        decide(openWorkflow(main, list, "Quote REQ-1001 for Acme BV: EUR 4,250"), R.id.approved, "");
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the app sees no connection; the old info is kept to restore it
        // later.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        int calls = server.getRequestLog().size();
        Shadows.shadowOf(main).clickMenuItem(4);
        assertEquals(main.getString(R.string.no_ethernet), ShadowToast.getTextOfLatestToast());
        // An unchanged request log shows nothing was sent while offline.
        assertEquals(calls, server.getRequestLog().size());

        // Meanwhile the activity was decided on another device: the server refuses this decision.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
        // The server now holds a rejection for 1100, so this device's approval is refused.
        decideOnServer(1100, false);
        Shadows.shadowOf(main).clickMenuItem(4);
        assertTrue(waitUntil(() -> main.getString(R.string.upload_failed).equals(ShadowToast.getTextOfLatestToast())));
        // The refused decision stays stored on the device, and the server keeps its own.
        assertEquals(Boolean.TRUE, new WF_Activity(1100).isAccept());
        assertFalse(serverRow("AD_WF_Activity", "AD_WF_Activity_ID", 1100).optBoolean("Accept"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teamEntryOpensTheLevelItsMembersAndAMembersContact() {
        // The NATIVE graphics mode on this test lets decoded bitmaps carry real sizes, which the
        // logo check below reads.
        MainActivity main = logInDrawerClosed();
        ListView teams = openDrawerEntry(main, NavigationDrawerItem.TEAM_MEMBER).getView().findViewById(R.id.list_view);
        assertEquals(1, teams.getAdapter().getCount());
        // A row built with a null convertView serves both for reading and for the click below.
        View row = teams.getAdapter().getView(0, null, teams);
        assertEquals("Rooftop panels", ((TextView) row.findViewById(R.id.primary_text)).getText().toString());
        assertEquals("PM", ((TextView) row.findViewById(R.id.secondary_text)).getText().toString());

        // Calls the list's item click listener for position 0.
        teams.performItemClick(row, 0, 0);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AllocationLevelActivity.class.getName(), next.getComponent().getClassName());
        AllocationLevelActivity level = Robolectric.buildActivity(AllocationLevelActivity.class, next).setup().get();
        assertEquals("Rooftop panels", ((TextView) level.findViewById(R.id.title)).getText().toString());
        assertEquals("Green Energy Programme / Solar / Rooftop panels", ((TextView) level.findViewById(R.id.fullName)).getText().toString());
        // The logo counts as downloaded once a logged attachment request mentions 1602.
        assertTrue("logo downloaded", waitUntil(() -> server.getRequestLog().stream().anyMatch(line -> line.startsWith("GET /resource/exta/attachment") && line.contains("1602"))));
        // It shows decoded (1 x 1 pixels) in place of the placeholder.
        ImageView logo = level.findViewById(R.id.attachment).findViewById(R.id.imageView);
        // A 1-pixel width shows the downloaded image replaced the placeholder drawable.
        assertTrue("logo not decoded", waitUntil(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 1));

        level.findViewById(R.id.teammembers).performClick();
        next = Shadows.shadowOf(level).getNextStartedActivity();
        assertEquals(TeamMemberActivity.class.getName(), next.getComponent().getClassName());
        TeamMemberActivity members = Robolectric.buildActivity(TeamMemberActivity.class, next).setup().get();
        ListView memberList = members.findViewById(R.id.list_view);
        assertEquals(3, memberList.getAdapter().getCount());
        // Position 1 of the three members is Jan Jansen.
        View jan = memberList.getAdapter().getView(1, null, memberList);
        assertEquals("Jan Jansen", ((TextView) jan.findViewById(R.id.title)).getText().toString());
        assertEquals("EN", ((TextView) jan.findViewById(R.id.description_et)).getText().toString());

        // Opening the member's row starts the contact screen for that member.
        memberList.performItemClick(jan, 1, 1);
        next = Shadows.shadowOf(members).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), next.getComponent().getClassName());
        ContactDetailActivity contact = Robolectric.buildActivity(ContactDetailActivity.class, next).setup().get();
        assertEquals("Jan Jansen", ((TextView) contact.findViewById(R.id.contactname)).getText().toString());
        assertEquals("jan@sydero.example", ((TextView) contact.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void levelOfAMembershipGoneFromTheDeviceOpensEmpty() {
        MainActivity main = logInDrawerClosed();
        ListView teams = openDrawerEntry(main, NavigationDrawerItem.TEAM_MEMBER).getView().findViewById(R.id.list_view);
        View row = teams.getAdapter().getView(0, null, teams);
        // Meanwhile a sync took the membership off the device.
        AppDatabase.getInstance().executeUpdate("DELETE FROM MyTeamMember WHERE AFGO_TeamMember_ID = ?", 1300);

        teams.performItemClick(row, 0, 0);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        // Built from the intent recorded before the row was deleted, so the screen looks up a
        // membership that is gone.
        ActivityController<AllocationLevelActivity> level = Robolectric.buildActivity(AllocationLevelActivity.class, next).setup();
        // Also runs the screen through onPause with no membership loaded.
        level.pause();
        assertEquals("", ((TextView) level.get().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void photoTakenWhileTheLevelScreenIsRecreatedIsAddedToThePhotoBook() {
        MainActivity main = logInDrawerClosed();
        // FileProvider keeps the roots of the first test's data directory.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Opens the level screen directly by membership 1300 rather than through the team list.
        Intent intent = new Intent(main, AllocationLevelActivity.class).putExtra("afgo_team_member_id", 1300L);
        ActivityController<AllocationLevelActivity> level = Robolectric.buildActivity(AllocationLevelActivity.class, intent).setup();
        // The Camera option is added to the floating menu later, so fabOption is null until then.
        assertTrue(waitUntil(() -> fabOption(level.get(), "Camera") != null));
        fabOption(level.get(), "Camera").performClick();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(level.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // The screen is rotated while the camera app is open.
        level.recreate();
        // The result reaches the recreated instance with null data; the photo must still land as
        // one waiting ProjectPhotoBook attachment.
        Shadows.shadowOf(level.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);

        assertEquals(1, AppDatabase.getInstance().queryInt(
                "SELECT COUNT(*) FROM EXTA_AttachmentExternal WHERE Category = ? AND IsUploaded = 0", "ProjectPhotoBook"));
    }

    @Test
    public void chatRowOfTheUsersOwnMessageReusedForAnotherPersonsIsLeftAligned() {
        MainActivity main = logInDrawerClosed();
        // The review note is the user's own.
        AppDatabase.getInstance().executeUpdate("UPDATE AD_WF_EventAudit SET Username = ? WHERE AD_WF_EventAudit_ID = ?",
                SessionManager.getCurrentUser(main).getUserName(), 1121);
        RecyclerView list = openDrawerEntry(main, NavigationDrawerItem.WORK_FLOWS).getView().findViewById(R.id.recycler_view);
        ListView chat = openWorkflow(main, list, "Quote REQ-1001 for Acme BV: EUR 4,250").findViewById(R.id.listViewReqUpdates);

        // Built fresh, the user's own message row is aligned to the end.
        LinearLayout own = (LinearLayout) chat.getAdapter().getView(1, null, chat);
        assertEquals(Gravity.END, own.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        // The list hands the row back for the first message, Jan Jansen's.
        LinearLayout other = (LinearLayout) chat.getAdapter().getView(0, own, chat);
        // Given the end-aligned row to reuse, the adapter must set start alignment again. The mask
        // keeps only the horizontal part of the gravity, so vertical flags do not affect the
        // check.
        assertEquals(Gravity.START, other.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void pullingTheTeamListsDownReloadsTheMembershipsTheServerHolds() {
        MainActivity main = logInDrawerClosed();
        AppDatabase db = AppDatabase.getInstance();
        // The device missed the membership the server holds.
        db.executeUpdate("DELETE FROM MyTeamMember WHERE AFGO_TeamMember_ID = ?", 1300);
        View view = openDrawerEntry(main, NavigationDrawerItem.TEAM_MEMBER).getView();
        ListView teams = view.findViewById(R.id.list_view);
        // With the only membership gone, the list shows its empty text.
        assertEquals(View.VISIBLE, view.findViewById(R.id.text_no_items).getVisibility());

        // Makes the refresh fetch the memberships instead of keeping the stored list.
        staleChecksum("/resource/affm_tm/myteammember");
        SwipeRefreshLayout swipe = view.findViewById(R.id.swipe_refresh);
        pull(swipe);

        assertTrue("teams not reloaded", waitUntil(() -> teams.getAdapter().getCount() == 1));
        // The list is shown again once it has rows.
        assertEquals(View.VISIBLE, teams.getVisibility());
        assertFalse(swipe.isRefreshing());

        // The level's members, likewise.
        long level = Long.parseLong(db.queryString("SELECT AllocationLevel_ID FROM MyTeamMember"));
        Intent intent = new Intent(main, TeamMemberActivity.class).putExtra("AllocationLevel_ID", level);
        TeamMemberActivity members = Robolectric.buildActivity(TeamMemberActivity.class, intent).setup().get();
        ListView memberList = members.findViewById(R.id.list_view);
        assertEquals(3, memberList.getAdapter().getCount());
        // Removing the membership and member 1302 leaves the device short again before the second
        // pull.
        db.executeUpdate("DELETE FROM MyTeamMember WHERE AFGO_TeamMember_ID = ?", 1300);
        db.executeUpdate("DELETE FROM AFGO_TeamMember WHERE AFGO_TeamMember_ID = ?", 1302);
        staleChecksum("/resource/affm_tm/myteammember");
        pull(members.findViewById(R.id.swipe_refresh));
        // The count back at 3 shows the members were fetched again by this screen's own refresh.
        assertTrue("members not reloaded", waitUntil(() -> memberList.getAdapter().getCount() == 3));
    }

    /** The button of the floating menu's option whose label holds the text, null before it is added. */
    private static View fabOption(Activity screen, String label) {
        // findViewsWithText with FIND_VIEWS_WITH_TEXT collects views whose text contains the
        // label.
        ArrayList<View> labels = new ArrayList<>();
        screen.findViewById(R.id.floating_action_button_menu).findViewsWithText(labels, label, View.FIND_VIEWS_WITH_TEXT);
        // The option button is a sibling of the label, so it is looked up under the label's
        // parent.
        return labels.isEmpty() ? null : ((View) labels.get(0).getParent()).findViewById(R.id.floating_action_button_option);
    }

    /** The decision label of the first row, as it draws it. */
    private static String approvedText(RecyclerView list) {
        // Reads the label view's field named text by reflection rather than through a getter.
        return ReflectionHelpers.getField(list.getChildAt(0).findViewById(R.id.approved_text), "text");
    }

    /** The stored list is past its MaxAge and differs from the server's. */
    private static void staleChecksum(String path) {
        // Updated set to 0 and a checksum of "before" make the stored entry for the path look old
        // and changed.
        AppDatabase.getInstance().executeUpdate("UPDATE Checksum SET Updated = 0, Checksum = ? WHERE Path = ?", "before", path);
    }

    /** What a pull on the list does: the layout hands it to its refresh listener. */
    private static void pull(SwipeRefreshLayout swipe) {
        // Shows the spinner as a real pull would, so the tests can check the app turns it off.
        swipe.setRefreshing(true);
        // Calls the layout's own listener directly, so no touch gesture is needed.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /** Logs in as a user who has seen the drawer before, so it starts closed. */
    static MainActivity logInDrawerClosed() {
        // commit writes at once, so the flag is stored before logIn builds the main screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("navigation_drawer_learned", true).commit();
        return logIn();
    }

    /** Taps the drawer entry and returns its fragment once resumed. */
    static Fragment openDrawerEntry(MainActivity main, NavigationDrawerItem item) {
        ListView drawer = main.findViewById(R.id.modules_lv);
        // The position depends on the user's modules, so it is looked up rather than fixed.
        int position = item.getNavigationDrawerPosition(main.getModules());
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        // A one-element array lets the lambda hand back the fragment, since a captured local must
        // be effectively final.
        Fragment[] shown = new Fragment[1];
        // Waits until the container holds a resumed fragment of the entry's class, so its view and
        // lists exist.
        assertTrue(waitUntil(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.container)) != null
                && shown[0].getClass() == item.getInstance().getClass() && shown[0].isResumed()));
        return shown[0];
    }

    private static WorkflowDetailActivity openWorkflow(MainActivity main, RecyclerView list, String summary) {
        // Only rows attached to the RecyclerView are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (summary.equals(((TextView) row.findViewById(R.id.primary_text)).getText().toString())) {
                row.performClick();
                Intent next = Shadows.shadowOf(main).getNextStartedActivity();
                assertEquals(WorkflowDetailActivity.class.getName(), next.getComponent().getClassName());
                WorkflowDetailActivity detail = Robolectric.buildActivity(WorkflowDetailActivity.class, next).setup().get();
                assertEquals(summary, ((TextView) detail.findViewById(R.id.primary_text)).getText().toString());
                return detail;
            }
        }
        // Fails the test naming the summary no row showed.
        throw new AssertionError("no row " + summary);
    }

    private static void decide(WorkflowDetailActivity detail, int button, String comment) {
        // The choice is made before the comment is typed and confirmed.
        detail.findViewById(button).performClick();
        ((EditText) detail.findViewById(R.id.editText1)).setText(comment);
        detail.findViewById(R.id.button_confirm).performClick();
    }

    private static JSONObject serverRow(String table, String idColumn, long id) {
        // orElseThrow throws NoSuchElementException when the server holds no row with that id.
        return server.rows(table).stream().filter(row -> row.optLong(idColumn) == id).findFirst().orElseThrow();
    }

    /** Another device of the same user decides the activity first. */
    private static void decideOnServer(long activityId, boolean accept) throws Exception {
        // A token from a separate login lets the second call act as another device of the same
        // user.
        JSONObject login = new JSONObject(post("/gettoken?WebLogin=demo&Password=demo", null));
        // The activity and the decision go as query parameters; the request has no body.
        post("/resource/affm_wf/workflow?AD_WF_Activity_ID=" + activityId + "&accept=" + accept, login.getString("token"));
    }

    private static String post(String path, String token) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(server.getUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        if (token != null) {
            // The token goes in the X-AuthToken header; the login call itself is sent without one.
            connection.setRequestProperty("X-AuthToken", token);
        }
        // A refused call fails the test here, before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // Reads the whole response body as UTF-8 text.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
