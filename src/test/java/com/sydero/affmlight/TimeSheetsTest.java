/*
 * Robolectric tests that drive the time-sheet screens end to end: the sheet list opened from the
 * main screen's drawer, the lines screen of one sheet, and the line editor shown inside it. Each
 * test logs in through the superclass and opens a screen. It then waits with waitUntil for the
 * asynchronous loads before tapping rows or menu items. The intent a screen starts is read from
 * the launching activity's shadow, the next activity is built from that intent, and its result is
 * passed back with receiveResult, as the system would do. Assertions compare what is shown with
 * the shared `server` fixture's rows and request log, and with the device database through
 * AppDatabase and the model classes.
 */
package com.sydero.affmlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydero.affmlight.afts.TimeSheetDetailViewModel;
import com.sydero.affmlight.afts.TimeSheetLineDetailFragment;
import com.sydero.affmlight.afts.TimeSheetLineReadOnlyDetailFragment;
import com.sydero.affmlight.afts.TimeSheetLineFragment;
import com.sydero.affmlight.afts.TimeSheetListFragment;
import com.sydero.affmlight.afts.TimeSheetPickerActivity;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.model.TimeSheet;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.scan.BarcodeCaptureActivity;
import com.sydero.affmlight.view.activity.AFTSRequestPickerActivity;
import com.sydero.affmlight.view.activity.AFTSTimeSheetLineActivity;
import com.sydero.affmlight.view.activity.CreateAFTSTimeSheetActivity;
import com.sydero.affmlight.view.activity.MainActivity;
import com.sydero.affmlight.view.view.VerticalTextView;
import com.github.clans.fab.FloatingActionMenu;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/**
 * Relies on AppTest for logIn, waitUntil, the `server` fixture and restartServerFromSeed. Tests
 * change server rows that other tests also read, so counts are taken from the server before acting
 * rather than assumed from the seed.
 */
public class TimeSheetsTest extends AppTest {

    // ------------------------------------------------------------ job 1: time sheets

    @Test
    public void listShowsSheetsAndOpensLines() {
        // Marks the drawer as already learned so that it starts closed, and openDrawer can click
        // its list at once.
        MainActivity main = logInDrawerClosed();
        TimeSheetListFragment list = (TimeSheetListFragment) openDrawer(main, NavigationDrawerItem.TIME_SHEETS);
        // sheetRows waits until the list shows as many rows as the server holds sheets, so the tap
        // below lands on loaded data.
        RecyclerView rows = sheetRows(list.getView());
        // The click goes to the row's R.id.row child, which holds the click listener.
        // getNextStartedActivity consumes the recorded intent, so it can be read only once.
        rowWith(rows, "TS700").findViewById(R.id.row).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AFTSTimeSheetLineActivity.class.getName(), next.getComponent().getClassName());
        // The extra key must be spelled exactly as the lines screen reads it. The default 0 makes
        // a missing extra fail the comparison with 700.
        assertEquals(700L, next.getLongExtra("AFTS_Timesheet_ID", 0));
        // With a default of true, this passes only when the extra is present and false.
        assertFalse(next.getBooleanExtra("readOnly", true));
    }

    @Test
    public void aRowWhoseStatusTurnsDarkDropsTheDarkText() {
        MainActivity main = logInDrawerClosed();
        TimeSheetListFragment list = (TimeSheetListFragment) openDrawer(main, NavigationDrawerItem.TIME_SHEETS);
        // The status text sits in day_color. Before the update it uses the platform's dark
        // secondary text color.
        VerticalTextView status = rowWith(sheetRows(list.getView()), "TS700").findViewById(R.id.day_color);
        int darkText = ContextCompat.getColor(main, android.R.color.secondary_text_light);
        assertEquals(darkText, status.getCurrentTextColor());
        // The sheet's status color has since turned dark; the list reloads.
        AppDatabase.getInstance().executeUpdate("UPDATE AFTS_TimeSheet SET DocStatusColor = '#3F51B5' WHERE AFTS_TimeSheet_ID = 700");
        // Triggers the reload. The changed DocStatusColor can only show once the rows are bound
        // again.
        list.onRefresh();
        SwipeRefreshLayout swipe = list.getView().findViewById(R.id.swipe_refresh);
        // The swipe indicator turning off marks the end of the reload. Until then the row may
        // still show the old color.
        assertTrue(waitUntil(() -> !swipe.isRefreshing()));
        // The row is looked up again because the adapter may have bound a different view for TS700
        // after the reload.
        status = rowWith(sheetRows(list.getView()), "TS700").findViewById(R.id.day_color);
        // Only inequality is checked. The text must leave the dark color, whatever color replaces
        // it.
        assertFalse(darkText == status.getCurrentTextColor());
    }

    @Test
    public void refreshUploadsPendingLinesAndSyncsSheets() {
        MainActivity main = logInDrawerClosed();
        TimeSheetListFragment list = (TimeSheetListFragment) openDrawer(main, NavigationDrawerItem.TIME_SHEETS);
        // Waits for the first load before changing device data, so the refresh below is the one
        // that sees the changes.
        sheetRows(list.getView());
        TimeSheetLine line = new TimeSheetLine(710L);
        line.setQtySpent(3.25);
        line.setIsUpdated(true);
        assertTrue(line.update());
        // The server got a sheet since the last sync: here, the local copy of 701 is gone.
        assertTrue(new TimeSheet(701L).delete());
        // With the stored Checksum row for the sheet resource path removed, the refresh is
        // expected to download the sheets again and so bring 701 back.
        AppDatabase.getInstance().executeUpdate("DELETE FROM Checksum WHERE Path = ?", "/resource/afts/v3/timesheet");

        list.onRefresh();
        // The flag clearing signals a finished upload. A fresh TimeSheetLine is read on each
        // check, so the stored flag is seen, not a cached object.
        assertTrue(waitUntil(() -> !new TimeSheetLine(710L).isIsUpdated()));
        // A delta of 0: the server must hold exactly 3.25.
        assertEquals(3.25, serverRow("AFTS_TimeSheetLine", 710).optDouble("QtySpent"), 0);
        // rowWith fails if TS701 never shows, so this call is the assertion that the sheet was
        // synced again.
        rowWith(sheetRows(list.getView()), "TS701");
    }

    @Test
    public void addButtonCreatesSheetAndListShowsIt() {
        MainActivity main = logInDrawerClosed();
        TimeSheetListFragment list = (TimeSheetListFragment) openDrawer(main, NavigationDrawerItem.TIME_SHEETS);
        sheetRows(list.getView());
        // Runs the whole create flow and hands the result back to the main screen.
        long id = createSheet(main, list);
        assertNotNull(serverRow("AFTS_TimeSheet", id));
        new TimeSheet(id); // stored on the device, else RecordNotFoundException
        // The new sheet's row shows its document number, which is "TS" followed by the id.
        rowWith(sheetRows(list.getView()), "TS" + id);
    }

    @Test
    public void createWithTheServerUnreachableShowsTheErrorAndKeepsTheScreen() {
        MainActivity main = logInDrawerClosed();
        TimeSheetListFragment list = (TimeSheetListFragment) openDrawer(main, NavigationDrawerItem.TIME_SHEETS);
        sheetRows(list.getView());
        list.getView().findViewById(R.id.floating_action_button).performClick();
        // The add button starts the create screen for a result. Building the activity from that
        // intent copies what the system would do.
        Intent start = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        CreateAFTSTimeSheetActivity create = Robolectric.buildActivity(CreateAFTSTimeSheetActivity.class, start).setup().get();
        // No connection to the server can be made.
        AccountManager accounts = AccountManager.get(create);
        // Points the account's URL at a local port that cannot be reached, so every request fails.
        // The account type must match the one the login created.
        accounts.setUserData(accounts.getAccountsByType("com.sydero.affm")[0], "URL", "https://127.0.0.1:1");
        // The count is taken first so that only a toast raised after the click satisfies the wait.
        int toasts = ShadowToast.shownToastCount();

        // Menu item 7 is the same item createSheet clicks to create a sheet.
        Shadows.shadowOf(create).clickMenuItem(7);

        assertTrue("no error shown", waitUntil(() -> ShadowToast.shownToastCount() > toasts));
        // The create screen stays open after the failure instead of finishing.
        assertFalse(create.isFinishing());
    }

    @Test
    public void aNewSheetJoinsTheListAfterASheetWithAHigherId() throws Exception {
        MainActivity main = logInDrawerClosed();
        // The device holds tomorrow's sheet, whose id is higher than the one the server gives next.
        TimeSheet tomorrow = new TimeSheet(new JSONObject().put("AFTS_TimeSheet_ID", 9000000).put("DocumentNo", "TS9000000")
                .put("DateDoc", System.currentTimeMillis() + 86400000L).put("Updated", System.currentTimeMillis())
                .put("Updatable", true).put("lines", new org.json.JSONArray()));
        // Stored only on the device. Its DateDoc lies one day (86400000 ms) ahead, and its id is
        // above the one the server gives next.
        assertTrue(tomorrow.insert());
        TimeSheetListFragment list = (TimeSheetListFragment) openDrawer(main, NavigationDrawerItem.TIME_SHEETS);
        // A count of -1 accepts any number of rows. The device now holds a sheet the server lacks,
        // so sheetRows' count would never match.
        rowWith(rowsOf(list.getView(), -1), "TS9000000");
        long id = createSheet(main, list);
        // The newly created sheet must still appear even though a sheet with a higher id is
        // already listed.
        rowWith(rowsOf(list.getView(), -1), "TS" + id);
    }

    @Test
    public void deleteRemovesDraftSheetWithoutLinesOnly() {
        MainActivity main = logInDrawerClosed();
        TimeSheetListFragment list = (TimeSheetListFragment) openDrawer(main, NavigationDrawerItem.TIME_SHEETS);
        sheetRows(list.getView());
        long id = createSheet(main, list);
        // The same RecyclerView is kept and checked again after the delete.
        RecyclerView rows = sheetRows(list.getView());

        // Today's sheet 700 has lines and stays; the new empty draft goes.
        Shadows.shadowOf(main).clickMenuItem(6);
        // After menu item 6, both the new draft and sheet 700 are tapped before the action bar's
        // delete item is clicked.
        rowWith(rows, "TS" + id).findViewById(R.id.row).performClick();
        rowWith(rows, "TS700").findViewById(R.id.row).performClick();
        clickActionItem(main, R.id.action_delete);
        assertTrue(waitUntil(() -> serverRow("AFTS_TimeSheet", id) == null));
        // The list must shrink back to the server's sheet count.
        assertTrue(waitUntil(() -> rows.getAdapter().getItemCount() == server.rows("AFTS_TimeSheet").size()));
        // Sheet 700 survives, and no DELETE for it was ever sent. It was passed over on the
        // device, not refused by the server.
        assertNotNull(serverRow("AFTS_TimeSheet", 700));
        assertTrue(server.getRequestLog().stream().noneMatch(r -> r.startsWith("DELETE /resource/afts/v3/timesheet/700")));
    }

    @Test
    public void shortcutOpensTodaysSheet() {
        MainActivity main = logInDrawerClosed();
        TimeSheetListFragment list = (TimeSheetListFragment) openDrawer(main, NavigationDrawerItem.TIME_SHEETS);
        sheetRows(list.getView());
        // Once the list has loaded, exactly one dynamic shortcut is expected.
        List<ShortcutInfo> shortcuts = main.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        Intent intent = shortcuts.get(0).getIntent();
        assertEquals(AFTSTimeSheetLineActivity.class.getName(), intent.getComponent().getClassName());
        // Start of today in epoch milliseconds in the default zone. DateDoc must fall in [today,
        // today + one day). For example, a sheet dated 10:00 today passes, and tomorrow's sheet
        // does not.
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        long dateDoc = serverRow("AFTS_TimeSheet", intent.getLongExtra("AFTS_Timesheet_ID", 0)).optLong("DateDoc");
        assertTrue(dateDoc >= today && dateDoc < today + 86400000L);
    }

    @Test
    public void pickerReturnsChosenSheet() {
        logInDrawerClosed();
        // Built with no extras. The picker loads the sheets itself once logIn has run.
        TimeSheetPickerActivity picker = Robolectric.buildActivity(TimeSheetPickerActivity.class).setup().get();
        // The picker has no fragment view here, so its window's decor view is the root that is
        // searched.
        RecyclerView rows = sheetRows(picker.getWindow().getDecorView());
        rowWith(rows, "TS701").findViewById(R.id.row).performClick();
        // A single tap finishes the picker with RESULT_OK and the sheet id under
        // "timeSheetSelected".
        assertTrue(picker.isFinishing());
        ShadowActivity shadow = Shadows.shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(701L, shadow.getResultIntent().getLongExtra("timeSheetSelected", 0));
    }

    // ------------------------------------------------------------ job 2: lines of a sheet

    @Test
    public void linesScreenListsTheSheetsLines() {
        AFTSTimeSheetLineActivity lines = openLines(700, false);
        // Waits until the rows equal the server's lines for sheet 700.
        RecyclerView rows = lineRows(lines, 700);
        for (JSONObject line : linesOnServer(700)) {
            // requestOf gives the request summary each row should show. rowWith fails if any of
            // them is missing.
            rowWith(rows, requestOf(line.optLong("AFTS_TimeSheetLine_ID")));
        }
    }

    @Test
    public void rowsShowNothingOfARequestTheLineNoLongerHas() {
        AFTSTimeSheetLineActivity lines = openLines(700, false);
        RecyclerView rows = lineRows(lines, 700);
        // Confirms that 711 shows its request before the data changes.
        rowWith(rows, requestOf(711));
        // Since then line 711 lost its request and request 500 its icon color.
        AppDatabase.getInstance().executeUpdate("UPDATE AFTS_TimeSheetLine SET R_Request_ID = NULL WHERE AFTS_TimeSheetLine_ID = 711");
        AppDatabase.getInstance().executeUpdate("UPDATE AFTS_Request SET IconColor = NULL WHERE R_Request_ID = 500");
        SwipeRefreshLayout swipe = lines.findViewById(R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) lines.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        // Both conditions are checked together because the row can be bound again after the
        // indicator stops. The request view must end up empty.
        assertTrue(waitUntil(() -> !swipe.isRefreshing()
                && ((TextView) lineRow(rows, 711).findViewById(R.id.request)).length() == 0));
        assertTrue(hasText(lineRow(rows, 710), requestOf(710)));
    }

    @Test
    public void copyPutsSelectedLinesIntoThePickedSheet() throws IOException {
        // Sheet 700 as seeded: other tests of this class delete and add its lines.
        restartServerFromSeed();
        AFTSTimeSheetLineActivity lines = openLines(700, false);
        RecyclerView rows = lineRows(lines, 700);
        // Kept before copying so that a copy can be recognised on sheet 701 by its description.
        String description = serverRow("AFTS_TimeSheetLine", 710).optString("Description");
        // Taken before copying, since earlier tests may have changed 701's lines.
        int before = linesOnServer(701).size();

        // After menu item 900, row taps select lines. The same id 900 is then used for the action
        // item that is clicked.
        Shadows.shadowOf(lines).clickMenuItem(900);
        lineRow(rows, 710).findViewById(R.id.row).performClick();
        lineRow(rows, 711).findViewById(R.id.row).performClick();
        // The action item starts the sheet picker for a result. The test answers with sheet 701
        // instead of running the picker.
        clickActionItem(lines, 900);
        Intent pick = Shadows.shadowOf(lines).getNextStartedActivityForResult().intent;
        assertEquals(TimeSheetPickerActivity.class.getName(), pick.getComponent().getClassName());
        Shadows.shadowOf(lines).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("timeSheetSelected", 701L));

        // Two lines were selected, so 701 must gain exactly two.
        assertTrue(waitUntil(() -> linesOnServer(701).size() == before + 2));
        assertTrue(linesOnServer(701).stream().anyMatch(l -> description.equals(l.optString("Description"))));
        // The originals keep sheet 700, so the copy does not move them.
        assertEquals(700L, serverRow("AFTS_TimeSheetLine", 710).optLong("AFTS_TimeSheet_ID"));
        assertEquals(700L, serverRow("AFTS_TimeSheetLine", 711).optLong("AFTS_TimeSheet_ID"));
        // The lines shown keep their ids; once the copying dialog closes, 200 ms on, this screen
        // reloads its own sheet, whose lines still open in the editor.
        lineRow(rows, 711);
        // The latest dialog is taken to be the copying dialog. The looper is advanced in 100 ms
        // steps so that its close, due 200 ms later, can run.
        Dialog copying = ShadowDialog.getLatestDialog();
        assertTrue(waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return !copying.isShowing();
        }));
        // The list is looked up again after the reload and counted against sheet 700's server
        // lines.
        rows = lineRows(lines, 700);
        lineRow(rows, 710);
        // Opening 711 in the editor and comparing its description with the server shows that the
        // row still maps to the right line id.
        lineRow(rows, 711).findViewById(R.id.row).performClick();
        EditText edited = editorOf(lines).getView().findViewById(R.id.edit_description);
        assertEquals(serverRow("AFTS_TimeSheetLine", 711).optString("Description"), edited.getText().toString());
    }

    @Test
    public void leavingCopyModeKeepsTheAddButtonsOfALockedSheetHidden() {
        // Opened read-only, so the add buttons must not be offered.
        AFTSTimeSheetLineActivity lines = openLines(701, true);
        lineRows(lines, 701);
        FloatingActionMenu add = lines.findViewById(R.id.floating_action_button_menu);
        // The add menu's button is hidden once the screen settles, which can happen after the
        // first layout.
        assertTrue(waitUntil(add::isMenuButtonHidden));
        Shadows.shadowOf(lines).clickMenuItem(900);
        // Runs pending main-thread tasks so that the action mode's bar, with its close button,
        // exists.
        ShadowLooper.idleMainLooper();
        // Closing the action mode is the moment the add buttons could reappear. The check below
        // requires them to stay hidden.
        lines.findViewById(R.id.action_mode_close_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(add.isMenuButtonHidden());
    }

    @Test
    public void deleteRemovesSelectedLinesOnServerAndDevice() {
        AFTSTimeSheetLineActivity lines = openLines(700, false);
        RecyclerView rows = lineRows(lines, 700);
        int count = rows.getAdapter().getItemCount();

        // A long click selects the row and starts the action mode whose delete item is clicked
        // next.
        lineRow(rows, 711).findViewById(R.id.row).performLongClick();
        clickActionItem(lines, R.id.action_delete);

        assertTrue(waitUntil(() -> rows.getAdapter().getItemCount() == count - 1));
        assertEquals(null, serverRow("AFTS_TimeSheetLine", 711));
        // The device copy must be gone too, not only the server row.
        assertTrue(TimeSheetLine.getAllByTimeSheetId(700).stream().noneMatch(l -> l.getId() == 711L));
    }

    // ------------------------------------------------------------ job 3: line editor

    @Test
    public void addTimeLinePicksRequestAndSavesOnline() {
        AFTSTimeSheetLineActivity lines = openLines(700, false);
        RecyclerView rows = lineRows(lines, 700);
        // Counted from the server, because other tests add and remove lines of 700.
        int before = linesOnServer(700).size();

        lines.findViewById(R.id.add_time).performClick();
        // editorOf waits until the editor shows its sheet, so the views below are filled.
        TimeSheetLineDetailFragment editor = editorOf(lines);
        editor.getView().findViewById(R.id.request_button).performClick();
        Intent pick = Shadows.shadowOf(lines).getNextStartedActivityForResult().intent;
        AFTSRequestPickerActivity picker = Robolectric.buildActivity(AFTSRequestPickerActivity.class, pick).setup().get();
        // Accepts any row count and takes the first row, whatever its request.
        View request = rowsOf(picker.getWindow().getDecorView(), -1).getChildAt(0);
        // Kept so that the chosen request can be found on the server by its document number.
        String documentNo = ((TextView) request.findViewById(R.id.request_doc_no)).getText().toString();
        request.performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        // The picker's own result intent is handed to the lines screen, as the system would
        // deliver it.
        Shadows.shadowOf(lines).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        // 2 h 30 min is expected to be stored as QtySpent 2.5, since 30 / 60 = 0.5.
        setTime(editor.getView().findViewById(R.id.time_qty), 2, 30);
        ((EditText) editor.getView().findViewById(R.id.edit_description)).setText("Fitted two frames");
        // These tests click menu item 543 and then expect the line on the server.
        Shadows.shadowOf(lines).clickMenuItem(543);

        assertTrue(waitUntil(() -> linesOnServer(700).size() == before + 1));
        JSONObject added = linesOnServer(700).stream().filter(l -> "Fitted two frames".equals(l.optString("Description"))).findFirst().get();
        // The saved request id must lead to the request whose document number was picked.
        assertEquals(documentNo, serverRow("R_Request", added.optLong("R_Request_ID")).optString("DocumentNo"));
        assertEquals(2.5, added.optDouble("QtySpent"), 0);
        // The editor leaves the container after a successful save.
        assertTrue(waitUntil(() -> editorOf(lines) == null));
        lineRows(lines, 700);
    }

    @Test
    public void addProductLineFromScannedCodes() {
        AFTSTimeSheetLineActivity lines = openLines(700, false);
        lineRows(lines, 700);
        lines.findViewById(R.id.add_product).performClick();
        TimeSheetLineDetailFragment editor = editorOf(lines);
        // A code carrying M_Product_ID fills the product fields.
        scan(lines, editor, "{\"M_Product_ID\":601,\"Name\":\"Travel\",\"UOM\":\"EA\"}");
        assertEquals("Travel", ((TextView) editor.getView().findViewById(R.id.product_name)).getText().toString());
        // A request the device does not hold (yet) is asked of the server by its code.
        AppDatabase.getInstance().executeUpdate("DELETE FROM AFTS_Request WHERE R_Request_ID = 503");
        // REQ-1004 was just removed from the device. Its partner name can only come from the
        // server's answer.
        scan(lines, editor, "{\"DocumentNo\":\"REQ-1004\",\"SortTypes\":[]}");
        TextView partner = editor.getView().findViewById(R.id.bp_name);
        assertTrue(waitUntil(() -> "Acme BV".contentEquals(partner.getText())));
        // The request's code: the line takes the request and its partner.
        scan(lines, editor, "{\"DocumentNo\":\"REQ-1002\",\"SortTypes\":[]}");
        // The last scanned request wins: its partner replaces the one from REQ-1004.
        assertTrue(waitUntil(() -> "Bouw & Co".contentEquals(partner.getText())));
        // A quantity typed and cleared again is missing: the save is refused.
        EditText qty = editor.getView().findViewById(R.id.product_qty);
        // Typing and then clearing leaves the field empty, which must count as missing rather than
        // as 0 or 42.
        qty.setText("42");
        qty.setText("");
        // The log size before saving, so that only requests made by this save are inspected.
        int calls = server.getRequestLog().size();
        Shadows.shadowOf(lines).clickMenuItem(543);
        ShadowLooper.idleMainLooper();
        // The error is set on the label view, not on the EditText.
        assertNotNull(((TextView) editor.getView().findViewById(R.id.product_qty_label)).getError());
        assertTrue(server.getRequestLog().subList(calls, server.getRequestLog().size()).stream().noneMatch(r -> r.startsWith("POST")));
        qty.setText("42");
        Shadows.shadowOf(lines).clickMenuItem(543);

        // The line must join product 601, quantity 42, and request 501 with partner 202, which
        // come from REQ-1002, the last code scanned, and not from REQ-1004.
        assertTrue(waitUntil(() -> linesOnServer(700).stream().anyMatch(l -> l.optLong("M_Product_ID") == 601
                && l.optDouble("QtySpent") == 42 && l.optLong("R_Request_ID") == 501 && l.optLong("C_BPartner_ID") == 202)));
        assertTrue(waitUntil(() -> editorOf(lines) == null));
    }

    /** Taps the editor's scan button and scans the code with the scanner stand-in. */
    private static void scan(Activity lines, TimeSheetLineDetailFragment editor, String code) {
        // The scan button starts the scanner activity for a result.
        editor.getView().findViewById(R.id.scan_request).performClick();
        Intent scan = Shadows.shadowOf(lines).getNextStartedActivityForResult().intent;
        // Typing the code into barcode_value and tapping barcode_done makes the scanner finish
        // with that code as its result.
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan).setup().get();
        ((EditText) scanner.findViewById(R.id.barcode_value)).setText(code);
        scanner.findViewById(R.id.barcode_done).performClick();
        // The scanner's result code and intent are forwarded unchanged.
        Shadows.shadowOf(lines).receiveResult(scan, Shadows.shadowOf(scanner).getResultCode(), Shadows.shadowOf(scanner).getResultIntent());
    }

    @Test
    public void editLineSavesChangesOnline() {
        AFTSTimeSheetLineActivity lines = openLines(700, false);
        RecyclerView rows = lineRows(lines, 700);
        // The line's request 500 has no icon color, nor icon code.
        AppDatabase.getInstance().executeUpdate("UPDATE AFTS_Request SET IconColor = NULL, IconCode = NULL WHERE R_Request_ID = 500");
        // Tapping a row of a writable sheet opens the editable detail.
        lineRow(rows, 710).findViewById(R.id.row).performClick();
        TimeSheetLineDetailFragment editor = editorOf(lines);
        EditText description = editor.getView().findViewById(R.id.edit_description);
        // The editor must load the line's current description before it is changed.
        assertEquals(serverRow("AFTS_TimeSheetLine", 710).optString("Description"), description.getText().toString());
        description.setText("Replaced the pump");
        Shadows.shadowOf(lines).clickMenuItem(543);

        // Polled until the upload reaches the server.
        assertTrue(waitUntil(() -> "Replaced the pump".equals(serverRow("AFTS_TimeSheetLine", 710).optString("Description"))));
        assertTrue(waitUntil(() -> editorOf(lines) == null));
    }

    @Test
    public void readOnlySheetShowsLineWithoutEditor() {
        // A read-only sheet must open lines in the read-only detail.
        AFTSTimeSheetLineActivity lines = openLines(701, true);
        RecyclerView rows = lineRows(lines, 701);
        // The line's request 500 has no icon color, nor icon code.
        AppDatabase.getInstance().executeUpdate("UPDATE AFTS_Request SET IconColor = NULL, IconCode = NULL WHERE R_Request_ID = 500");
        lineRow(rows, 712).findViewById(R.id.row).performClick();
        // A one-element array lets the lambda hand back the fragment it found.
        Fragment[] shown = new Fragment[1];
        assertTrue(waitUntil(() -> (shown[0] = lines.getSupportFragmentManager().findFragmentById(R.id.container)) instanceof TimeSheetLineReadOnlyDetailFragment));
        EditText description = shown[0].getView().findViewById(R.id.edit_description);
        // The text is set asynchronously, so it is polled for the line's description.
        assertTrue(waitUntil(() -> "First visit".contentEquals(description.getText())));
        // Back on the list, nothing of the detail is left watching the selected line.
        lines.onBackPressed();
        // Lets the back navigation's fragment transaction run before the container is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(lines.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TimeSheetLineFragment);
        // The ViewModel is scoped to the activity, so this is the instance the detail shared. No
        // observers left means the detail stopped watching when it left.
        assertFalse(new ViewModelProvider(lines).get(TimeSheetDetailViewModel.class).getSelectedLineLiveData().hasObservers());
    }

    @Test
    public void offlineSaveKeepsLineUntilConnectedThenUploadsIt() {
        AFTSTimeSheetLineActivity lines = openLines(700, false);
        RecyclerView rows = lineRows(lines, 700);
        lineRow(rows, 710).findViewById(R.id.row).performClick();
        TimeSheetLineDetailFragment editor = editorOf(lines);
        ((EditText) editor.getView().findViewById(R.id.edit_explanation)).setText("Written offline");
        // The active network info is kept so that it can be restored. Setting it to null makes the
        // device look offline during the save.
        ConnectivityManager connectivity = lines.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        int calls = server.getRequestLog().size();
        Shadows.shadowOf(lines).clickMenuItem(543);

        // The editor still closes offline, and the change is stored on the device.
        assertTrue(waitUntil(() -> editorOf(lines) == null));
        assertEquals("Written offline", new TimeSheetLine(710L).getExplanation());
        // No POST is sent while offline.
        assertTrue(server.getRequestLog().subList(calls, server.getRequestLog().size()).stream().noneMatch(r -> r.startsWith("POST")));

        // The connection comes back, validated: the system tells the registered callbacks.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        // Capabilities with INTERNET and VALIDATED describe a usable network.
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Stored for the active network so that queries made during the callbacks see them.
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        // Every callback the app registered is called with the validated capabilities, as the
        // system would call it.
        for (ConnectivityManager.NetworkCallback callback : Shadows.shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), validated);
        }
        // The change stored offline reaches the server only after the callbacks.
        assertTrue(waitUntil(() -> "Written offline".equals(serverRow("AFTS_TimeSheetLine", 710).optString("Explanation"))));
    }

    @Test
    public void newLineWithoutRequestIsNotSaved() {
        AFTSTimeSheetLineActivity lines = openLines(700, false);
        lineRows(lines, 700);
        int calls = server.getRequestLog().size();
        lines.findViewById(R.id.add_time).performClick();
        TimeSheetLineDetailFragment editor = editorOf(lines);
        // Sets 1 h 0 min and chooses no request.
        setTime(editor.getView().findViewById(R.id.time_qty), 1, 0);
        Shadows.shadowOf(lines).clickMenuItem(543);

        // Lets the validation run on the main thread.
        ShadowLooper.idleMainLooper();
        assertNotNull(((TextView) editor.getView().findViewById(R.id.request_label)).getError());
        // The same editor stays open after the save is refused.
        assertEquals(editor, editorOf(lines));
        assertTrue(server.getRequestLog().subList(calls, server.getRequestLog().size()).stream().noneMatch(r -> r.startsWith("POST")));
    }

    @Test
    public void linesChangedOnServerMeanwhileAreFlaggedAsConflicts() {
        AFTSTimeSheetLineActivity lines = openLines(700, false);
        RecyclerView rows = lineRows(lines, 700);
        // The device's copies are older than the server's: a pending upload and a delete conflict.
        TimeSheetLine edited = new TimeSheetLine(712L);
        // An Updated value of 1 ms after the epoch makes the device copy older than the server's.
        // With the update flag set, it is a pending upload of a stale edit.
        edited.setUpdated(1L);
        edited.setDescription("Stale edit");
        edited.setIsUpdated(true);
        assertTrue(edited.update());
        TimeSheetLine deleted = new TimeSheetLine(710L);
        // 710 gets the same old timestamp but no pending change, so deleting it meets a newer
        // server copy.
        deleted.setUpdated(1L);
        assertTrue(deleted.update());
        int count = rows.getAdapter().getItemCount();

        ((SwipeRefreshLayout.OnRefreshListener) lines.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        // The refresh must flag 712 as a conflict instead of uploading it.
        assertTrue(waitUntil(() -> new TimeSheetLine(712L).isServerConflict()));
        lineRow(rows, 710).findViewById(R.id.row).performLongClick();
        clickActionItem(lines, R.id.action_delete);
        assertTrue(waitUntil(() -> new TimeSheetLine(710L).isServerConflict()));

        // The conflicting delete leaves 710 in the list.
        assertEquals(count, rows.getAdapter().getItemCount());
        // The stale description never reached the server, and 710 still exists there.
        assertFalse("Stale edit".equals(serverRow("AFTS_TimeSheetLine", 712).optString("Description")));
        assertNotNull(serverRow("AFTS_TimeSheetLine", 710));
    }

    // ------------------------------------------------------------ helpers

    /** Creates a sheet for today through the add button and the create screen; returns its id. */
    private static long createSheet(MainActivity main, TimeSheetListFragment list) {
        list.getView().findViewById(R.id.floating_action_button).performClick();
        Intent start = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        // Fails early if the add button started any other screen.
        assertEquals(CreateAFTSTimeSheetActivity.class.getName(), start.getComponent().getClassName());
        CreateAFTSTimeSheetActivity create = Robolectric.buildActivity(CreateAFTSTimeSheetActivity.class, start).setup().get();
        // Menu item 7 makes the create screen send the new sheet to the server.
        Shadows.shadowOf(create).clickMenuItem(7);
        // The screen finishes only after the server has answered, so the wait covers the
        // asynchronous request.
        assertTrue(waitUntil(create::isFinishing));
        ShadowActivity shadow = Shadows.shadowOf(create);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The default of -1 marks an answer that is missing its id.
        long id = shadow.getResultIntent().getLongExtra("time_sheet_id", -1);
        // Passes the result to the main screen as the system would, so the list gets the created
        // sheet.
        Shadows.shadowOf(main).receiveResult(start, Activity.RESULT_OK, shadow.getResultIntent());
        return id;
    }

    /** Logs in, taps the sheet in the list and starts the lines screen as the main screen asks. */
    private static AFTSTimeSheetLineActivity openLines(long sheetId, boolean readOnly) {
        MainActivity main = logInDrawerClosed();
        TimeSheetListFragment list = (TimeSheetListFragment) openDrawer(main, NavigationDrawerItem.TIME_SHEETS);
        rowWith(sheetRows(list.getView()), "TS" + sheetId).findViewById(R.id.row).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        // The default is the opposite of the expected value, so a missing extra fails the check
        // either way.
        assertEquals(readOnly, next.getBooleanExtra("readOnly", !readOnly));
        // The lines screen is built from the exact intent the main screen started.
        return Robolectric.buildActivity(AFTSTimeSheetLineActivity.class, next).setup().get();
    }

    private static RecyclerView lineRows(Activity lines, long sheetId) {
        // Waits for as many rows as the server holds lines of the sheet, so callers get a fully
        // loaded list.
        return rowsOf(lines.getWindow().getDecorView(), linesOnServer(sheetId).size());
    }

    /** The row of the item whose id the adapter gives (here a line's id). */
    static View lineRow(RecyclerView rows, long lineId) {
        // Matches by adapter item id rather than by text, so the row is found even after its text
        // changes.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (rows.getAdapter().getItemId(i) == lineId) {
                // Scrolling and idling make the RecyclerView bind that position.
                // findViewHolderForAdapterPosition returns a holder only for positions that are
                // laid out.
                rows.scrollToPosition(i);
                ShadowLooper.idleMainLooper();
                return rows.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row for line " + lineId);
    }

    /** The summary of the line's request, which its row shows. */
    static String requestOf(long lineId) {
        // Goes from the line to its R_Request_ID and then to that request's Summary. Both rows
        // must exist on the server, since serverRow returns null otherwise.
        return serverRow("R_Request", serverRow("AFTS_TimeSheetLine", lineId).optLong("R_Request_ID")).optString("Summary");
    }

    /** The line editor once it shows its line and sheet, or null when the container holds something else. */
    private static TimeSheetLineDetailFragment editorOf(Activity lines) {
        Fragment[] shown = new Fragment[1];
        // Ready means an editor fragment with a view whose time_sheet text is not empty, that is,
        // one that has loaded its sheet. The wait's result is ignored, so a screen showing
        // anything else yields null.
        waitUntil(() -> (shown[0] = ((AFTSTimeSheetLineActivity) lines).getSupportFragmentManager().findFragmentById(R.id.container))
                instanceof TimeSheetLineDetailFragment && shown[0].getView() != null
                && ((TextView) shown[0].getView().findViewById(R.id.time_sheet)).length() > 0);
        // Callers wait for a closed editor with editorOf(lines) == null, and use a non-null result
        // as the open editor.
        return shown[0] instanceof TimeSheetLineDetailFragment ? (TimeSheetLineDetailFragment) shown[0] : null;
    }

    /** Taps the time field and sets the time in the picker it opens. */
    static void setTime(View field, int hours, int minutes) {
        field.performClick();
        // The click opens a TimePickerDialog, which is taken as the latest dialog.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hours, minutes);
        // The positive button hands the time to the field's listener. Idling lets that listener
        // run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static List<JSONObject> linesOnServer(long sheetId) {
        // optLong gives 0 for a line with no sheet id, so such lines never match a real sheet.
        return server.rows("AFTS_TimeSheetLine").stream().filter(l -> l.optLong("AFTS_TimeSheet_ID") == sheetId).collect(Collectors.toList());
    }

    static JSONObject serverRow(String table, long id) {
        // The id column is the table name plus "_ID", for example AFTS_TimeSheetLine_ID. Returns
        // null when no row matches, which tests use to detect deletion.
        return server.rows(table).stream().filter(r -> r.optLong(table + "_ID") == id).findFirst().orElse(null);
    }

    /** The sheet list once it shows every sheet the server holds. */
    static RecyclerView sheetRows(View root) {
        // The count comes from the server, so sheets held only on the device would keep this wait
        // from passing.
        return rowsOf(root, server.rows("AFTS_TimeSheet").size());
    }

    /** The list once it shows the count of rows, or any rows for -1. */
    static RecyclerView rowsOf(View root, int count) {
        RecyclerView rows = root.findViewById(R.id.recycler_view);
        // Requires an adapter, the count (unless negative) and at least one laid-out child, so an
        // empty list never passes.
        assertTrue("expected " + count + " rows", waitUntil(() -> rows.getAdapter() != null
                && (count < 0 || rows.getAdapter().getItemCount() == count) && rows.getChildCount() > 0));
        return rows;
    }

    /** The row view showing the text (a document number, a request summary), once it shows. */
    static View rowWith(RecyclerView rows, String text) {
        View[] found = new View[1];
        // The one-element array carries the row found inside the lambda out to the caller.
        assertTrue("no row shows " + text, waitUntil(() -> (found[0] = findRow(rows, text)) != null));
        return found[0];
    }

    private static View findRow(RecyclerView rows, String text) {
        // Scrolls through every position in turn so that each row is bound once. Without an
        // adapter it returns null, and the caller's wait tries again.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            if (holder != null && hasText(holder.itemView, text)) return holder.itemView;
        }
        return null;
    }

    static boolean hasText(View view, String text) {
        // contentEquals compares the String with the view's CharSequence text, which need not be a
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            // Searches child views depth first, so text in nested layouts counts too.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Taps the item of the action mode's bar. */
    static void clickActionItem(Activity activity, int id) {
        View[] item = new View[1];
        // Waits because the action mode's bar is laid out asynchronously.
        assertTrue("no action item " + id, waitUntil(() -> (item[0] = menuItemView(activity.getWindow().getDecorView(), id)) != null));
        item[0].performClick();
    }

    static void dump(View v, String indent) {
        // Prints each view's class, visibility, width and text, plus item data and id for menu
        // item views.
        System.out.println("DUMP" + indent + v.getClass().getName() + " vis=" + v.getVisibility() + " w=" + v.getWidth() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v instanceof MenuView.ItemView ? " item=" + ((MenuView.ItemView) v).getItemData() + " id=" + (((MenuView.ItemView) v).getItemData() == null ? 0 : ((MenuView.ItemView) v).getItemData().getItemId()) + " want " + R.id.action_delete : ""));
        // Does not descend into RecyclerViews.
        if (v instanceof ViewGroup && !(v instanceof RecyclerView)) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    private static View menuItemView(View view, int id) {
        // Item data can be null on an item view that has no menu item bound yet, so that view is
        // passed over.
        if (view instanceof MenuView.ItemView && ((MenuView.ItemView) view).getItemData() != null
                && ((MenuView.ItemView) view).getItemData().getItemId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = menuItemView(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    static MainActivity logInDrawerClosed() {
        // commit writes synchronously, so the preference is in place before logIn starts the main
        // screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("navigation_drawer_learned", true).commit();
        return logIn();
    }

    /** Opens the drawer entry as a user who has seen the drawer before (it starts closed). */
    static Fragment openDrawer(MainActivity main, NavigationDrawerItem item) {
        // The position depends on the modules the user has, so it is computed from getModules()
        // rather than fixed.
        int position = item.getNavigationDrawerPosition(main.getModules());
        ListView drawer = main.findViewById(R.id.modules_lv);
        // getChildAt takes a child index. It matches the entry's position only while the entries
        // from the first up to it are laid out.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        Fragment[] f = new Fragment[1];
        // Done when the container holds a fragment of the same class as item.getInstance() with
        // its view created. The wait's result is ignored, so the returned value may be another
        // fragment or null.
        waitUntil(() -> (f[0] = main.getSupportFragmentManager().findFragmentById(R.id.container)) != null
                && f[0].getClass().equals(item.getInstance().getClass()) && f[0].getView() != null);
        return f[0];
    }
}
