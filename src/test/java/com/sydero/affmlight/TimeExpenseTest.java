/*
 * Drives the time and expense screens the way a user does, through Robolectric activities, and
 * checks the outcome on the ERP stub server and in the local store. openSheet logs in, opens the
 * sheet list from the drawer and starts the line activity from the intent that tapping a sheet
 * produces; shown, rowWith and nodeTitled then wait for fragments, rows and tree nodes to appear
 * before anything is clicked. Tests that need other server data change a copy of the seed, serve
 * it and restart the server from the seed in a finally block, so tests that run later see the
 * usual data. Menu and action item ids are given as numbers and popup menus are answered by their
 * first entry.
 */
package com.sydero.affmlight;

import static com.sydero.affmlight.TimeSheetsTest.clickActionItem;
import static com.sydero.affmlight.TimeSheetsTest.hasText;
import static com.sydero.affmlight.TimeSheetsTest.lineRow;
import static com.sydero.affmlight.TimeSheetsTest.logInDrawerClosed;
import static com.sydero.affmlight.TimeSheetsTest.openDrawer;
import static com.sydero.affmlight.TimeSheetsTest.rowWith;
import static com.sydero.affmlight.TimeSheetsTest.rowsOf;
import static com.sydero.affmlight.TimeSheetsTest.serverRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;

import com.sydero.affmlight.afgo.TimeExpenseLineDetailFragment;
import com.sydero.affmlight.afgo.TimeExpenseLineFragment;
import com.sydero.affmlight.afgo.TimeExpenseSheetFragment;
import com.sydero.affmlight.afgo.TimeExpenseSheetLineActivity;
import com.sydero.affmlight.afgo.TimeExpenseSpreadSheetFragment;
import com.sydero.affmlight.afgo.work.SyncCommitmentsWorker;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.model.TimeExpenseSheetLine;
import com.sydero.affmlight.view.activity.MainActivity;
import com.sydero.affmlight.work.sync.MergeSyncWorkerHelper;

import erpstub.ErpStubServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Shares the login, drawer and row helpers of TimeSheetsTest through static imports, and the
 * server and waiting helpers of AppTest by inheritance.
 */
public class TimeExpenseTest extends AppTest {

    // ------------------------------------------------------------ job 1: sheets and lines

    @Test
    public void sheetListOpensLinesOfTheSheet() {
        // The default locale is saved before the lists are shown, so that it can be compared once
        // they have been drawn.
        Locale locale = Locale.getDefault();
        TimeExpenseSheetLineActivity lines = openSheet(850);
        RecyclerView rows = lineRows(lines, 850);
        // Each server line of sheet 850 must show up as a row, found by its description.
        for (JSONObject line : linesOnServer(850)) {
            rowWith(rows, line.optString("Description"));
        }
        // Showing the lists leaves the app's date and number formats as they were.
        assertEquals(locale, Locale.getDefault());
    }

    @Test
    public void lineOfCompletedSheetOpensReadOnlyDetail() {
        // Sheet 851 is the completed one, so the toolbar has no add item and the detail opened is
        // the read-only one.
        TimeExpenseSheetLineActivity lines = openSheet(851);
        RecyclerView rows = lineRows(lines, 851);
        // A completed sheet offers no adding.
        assertNull(((Toolbar) lines.findViewById(R.id.toolbar)).getMenu().findItem(10));
        // The click goes to the row's R.id.row child, because that view handles the tap and not
        // the item's root.
        rowWith(rows, "Drawings").findViewById(R.id.row).performClick();
        Fragment detail = shown(lines, TimeExpenseLineDetailFragment.class);
        assertTrue(hasText(detail.getView(), "Drawings"));
        // The detail must show both the line's description and its Hours label.
        assertTrue(hasText(detail.getView(), "Hours"));
    }

    // ------------------------------------------------------------ job 2: add, edit, delete a line

    @Test
    public void addLineThroughProgramTreeUploadsIt() {
        TimeExpenseSheetLineActivity lines = openSheet(850);
        lineRows(lines, 850);
        // The line count is taken before adding, so the new line can be found by the count growing
        // by one.
        int before = linesOnServer(850).size();

        assertNotNull(((Toolbar) lines.findViewById(R.id.toolbar)).getMenu().findItem(10));
        // Item 10 is the one whose absence marks a completed sheet; clicking it opens the editor
        // for a new line.
        Shadows.shadowOf(lines).clickMenuItem(10);
        TimeExpenseLineFragment editor = shown(lines, TimeExpenseLineFragment.class);
        View form = editor.getView();
        // The program tree loads its data after the fragment appears, so the test waits for its
        // top node before it clicks anything.
        assertTrue(waitUntil(() -> hasText(form.findViewById(R.id.tree_view), "Green Energy Programme")));
        // Ticking Drawings places the line in the tree, and that fills the commitment line and
        // expense item popups that are used next.
        drawingsCheck(form).performClick();
        form.findViewById(R.id.commitment_line).performClick();
        pickFirst(ShadowPopupMenu.getLatestPopupMenu());
        form.findViewById(R.id.expense_item).performClick();
        pickFirst(ShadowPopupMenu.getLatestPopupMenu());
        form.findViewById(R.id.time).performClick();
        // The click only posts the dialog; idling the main looper lets it appear before
        // getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 3:15 is stored as a decimal quantity: 3 + 15/60 = 3.25 hours, as checked below.
        time.updateTime(3, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.date).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The Monday on or before today plus two days, which is Wednesday of the current week.
        LocalDate wednesday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusDays(2);
        // DatePickerDialog counts months from zero, so a date in March is set as month 2.
        date.updateDate(wednesday.getYear(), wednesday.getMonthValue() - 1, wednesday.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) form.findViewById(R.id.description_et)).setText("Roof plan");
        Shadows.shadowOf(lines).clickMenuItem(R.id.action_save);

        // The save reaches the server in the background, so the test waits for the sheet to have
        // one more line.
        assertTrue(waitUntil(() -> linesOnServer(850).size() == before + 1));
        JSONObject added = linesOnServer(850).stream().filter(l -> "Roof plan".equals(l.optString("Description"))).findFirst().get();
        // 961 is the commitment line suggest that the first popup entry is expected to give.
        assertEquals(961L, added.optLong("AFGO_CommitmentLineSuggest_ID"));
        assertEquals(3.25, added.optDouble("Qty"), 0);
        // The date is sent as epoch milliseconds of local midnight on that Wednesday.
        assertEquals(wednesday.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), added.optLong("DateExpense"));
        // An empty back stack means the editor closed after a successful save, and the list then
        // shows the new row.
        assertTrue(waitUntil(() -> lines.getSupportFragmentManager().getBackStackEntryCount() == 0));
        rowWith(lineRows(lines, 850), "Roof plan");
    }

    @Test
    public void editLineUploadsTheChange() {
        TimeExpenseSheetLineActivity lines = openSheet(850);
        RecyclerView rows = lineRows(lines, 850);
        int count = linesOnServer(850).size();
        rowWith(rows, serverRow("AFGO_TimeExpenseSheetLine", 861).optString("Description")).findViewById(R.id.row).performClick();
        TimeExpenseLineFragment editor = shown(lines, TimeExpenseLineFragment.class);
        View form = editor.getView();
        EditText description = form.findViewById(R.id.description_et);
        // The form is filled after it appears; a non-empty description shows the line's data has
        // been loaded.
        assertTrue(waitUntil(() -> description.length() > 0));
        description.setText("Drive to the site and back");
        // Unticking the line's place in the tree leaves no commitment line or item to save.
        View drawings = drawingsCheck(form);
        // Unticking clears the selection, so the save below must fail on the two required fields.
        drawings.performClick();
        int calls = server.getRequestLog().size();
        Shadows.shadowOf(lines).clickMenuItem(R.id.action_save);
        ShadowLooper.idleMainLooper();
        assertNotNull(((TextView) form.findViewById(R.id.commitment_line)).getError());
        assertNotNull(((TextView) form.findViewById(R.id.expense_item)).getError());
        // A save stopped on the form makes no request to the line resource.
        assertTrue(server.getRequestLog().subList(calls, server.getRequestLog().size()).stream().noneMatch(r -> r.contains("timeexpenseline")));
        // Ticking again and picking both entries again gives a form that can be saved.
        drawings.performClick();
        form.findViewById(R.id.commitment_line).performClick();
        pickFirst(ShadowPopupMenu.getLatestPopupMenu());
        form.findViewById(R.id.expense_item).performClick();
        pickFirst(ShadowPopupMenu.getLatestPopupMenu());
        Shadows.shadowOf(lines).clickMenuItem(R.id.action_save);

        assertTrue(waitUntil(() -> "Drive to the site and back".equals(serverRow("AFGO_TimeExpenseSheetLine", 861).optString("Description"))));
        assertEquals(count, linesOnServer(850).size());
        assertTrue(waitUntil(() -> lines.getSupportFragmentManager().getBackStackEntryCount() == 0));
    }

    @Test
    public void deletedLineIsGoneOnServerAndInTheList() {
        TimeExpenseSheetLineActivity lines = openSheet(850);
        RecyclerView rows = lineRows(lines, 850);
        int count = linesOnServer(850).size();
        String description = serverRow("AFGO_TimeExpenseSheetLine", 860).optString("Description");
        // A long press starts the action mode whose item 12 the test clicks next; a DELETE request
        // must follow.
        rowWith(rows, description).findViewById(R.id.row).performLongClick();
        clickActionItem(lines, 12);

        assertTrue(waitUntil(() -> linesOnServer(850).size() == count - 1));
        assertTrue(server.getRequestLog().stream().anyMatch(r -> r.startsWith("DELETE /resource/affm_te/timeexpenseline/860")));
        // The list must lose the row as well, ending one row shorter than before.
        assertTrue(waitUntil(() -> rows.getAdapter().getItemCount() == count - 1));
        assertTrue(TimeExpenseSheetLine.getAll().stream().noneMatch(l -> Long.valueOf(860).equals(l.getAFGO_TimeExpenseSheetLine_ID())));
    }

    // ------------------------------------------------------------ job 3: weekly spreadsheet

    @Test
    public void weekSpreadsheetShowsTotalsAndUploadsNewHours() {
        TimeExpenseSheetLineActivity lines = openSheet(850);
        lineRows(lines, 850);
        // Item 11 opens the weekly spreadsheet of the sheet.
        Shadows.shadowOf(lines).clickMenuItem(11);
        TimeExpenseSpreadSheetFragment week = shown(lines, TimeExpenseSpreadSheetFragment.class);
        // The week shows one row per commitment line on the server.
        RecyclerView rows = rowsOf(week.getView(), server.rows("AFGO_CommitmentLine").size());
        // Tuesday holds the mileage line of the seed.
        EditText tuesday = week.getView().findViewById(R.id.total_hours_tu);
        // The total for Tuesday must read as String.valueOf of the seed's quantity, for example
        // 2.5 as "2.5".
        assertTrue(waitUntil(() -> String.valueOf(serverRow("AFGO_TimeExpenseSheetLine", 861).optDouble("Qty")).contentEquals(tuesday.getText())));
        // Row 960 is found by its commitment line id; Thursday's hours are typed into it below.
        View installation = lineRow(rows, 960);
        EditText hours = installation.findViewById(R.id.time_spent_th);
        EditText thursday = week.getView().findViewById(R.id.total_hours_th);
        // Typing ".5": the "." alone counts as nothing typed yet.
        hours.setText(".");
        hours.setText(".5");
        // ".5" is read as 0.5, and the total shows it as "0.5".
        assertTrue(waitUntil(() -> "0.5".contentEquals(thursday.getText())));
        hours.setText("6");
        // Replacing the text replaces the amount: the total becomes 6.0 and not 6.5.
        assertTrue(waitUntil(() -> "6.0".contentEquals(thursday.getText())));
        week.getView().findViewById(R.id.save_change_btn).performClick();

        // Thursday of the current week, Monday plus three days.
        LocalDate day = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusDays(3);
        // The saved line may lie anywhere within 86400000 ms, one day, of local midnight, so a
        // timestamp later in the day also matches.
        assertTrue(waitUntil(() -> linesOnServer(850).stream().anyMatch(l -> l.optDouble("Qty") == 6
                && l.optLong("AFGO_CommitmentLineSuggest_ID") == 960
                && Math.abs(l.optLong("DateExpense") - day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()) < 86400000L)));
    }

    @Test
    public void weekRowWithoutItemStopsTheUploadAndAFailedUploadIsAnError() throws Exception {
        // A commitment line of a phase for which no expense item exists.
        JSONObject seed = seed();
        seed.getJSONArray("AFGO_CommitmentLine").put(new JSONObject().put("AFGO_CommitmentLine_ID", 962).put("AFGO_Commitment_ID", 950)
                .put("Line", 30).put("M_Product_ID", 600).put("M_ProductName", "Labour").put("AFGO_ProjectCluster_ID", 910)
                .put("ProjectClusterName", "Solar").put("AFGO_Project_ID", 920).put("ProjectName", "Rooftop panels")
                .put("AFGO_Phase_ID", 932).put("PhaseName", "Inspection").put("AFGO_Activity_ID", 942).put("ActivityName", "Survey"));
        // The served seed now has three commitment lines, so the week below shows three rows.
        serve(seed);
        try {
            TimeExpenseSheetLineActivity lines = openSheet(850);
            lineRows(lines, 850);
            Shadows.shadowOf(lines).clickMenuItem(11);
            TimeExpenseSpreadSheetFragment week = shown(lines, TimeExpenseSpreadSheetFragment.class);
            RecyclerView rows = rowsOf(week.getView(), 3);
            EditText tuesday = week.getView().findViewById(R.id.total_hours_tu);
            // 42.5 is the seed's Tuesday total before anything is typed.
            assertTrue(waitUntil(() -> "42.5".contentEquals(tuesday.getText())));
            View inspection = lineRow(rows, 962);
            EditText hours = inspection.findViewById(R.id.time_spent_tue);
            hours.setText("3");
            // 42.5 + 3 = 45.5; clearing the field brings the total back to 42.5, so an empty field
            // adds nothing.
            assertTrue(waitUntil(() -> "45.5".contentEquals(tuesday.getText())));
            hours.setText("");
            assertTrue(waitUntil(() -> "42.5".contentEquals(tuesday.getText())));

            // Hours on the row without an item stop the whole upload.
            EditText wednesday = week.getView().findViewById(R.id.total_hours_we);
            ((EditText) inspection.findViewById(R.id.time_spent_we)).setText("2");
            // Only row 962 has Wednesday hours, so the column total is exactly 2.0.
            assertTrue(waitUntil(() -> "2.0".contentEquals(wednesday.getText())));
            ((EditText) lineRow(rows, 960).findViewById(R.id.time_spent_th)).setText("6");
            int calls = server.getRequestLog().size();
            week.getView().findViewById(R.id.save_change_btn).performClick();
            // The row without an item gets an error on its expense item, and no line of the whole
            // week is sent, not even the valid 6 hours on 960.
            assertTrue(waitUntil(() -> ((TextView) lineRow(rows, 962).findViewById(R.id.expense_item_text)).getError() != null));
            assertTrue(server.getRequestLog().subList(calls, server.getRequestLog().size()).stream().noneMatch(r -> r.contains("timeexpenseline")));

            // Without those hours the rows are sent; the sent rows replace the shown ones and the mark is gone.
            ((EditText) lineRow(rows, 962).findViewById(R.id.time_spent_we)).setText("");
            // With no hours left on Wednesday the total field is empty, not "0.0".
            assertTrue(waitUntil(() -> wednesday.length() == 0));
            week.getView().findViewById(R.id.save_change_btn).performClick();
            assertTrue(waitUntil(() -> linesOnServer(850).stream().anyMatch(l -> l.optDouble("Qty") == 6 && l.optLong("AFGO_CommitmentLineSuggest_ID") == 960)));
            // After a successful save the rows are shown again from what was sent, and the error
            // mark has gone.
            assertTrue(waitUntil(() -> ((TextView) lineRow(rows, 962).findViewById(R.id.expense_item_text)).getError() == null));

            // A server out of reach fails the save.
            server.stop();
            week.getView().findViewById(R.id.save_change_btn).performClick();
            assertTrue(waitUntil(() -> "Unable to create row.".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            // Runs even when an assertion fails, so later tests start from the usual seed.
            restartServerFromSeed();
        }
    }

    @Test
    public void lineWithoutQuantityShowsNoHours() throws Exception {
        JSONObject seed = seed();
        // The line at index 1 of the seed loses its Qty, which the form below must show as no
        // hours.
        seed.getJSONArray("AFGO_TimeExpenseSheetLine").getJSONObject(1).remove("Qty");
        serve(seed);
        try {
            TimeExpenseSheetLineActivity lines = openSheet(850);
            lineRows(lines, 850);
            Shadows.shadowOf(lines).clickMenuItem(11);
            TimeExpenseSpreadSheetFragment week = shown(lines, TimeExpenseSpreadSheetFragment.class);
            EditText monday = week.getView().findViewById(R.id.total_hours_mo);
            // Monday's total is 8.0, so the line without a quantity adds nothing there.
            assertTrue(waitUntil(() -> "8.0".contentEquals(monday.getText())));
            // Going back to the list lets the same line be opened in the editor.
            lines.getSupportFragmentManager().popBackStack();
            rowWith(lineRows(lines, 850), "Drive to the site").findViewById(R.id.row).performClick();
            TimeExpenseLineFragment editor = shown(lines, TimeExpenseLineFragment.class);
            EditText description = editor.getView().findViewById(R.id.description_et);
            assertTrue(waitUntil(() -> description.length() > 0));
            // A missing quantity shows as an empty time field, not as zero.
            assertEquals("", ((TextView) editor.getView().findViewById(R.id.time)).getText().toString());
        } finally {
            restartServerFromSeed();
        }
    }

    @Test
    public void lineWithoutRequiredFieldsIsNotSaved() {
        TimeExpenseSheetLineActivity lines = openSheet(850);
        lineRows(lines, 850);
        int calls = server.getRequestLog().size();
        Shadows.shadowOf(lines).clickMenuItem(10);
        TimeExpenseLineFragment editor = shown(lines, TimeExpenseLineFragment.class);
        assertTrue(waitUntil(() -> hasText(editor.getView().findViewById(R.id.tree_view), "Green Energy Programme")));
        Shadows.shadowOf(lines).clickMenuItem(R.id.action_save);

        ShadowLooper.idleMainLooper();
        // All four required fields get an error when a new line is saved with nothing picked or
        // entered.
        for (int field : new int[] {R.id.commitment_line, R.id.expense_item, R.id.time, R.id.date}) {
            assertNotNull(((TextView) editor.getView().findViewById(field)).getError());
        }
        // The editor stays in the container, so the user can correct the form.
        assertEquals(editor, lines.getSupportFragmentManager().findFragmentById(R.id.container));
        assertTrue(server.getRequestLog().subList(calls, server.getRequestLog().size()).stream().noneMatch(r -> r.contains("timeexpenseline")));
    }

    @Test
    public void linesChangedOnServerMeanwhileAreFlaggedAsConflicts() {
        TimeExpenseSheetLineActivity lines = openSheet(850);
        RecyclerView rows = lineRows(lines, 850);
        // The device's copies are older than the server's: both the change and the delete conflict.
        for (TimeExpenseSheetLine line : TimeExpenseSheetLine.getAll()) {
            line.setUpdated(1L);
            assertTrue(line.update());
        }
        JSONObject edited = serverRow("AFGO_TimeExpenseSheetLine", 861);
        rowWith(rows, edited.optString("Description")).findViewById(R.id.row).performClick();
        TimeExpenseLineFragment editor = shown(lines, TimeExpenseLineFragment.class);
        EditText description = editor.getView().findViewById(R.id.description_et);
        assertTrue(waitUntil(() -> description.length() > 0));
        description.setText("Stale change");
        Shadows.shadowOf(lines).clickMenuItem(R.id.action_save);
        assertTrue(waitUntil(() -> TimeExpenseSheetLine.getAll().stream().anyMatch(l -> Long.valueOf(861).equals(l.getAFGO_TimeExpenseSheetLine_ID()) && l.isServerConflict())));
        assertEquals(editor, lines.getSupportFragmentManager().findFragmentById(R.id.container));

        lines.getSupportFragmentManager().popBackStack();
        rowWith(lineRows(lines, 850), "Stale change").findViewById(R.id.row).performLongClick();
        clickActionItem(lines, 12);
        // The refused delete shows the error toast and the row remains in the list.
        assertTrue(waitUntil(() -> lines.getString(R.string.error_deleting_time_expense_line).equals(ShadowToast.getTextOfLatestToast())));
        rowWith(lineRows(lines, 850), "Stale change");
        // The DELETE was still sent; the refusal came from the server.
        assertTrue(server.getRequestLog().stream().anyMatch(r -> r.startsWith("DELETE /resource/affm_te/timeexpenseline/861")));

        assertEquals(edited.optString("Description"), serverRow("AFGO_TimeExpenseSheetLine", 861).optString("Description"));
    }

    // ------------------------------------------------------------ job 4: sync

    @Test
    public void commitmentChangedOnServerIsMergedWithItsLines() {
        logInDrawerClosed();
        AppDatabase db = AppDatabase.getInstance();
        // The stored commitment is older than the server's, one of its lines is outdated and one is gone there.
        db.executeUpdate("UPDATE AFGO_Commitment SET Updated = 1 WHERE AFGO_Commitment_ID = ?", 950);
        db.executeUpdate("UPDATE AFGO_CommitmentLine SET Qty = 1 WHERE AFGO_CommitmentLine_ID = ?", 961);
        db.executeUpdate("INSERT INTO AFGO_CommitmentLine (AFGO_CommitmentLine_ID, AFGO_Commitment_ID) VALUES (?, ?)", 969, 950);
        // Updated = 0 and a checksum the server does not have make the worker fetch and merge the
        // full list.
        db.executeUpdate("UPDATE Checksum SET Updated = 0, Checksum = ? WHERE Path = ?", "before", "/resource/affm/commitment");

        LiveData<WorkInfo> live = MergeSyncWorkerHelper.getInstance().enqueueAndObserve(SyncCommitmentsWorker.class);
        WorkInfo[] info = new WorkInfo[1];
        live.observeForever(i -> info[0] = i);
        // Same wait as SyncTest.run: the observer keeps the latest WorkInfo until the helper
        // reports the work finished.
        assertTrue(waitUntil(() -> MergeSyncWorkerHelper.isFinished(info[0])));

        assertEquals(WorkInfo.State.SUCCEEDED, info[0].getState());
        assertEquals(40, db.queryInt("SELECT Qty FROM AFGO_CommitmentLine WHERE AFGO_CommitmentLine_ID = ?", 961));
        assertEquals(0, db.queryInt("SELECT COUNT(*) FROM AFGO_CommitmentLine WHERE AFGO_CommitmentLine_ID = ?", 969));
    }

    // ------------------------------------------------------------ helpers

    /** Logs in, opens Time and expenses from the drawer and taps the sheet; starts what the tap asks for. */
    private static TimeExpenseSheetLineActivity openSheet(long sheetId) {
        MainActivity main = logInDrawerClosed();
        TimeExpenseSheetFragment list = (TimeExpenseSheetFragment) openDrawer(main, NavigationDrawerItem.TIME_EXPENSE);
        // Waits for as many sheet rows as the server holds before the sheet is found by its
        // document number.
        RecyclerView sheets = rowsOf(list.getView(), server.rows("AFGO_TimeExpenseSheet").size());
        rowWith(sheets, serverRow("AFGO_TimeExpenseSheet", sheetId).optString("DocumentNo")).findViewById(R.id.row).performClick();
        // Robolectric does not start the intent on its own; the test checks its class and sheet id
        // and then builds the activity from that intent.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TimeExpenseSheetLineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(sheetId, next.getLongExtra("TIME_EXPENSE_SHEET_ID", 0));
        return Robolectric.buildActivity(TimeExpenseSheetLineActivity.class, next).setup().get();
    }

    /** The seed the server starts from, for a test to change and serve. */
    private static JSONObject seed() throws Exception {
        // Read from a path relative to the working directory of the test run.
        return new JSONObject(Files.readString(new File("stubs/server/seed.json").toPath()));
    }

    private static void serve(JSONObject seed) throws Exception {
        // The shared server field is replaced, so the helpers here and in AppTest use the new
        // instance from then on.
        server.stop();
        server = ErpStubServer.start(0, new ByteArrayInputStream(seed.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static RecyclerView lineRows(TimeExpenseSheetLineActivity lines, long sheetId) {
        // The search starts from the root view, so a list anywhere in the window is found; the
        // expected row count comes from the server.
        return rowsOf(lines.findViewById(R.id.recycler_view).getRootView(), linesOnServer(sheetId).size());
    }

    /**
     * Filters the server's lines by their sheet id; the tests use it for both counts and field
     * values.
     */
    static List<JSONObject> linesOnServer(long sheetId) {
        return server.rows("AFGO_TimeExpenseSheetLine").stream()
                .filter(l -> l.optLong("AFGO_TimeExpenseSheet_ID") == sheetId).collect(Collectors.toList());
    }

    private static <T extends Fragment> T shown(TimeExpenseSheetLineActivity lines, Class<T> type) {
        Fragment[] f = new Fragment[1];
        // The lambda keeps the fragment it finds, so the cast below needs no second lookup; the
        // fragment must also have a view.
        assertTrue("no " + type.getSimpleName(), waitUntil(() -> type.isInstance(f[0] = lines.getSupportFragmentManager()
                .findFragmentById(R.id.container)) && f[0].getView() != null));
        return type.cast(f[0]);
    }

    /** Shows the program tree, opens it down to the Design phase and gives the Drawings check box. */
    private static View drawingsCheck(View form) {
        // The program view shows the tree; each node named below is opened in turn, from the
        // programme down to the phase.
        form.findViewById(R.id.program).performClick();
        for (String node : new String[] {"Green Energy Programme", "Solar", "Rooftop panels", "Design"}) {
            View row = nodeTitled(form, node);
            while (!row.hasOnClickListeners()) row = (View) row.getParent();
            row.performClick();
        }
        // The check box is found under the parent of the Drawings title, its row.
        return ((View) nodeTitled(form, "Drawings").getParent()).findViewById(R.id.check);
    }

    /** The title of the tree node, whose parent is the node's row. */
    private static View nodeTitled(View form, String title) {
        View[] found = new View[1];
        // Waits until the tree shows a visible node with exactly this title; the test fails with
        // the title if none appears.
        assertTrue("no node " + title, waitUntil(() -> (found[0] = textView(form.findViewById(R.id.tree_view), title)) != null));
        return found[0];
    }

    private static View textView(View view, String text) {
        // isShown skips texts that are in the tree but not visible, such as nodes of a closed
        // branch.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void pickFirst(PopupMenu popup) {
        assertNotNull(popup);
        assertTrue("empty menu", popup.getMenu().size() > 0);
        // Calls the popup's item listener directly with its first item, as a tap on that entry
        // would.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
    }
}
