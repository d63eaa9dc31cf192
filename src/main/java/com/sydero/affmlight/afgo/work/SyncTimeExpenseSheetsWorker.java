/*
 * Syncs time-expense sheets through MergeSyncWorker, limiting the request with a since timestamp
 * 45 days back and a page size of 20, and notifies the user after a merge. The title comes from
 * Translator and the text counts changed sheets. Tapping opens the sheet's lines when exactly one
 * changed, otherwise the time-expense entry of the main navigation drawer.
 */
package com.sydero.affmlight.afgo.work;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.sydero.affmlight.R;
import com.sydero.affmlight.afgo.TimeExpenseSheetLineActivity;
import com.sydero.affmlight.data.AdWfActivity;
import com.sydero.affmlight.model.Module;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.model.TimeExpenseSheet;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.view.activity.MainActivity;
import com.sydero.affmlight.work.MergeSyncWorker;
import com.sydero.affmlight.work.SyncResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SyncTimeExpenseSheetsWorker extends MergeSyncWorker<TimeExpenseSheet> {

    public SyncTimeExpenseSheetsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params, "/resource/affm_te/timeexpense");
        // 45 days back
        long since = System.currentTimeMillis() - 3888000000L;
        // since is sent as decimal milliseconds; 3,888,000,000 = 45 × 24 × 3,600,000, computed
        // when the worker is constructed.
        putParam("since", since + "");
        putParam("pageSize", "20");
    }

    private void showNotification(SyncResult<TimeExpenseSheet> merge,
                                  Map<String, String> translatedTexts) {
        // Null if the translation map has no entry for the key.
        String title = translatedTexts.get("AFGO_TimeExpenseSheet_ID");
        String content = getApplicationContext().getString(R.string.added_updated) + " " + merge.getChangedItems().size();

        Intent intent;
        if (merge.getChangedItems().size() == 1) {
            intent = new Intent(getApplicationContext(), TimeExpenseSheetLineActivity.class);
            // The extra carries the changed sheet's AFGO_TimeExpenseSheet_ID, unboxed into a long.
            long sheetId = merge.getChangedItems().get(0).getAFGO_TimeExpenseSheet_ID();
            intent.putExtra("TIME_EXPENSE_SHEET_ID", sheetId);
        } else {
            intent = new Intent(getApplicationContext(), MainActivity.class);
            int navPosition = NavigationDrawerItem.TIME_EXPENSE.getNavigationDrawerPosition(Module.getModules());
            intent.putExtra("selected_navigation_drawer_position_by_notification",
                    navPosition);
        }

        // Shares the notification id used by the team and workflow workers, under EXPENSE_GROUP.
        showNotification(title, content, intent, "MAIN_CHANNEL",
                AdWfActivity.NOTIFICATION_ID, "EXPENSE_GROUP");
    }

    @Override
    protected void onMerged(SyncResult<TimeExpenseSheet> result) {
        Translator.getInstance().getTranslation(t -> showNotification(result, t),
                new String[]{"AFGO_TimeExpenseSheet_ID"});
    }

    @Override
    protected List<TimeExpenseSheet> parseItems(JSONArray array) throws JSONException {
        return TimeExpenseSheet.fromJSonOrderedList(array);
    }

    @Override
    protected List<TimeExpenseSheet> getLocalItems() {
        return TimeExpenseSheet.get(new ArrayList<>());
    }
}
