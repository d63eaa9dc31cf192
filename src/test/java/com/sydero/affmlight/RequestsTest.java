/*
 * Drives the request screens under Robolectric against the test server from AppTest, covering the
 * list filters, search by text, suggestion and barcode, the detail info, the timer service and
 * progress saving. Each test logs in through AppTest, opens a screen by building an activity or
 * clicking the drawer, then polls with waitUntil, because loads and server calls finish off the
 * main thread. Activities that the code under test starts are never run by Robolectric, so each
 * test reads the started intent, builds that activity by hand and feeds its result back with
 * receiveResult. The helpers at the end read adapter ids, the server's request log and local row
 * counts, so assertions compare ids and counts rather than drawn views.
 */
package com.sydero.affmlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.sydero.affmlight.afts.RequestsFragment;
import com.sydero.affmlight.afts.TimeSheetLineDetailFragment;
import com.sydero.affmlight.afts.view.RequestProgressFragment;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.model.BPSearch;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.scan.BarcodeCaptureActivity;
import com.sydero.affmlight.sync.TimerService;
import com.sydero.affmlight.view.activity.AFTSRequestPickerActivity;
import com.sydero.affmlight.view.activity.MainActivity;
import com.sydero.affmlight.view.activity.RequestDetailActivity;
import com.sydero.affmlight.view.activity.SearchRequestActivity;
import com.sydero.affmlight.view.activity.StopTimerActivity;
import com.sydero.affmlight.work.afts.SyncRequestsWorker;


import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 8: the request list and its filters, search by text and barcode, the request detail with
 * its timer and progress.
 */
public class RequestsTest extends AppTest {

    /** Bookings and progress that a test saves stay on the server, so each test starts from the seed. */
    @Before
    public void freshServer() throws IOException {
        restartServerFromSeed();
    }

    @Test
    public void filtersShowRequestsOfTheirSortTypeAndAllAsksTheServer() throws Exception {
        // The drawer must stay shut so that openRequests can click its item without an opening
        // animation getting in the way.
        MainActivity main = logInKnowingDrawer();
        RecyclerView list = openRequests(main).requireView().findViewById(R.id.recycler_view);

        // RECENT is the default: REQ-1001 carries the sort type T
        assertTrue(waitUntil(() -> shownIds(list).equals(List.of(500L))));
        assertEquals(main.getString(R.string.recent), main.getSupportActionBar().getSubtitle());
        // Each filter click must settle on its own id list: 99 shows the same request as the
        // default, 88 shows 501 and 66 shows nothing.
        shadowOf(main).clickMenuItem(99);
        assertTrue(waitUntil(() -> shownIds(list).equals(List.of(500L))));
        shadowOf(main).clickMenuItem(88);
        assertTrue(waitUntil(() -> shownIds(list).equals(List.of(501L))));
        shadowOf(main).clickMenuItem(66);
        assertTrue(waitUntil(() -> shownIds(list).isEmpty()));

        // The GET count is taken before filter 44 is chosen, so the check after it proves that
        // this filter asks the server exactly once.
        int asked = countCalls("GET /resource/afts/v3/request");
        shadowOf(main).clickMenuItem(44);
        // Four rows here against two in the offline test shows that this list comes from the
        // server and not from the device.
        assertTrue(waitUntil(() -> shownIds(list).size() == 4));
        assertEquals(asked + 1, countCalls("GET /resource/afts/v3/request"));
        assertEquals(main.getString(R.string.all), main.getSupportActionBar().getSubtitle());
    }

    @Test
    public void allFallsBackToLocalRequestsWhenTheServerCannotBeReached() {
        MainActivity main = logInKnowingDrawer();
        RecyclerView list = openRequests(main).requireView().findViewById(R.id.recycler_view);
        assertTrue(waitUntil(() -> shownIds(list).equals(List.of(500L))));

        // From here every server call fails, so filter 44 has to fall back to the requests stored
        // on the device.
        goOffline();
        shadowOf(main).clickMenuItem(44);
        // the two requests stored on the device with a sort type, no error shown
        assertTrue(waitUntil(() -> shownIds(list).size() == 2));
        // A null latest toast proves that the fallback happens silently, with no error shown to
        // the user.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshUnderAllRunsTheRequestSyncAndReloads() throws Exception {
        MainActivity main = logInKnowingDrawer();
        RequestsFragment requests = openRequests(main);
        RecyclerView list = requests.requireView().findViewById(R.id.recycler_view);
        SwipeRefreshLayout swipe = requests.requireView().findViewById(R.id.swipe_refresh_requests);
        // Filter 44 is selected first, so the refresh below runs under it and the reload must come
        // back with the same four rows.
        shadowOf(main).clickMenuItem(44);
        assertTrue(waitUntil(() -> shownIds(list).size() == 4));

        int asked = countCalls("GET /resource/afts/v3/request");
        // The refresh callback is called directly in place of a swipe gesture; the spinner must
        // show at once and clear once the sync has ended.
        requests.onRefresh();
        assertTrue(swipe.isRefreshing());
        assertTrue(waitUntil(() -> !swipe.isRefreshing()));
        // The work is looked up by the worker's class name used as a tag, and get() blocks on the
        // returned future; anyMatch is used because earlier syncs may share that tag.
        List<WorkInfo> syncs = WorkManager.getInstance(main).getWorkInfosByTag(SyncRequestsWorker.class.getName()).get();
        assertTrue(syncs.stream().anyMatch(work -> work.getState() == WorkInfo.State.SUCCEEDED));
        // The reload's GET may land after the spinner clears, so the count is polled rather than
        // read once.
        assertTrue(waitUntil(() -> countCalls("GET /resource/afts/v3/request") > asked));
        assertEquals(4, shownIds(list).size());
    }

    @Test
    public void searchByTextFindsRequestAndPickOpensItsDetail() {
        MainActivity main = logInKnowingDrawer();
        openRequests(main);
        // Menu item 500 opens the search screen, whose intent is captured and then built by hand.
        shadowOf(main).clickMenuItem(500);
        Intent searchIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchRequestActivity.class.getName(), searchIntent.getComponent().getClassName());
        SearchRequestActivity search = Robolectric.buildActivity(SearchRequestActivity.class, searchIntent).setup().get();

        // Passing true submits the query, which starts the server search.
        searchView(search).setQuery("windows", true);
        RecyclerView results = search.findViewById(R.id.recycler_view);
        assertTrue(waitUntil(() -> shownIds(results).equals(List.of(501L))));
        // The exact query string in the log proves that the text went to the server and was not
        // only filtered locally.
        assertTrue(server.getRequestLog().contains("GET /resource/afts/v3/request?query=windows"));

        // clickRow lays the list out first, because no row views exist until it is measured.
        clickRow(results, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(RequestDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(501L, detail.getLongExtra("req_id", 0));
        // One pick both starts the detail and sets RESULT_OK with the id, so the same screen
        // serves a plain search and a caller that waits for a result.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals(501L, shadowOf(search).getResultIntent().getLongExtra("REQUEST_ID_ARRAY", 0));
        // the pick is remembered as recent
        assertTrue(waitUntil(() -> count("SELECT * FROM RequestSortType WHERE R_Request_ID = 501 AND SortType = 'T'") > 0));
    }

    @Test
    public void aTappedSuggestionIsSearched() {
        logIn();
        // The suggestions offer earlier searches.
        new BPSearch("windows");
        SearchRequestActivity search = Robolectric.buildActivity(SearchRequestActivity.class).setup().get();
        SearchView searchView = searchView(search);

        searchView.setQuery("win", false);
        // The platform SearchView's text box has no public id in the app's R class, so it is
        // looked up by its framework name in the android package.
        AutoCompleteTextView text = searchView.findViewById(Resources.getSystem().getIdentifier("search_src_text", "id", "android"));
        // The listener is called with null parent and view for position 0, so it must work from
        // the position alone; the query then becomes the whole suggestion.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);

        assertEquals("windows", searchView.getQuery().toString());
        RecyclerView results = search.findViewById(R.id.recycler_view);
        assertTrue(waitUntil(() -> shownIds(results).equals(List.of(501L))));
    }

    @Test
    public void searchFromPickerReturnsThePickedRequest() {
        logIn();
        AFTSRequestPickerActivity picker = Robolectric.buildActivity(AFTSRequestPickerActivity.class).setup().get();
        // The result is not asserted; the wait only lets the picker's fragment attach before its
        // menu is clicked.
        waitUntil(() -> picker.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        shadowOf(picker).clickMenuItem(500);
        // The picker waits for a result, so its intent is read from the for-result queue, which
        // also carries the request code needed below.
        ShadowActivity.IntentForResult searchIntent = shadowOf(picker).getNextStartedActivityForResult();
        SearchRequestActivity search = Robolectric.buildActivity(SearchRequestActivity.class, searchIntent.intent).setup().get();

        searchView(search).setQuery("invoice", true);
        RecyclerView results = search.findViewById(R.id.recycler_view);
        assertTrue(waitUntil(() -> shownIds(results).equals(List.of(502L))));
        clickRow(results, 0);
        // Started from the picker, a pick must finish the search screen so the picker can get its
        // result.
        assertTrue(search.isFinishing());

        // The search screen's result is handed back under the picker's original intent, so the
        // request code matches what the picker asked for.
        shadowOf(picker).receiveResult(searchIntent.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker passes the id on under a different extra key than the one the search screen
        // used.
        assertEquals(502L, shadowOf(picker).getResultIntent().getLongExtra("REQUEST_SELECTED", 0));
    }

    @Test
    public void scannedBarcodeDocumentNoBecomesTheQuery() {
        logIn();
        SearchRequestActivity search = Robolectric.buildActivity(SearchRequestActivity.class).setup().get();
        RecyclerView results = search.findViewById(R.id.recycler_view);

        ShadowActivity.IntentForResult scan = scan(search);
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan.intent).setup().get();
        ((EditText) scanner.findViewById(R.id.barcode_value)).setText("{\"DocumentNo\":\"REQ-1003\"}");
        // The done button makes the scanner set its result and finish, and that result is then fed
        // to the search screen.
        scanner.findViewById(R.id.barcode_done).performClick();
        shadowOf(search).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertEquals("REQ-1003", searchView(search).getQuery().toString());
        assertTrue(waitUntil(() -> shownIds(results).equals(List.of(502L))));
    }

    @Test
    public void barcodeWithoutDocumentNoOrLeftWithoutCodeSearchesNothing() {
        logIn();
        SearchRequestActivity search = Robolectric.buildActivity(SearchRequestActivity.class).setup().get();
        // The log size is noted so the check at the end looks only at calls made after this point.
        int calls = server.getRequestLog().size();

        ShadowActivity.IntentForResult scan = scan(search);
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan.intent).setup().get();
        ((EditText) scanner.findViewById(R.id.barcode_value)).setText("4006381333931");
        scanner.findViewById(R.id.barcode_done).performClick();
        shadowOf(search).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("", searchView(search).getQuery().toString());

        // back from the scanner: no data
        scan = scan(search);
        // A cancelled scan with null data must show the barcode failure toast and start no search.
        shadowOf(search).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals(search.getString(R.string.barcode_failure), ShadowToast.getTextOfLatestToast());
        // Any search queued on the main thread would run now, so the log check below would catch
        // it.
        ShadowLooper.idleMainLooper();
        assertFalse(server.getRequestLog().subList(calls, server.getRequestLog().size()).stream()
                .anyMatch(call -> call.contains("request?query")));
    }

    @Test
    public void aFailedSearchIsReportedOnceHoweverOftenTheScreenResumes() {
        logIn();
        // The controller is kept so the lifecycle can be driven after the search has failed.
        ActivityController<SearchRequestActivity> search = Robolectric.buildActivity(SearchRequestActivity.class).setup();
        goOffline();
        searchView(search.get()).setQuery("boiler", true);
        // The toast is polled because the search fails on a worker thread.
        assertTrue(waitUntil(() -> ShadowToast.shownToastCount() == 1));

        // back from a detail screen, twice
        search.pause().resume();
        search.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void detailInfoShowsTheRequestAndItsBookedHours() {
        logIn();
        // A line booked without a request counts for none.
        TimeSheetLine unrequested = new TimeSheetLine(700L, 1L);
        unrequested.setAFTS_TimeSheetLine_ID(790L);
        unrequested.setUOM("HR");
        unrequested.setQtySpent(1.0);
        assertTrue(unrequested.insert());
        // A request with an icon but no icon colour shows the icon untinted.
        AppDatabase.getInstance().executeUpdate("UPDATE AFTS_Request SET IconColor = NULL WHERE R_Request_ID = 500");
        RequestDetailActivity detail = openDetail(500);
        View info = detail.findViewById(R.id.request_info_container_view);
        assertEquals("REQ-1001", text(info, R.id.request_detail_doc_no));
        assertEquals("Acme BV", text(info, R.id.request_detail_bp));
        assertEquals("Repair heating system", text(info, R.id.request_detail_summary));
        // time sheet lines 710 (2.5 h) and 712 (3 h)
        assertEquals("05:30", text(info, R.id.request_detail_quantity));
        // The icon is shown as one character built from its code point, which proves the missing
        // colour does not blank it.
        assertEquals(new String(Character.toChars(0xf0ad)), text(info, R.id.request_detail_icon));
    }

    @Test
    public void timerStartsPausesResumesAndCancelsThroughTheService() {
        logIn();
        RequestDetailActivity detail = openDetail(500);
        View timerView = detail.findViewById(R.id.request_info_timer_container_view);
        TextView start = timerView.findViewById(R.id.start_timer);
        TextView display = timerView.findViewById(R.id.timer_request_detail);
        View cancel = timerView.findViewById(R.id.request_detail_cancel_timer);
        // The manager is a single instance shared by the detail screen and the service, so the
        // test reads timer state straight from it.
        TimerService.TimerManager timers = TimerService.TimerManager.getInstance();

        // Once the timer has started, the same button is labelled with the pause text.
        click(start);
        assertTrue(timers.containsTimer(500));
        assertEquals(detail.getString(R.string.timer_paused), start.getText().toString());
        // Robolectric does not run the started service, so it is built from the captured intent
        // with flags 0 and start id 1.
        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TimerService.class.getName(), serviceIntent.getComponent().getClassName());
        ServiceController<TimerService> service = Robolectric.buildService(TimerService.class, serviceIntent).create().startCommand(0, 1);
        try {
            // the service publishes the running time every second
            assertTrue(waitUntil(() -> {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return display.getText().toString().equals("00:00:01");
            }));

            click(start);
            assertTrue(timers.isPaused(500));
            assertEquals(detail.getString(R.string.timer_start), start.getText().toString());
            click(start);
            assertFalse(timers.isPaused(500));
            assertEquals(detail.getString(R.string.timer_paused), start.getText().toString());

            click(cancel);
            assertFalse(timers.containsTimer(500));
            assertFalse(cancel.isEnabled());
            // Cancelling also deletes the stored timer row, not only the entry in the manager.
            assertEquals(0, count("SELECT * FROM AFTS_RequestTimer"));
        } finally {
            // The service is destroyed even if an assertion fails, so its per-second updates do
            // not run on into later tests.
            service.destroy();
        }
    }

    @Test
    public void stopAndBookHandsTheTimedSpanToATimeSheetLine() throws Exception {
        logIn();
        RequestDetailActivity detail = openDetail(500);
        View timerView = detail.findViewById(R.id.request_info_timer_container_view);
        click(timerView.findViewById(R.id.start_timer));
        TimerService.TimerManager timers = TimerService.TimerManager.getInstance();
        assertTrue(timers.containsTimer(500));

        click(timerView.findViewById(R.id.createtimesheet_request_detail));
        // The stop screen receives the request id, and the timer stays paused there until a line
        // is made from it.
        Intent stop = shadowOf(detail).getNextStartedActivity();
        assertEquals(StopTimerActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals(500L, stop.getLongExtra("requestId", 0));
        // the timer is only paused until the line is made from it
        assertTrue(timers.isPaused(500));

        // an hour and a half timed: the stored timer as a restarted process finds it
        AppDatabase.getInstance().executeUpdate("UPDATE AFTS_RequestTimer SET ElapsedTime = ? WHERE R_Request_ID = ?", 5400000L, 500L);
        // Clearing the singleton makes the next getInstance reload timers from the database, as a
        // restarted process would.
        reset(TimerService.TimerManager.class, "instance");
        StopTimerActivity stopTimer = Robolectric.buildActivity(StopTimerActivity.class, stop).setup().get();
        Fragment line = stopTimer.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(line instanceof TimeSheetLineDetailFragment);
        assertEquals(500L, line.requireArguments().getLong("R_Request_ID"));
        // Opening the stop screen hands the timer over and removes it from the manager.
        assertFalse(TimerService.TimerManager.getInstance().containsTimer(500));
        TextView spent = stopTimer.findViewById(R.id.time_qty);
        // The 1.5 h span is shown as 01:30; it is filled in asynchronously, so it is polled.
        assertTrue(waitUntil(() -> "01:30".equals(spent.getText().toString())));

        // Booked on a sheet, the line goes up with the request's partner.
        stopTimer.findViewById(R.id.time_sheet).performClick();
        Intent pick = shadowOf(stopTimer).getNextStartedActivityForResult().intent;
        shadowOf(stopTimer).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("timeSheetSelected", 700L));
        TextView sheet = stopTimer.findViewById(R.id.time_sheet);
        // The sheet's label is filled once the sheet has loaded, which must happen before the line
        // is saved.
        assertTrue(waitUntil(() -> sheet.length() > 0));
        // Menu item 543 saves the line; the server row must carry the request, 1.5 h and partner
        // 201, which comes from the request.
        shadowOf(stopTimer).clickMenuItem(543);
        assertTrue(waitUntil(() -> server.rows("AFTS_TimeSheetLine").stream().anyMatch(l -> l.optLong("R_Request_ID") == 500
                && l.optDouble("QtySpent") == 1.5 && l.optLong("C_BPartner_ID") == 201)));
    }

    @Test
    public void progressTabShowsLatestProgressAndSavesTheChosenOne() throws Exception {
        logIn();
        RequestDetailActivity detail = openDetail(500);
        SeekBar seekBar = detail.findViewById(R.id.request_progress_seek_bar);
        TextView value = detail.findViewById(R.id.request_progress_value);
        // progress 721, dated today, is the latest: 60
        assertTrue(waitUntil(() -> seekBar.getProgress() == 60));
        assertEquals("60%", value.getText().toString());

        // With no real touch, setProgress followed by a direct stop-tracking call stands in for a
        // drag; the save starts on the stop call.
        seekBar.setProgress(80);
        progressFragment(detail).onStopTrackingTouch(seekBar);
        // The new row is the third one on the server, so it is read at index 2.
        assertTrue(waitUntil(() -> server.rows("AFTS_RequestProgress").size() == 3));
        JSONObject saved = server.rows("AFTS_RequestProgress").get(2);
        assertEquals("80", saved.getString("ProgressOnRequest"));
        assertEquals(500L, saved.getLong("R_Request_ID"));
        // The local copy must carry the id the server gave it, so it is stored only after the
        // server accepts it.
        assertTrue(waitUntil(() -> count("SELECT * FROM AFTS_RequestProgress WHERE AFTS_RequestProgress_ID = "
                + saved.optLong("AFTS_RequestProgress_ID")) == 1));
        assertEquals(80, seekBar.getProgress());
    }

    @Test
    public void progressThatCannotReachTheServerIsNotSaved() {
        logIn();
        RequestDetailActivity detail = openDetail(500);
        SeekBar seekBar = detail.findViewById(R.id.request_progress_seek_bar);
        // Waiting for the first load keeps it from overwriting the 90 that is set below.
        assertTrue(waitUntil(() -> seekBar.getProgress() > 0));

        goOffline();
        seekBar.setProgress(90);
        progressFragment(detail).onStopTrackingTouch(seekBar);
        assertTrue(waitUntil(() -> detail.getString(R.string.request_progress_save_failed).equals(ShadowToast.getTextOfLatestToast())));
        // A failed save leaves no local row, so the device does not keep a progress value the
        // server never got.
        assertEquals(0, count("SELECT * FROM AFTS_RequestProgress WHERE ProgressOnRequest = '90'"));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in as a user who knows the drawer: it stays shut (Robolectric draws no slide animation). */
    private static MainActivity logInKnowingDrawer() {
        // commit writes synchronously, so the flag is stored before logIn opens the main screen,
        // which reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("navigation_drawer_learned", true).commit();
        return logIn();
    }

    private static RequestsFragment openRequests(MainActivity main) {
        ListView drawer = main.findViewById(R.id.modules_lv);
        // The drawer position depends on which modules the logged-in user has, so it is looked up
        // rather than fixed.
        int position = NavigationDrawerItem.REQUESTS.getNavigationDrawerPosition(main.getModules());
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        Fragment[] shown = new Fragment[1];
        // A one-element array carries the found fragment out of the lambda, which can only capture
        // effectively final locals.
        assertTrue(waitUntil(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.container)) instanceof RequestsFragment));
        return (RequestsFragment) shown[0];
    }

    private static RequestDetailActivity openDetail(long requestId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestDetailActivity.class).putExtra("req_id", requestId);
        RequestDetailActivity detail = Robolectric.buildActivity(RequestDetailActivity.class, intent).setup().get();
        // Idling lets the detail's fragments attach and start loading before the caller looks them
        // up.
        ShadowLooper.idleMainLooper();
        return detail;
    }

    private static RequestProgressFragment progressFragment(FragmentActivity detail) {
        Fragment host = detail.getSupportFragmentManager().findFragmentById(R.id.container);
        // The progress fragment is a child of the container's fragment, so it is found through
        // that fragment's child manager.
        return (RequestProgressFragment) host.getChildFragmentManager().findFragmentById(R.id.request_estimate_container_view);
    }

    private static SearchView searchView(Activity search) {
        // Idling first lets the toolbar menu inflate; otherwise the search item would not yet
        // exist.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
    }

    private static ShadowActivity.IntentForResult scan(Activity search) {
        ShadowLooper.idleMainLooper();
        // The scan item must start the barcode scanner for a result; the returned intent carries
        // the request code needed by receiveResult.
        shadowOf(search).clickMenuItem(R.id.scan);
        ShadowActivity.IntentForResult scan = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        return scan;
    }

    /** The user is cut off from the server: the account points at a port nobody listens on. */
    private static void goOffline() {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // Every account is changed, so the URL the app reads is unreachable whichever account it
        // uses.
        for (Account account : accounts.getAccounts()) {
            accounts.setUserData(account, "URL", "https://127.0.0.1:1");
        }
    }

    private static List<Long> shownIds(RecyclerView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The item ids are the request ids, so the adapter must report stable ids for these
            // checks to mean anything.
            ids.add(list.getAdapter().getItemId(i));
        }
        return ids;
    }

    private static void clickRow(RecyclerView list, int position) {
        // A fixed 480 by 800 size gives the list room to bind its rows; without measure and layout
        // there are no view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // A null here means the row was not laid out, for example because the position lies
        // outside the measured area.
        assertNotNull(row);
        row.itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int countCalls(String call) {
        // Exact equality means that calls with a query string, such as searches, are not counted
        // as list fetches.
        return (int) server.getRequestLog().stream().filter(call::equals).count();
    }

    private static int count(String sql) {
        // try-with-resources closes the cursor; only the row count is used.
        try (Cursor cursor = AppDatabase.getInstance().query(sql)) {
            return cursor.getCount();
        }
    }
}
