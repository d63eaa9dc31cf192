/*
 * Syncs workflow activities through MergeSyncWorker and shows a notification after each reported
 * merge. Its title is the translation of AD_Workflow_ID from Translator and its text the number of
 * changed activities. Tapping opens the workflow detail of the single changed activity or, for any
 * other count, the workflow entry of the main navigation drawer.
 */
package com.sydero.affmlight.afgo.work;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.sydero.affmlight.R;
import com.sydero.affmlight.data.AdWfActivity;
import com.sydero.affmlight.model.Module;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.model.WF_Activity;
import com.sydero.affmlight.view.activity.MainActivity;
import com.sydero.affmlight.view.activity.WorkflowDetailActivity;
import com.sydero.affmlight.work.MergeSyncWorker;
import com.sydero.affmlight.work.SyncResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SyncWorkFlowsWorker extends MergeSyncWorker<WF_Activity> {


    public SyncWorkFlowsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params, "/resource/affm_wf/workflow");
    }

    private void showNotification(SyncResult<WF_Activity> merge, Map<String, String> translatedTexts) {
        String title = translatedTexts.get("AD_Workflow_ID");
        String content = getApplicationContext().getString(R.string.added_updated) + " " + merge.getChangedItems().size();

        Intent intent;
        // Example: two changed activities give the count 2 and route to MainActivity.
        if (merge.getChangedItems().size() == 1) {
            intent = new Intent(getApplicationContext(), WorkflowDetailActivity.class);
            // longValue stores the extra as a long, so a reader of WF_ACTIVITY_ID must request it
            // as a long.
            intent.putExtra("WF_ACTIVITY_ID", merge.getChangedItems().get(0).getId().longValue());
        } else {
            intent = new Intent(getApplicationContext(), MainActivity.class);
            int navPosition = NavigationDrawerItem.WORK_FLOWS.getNavigationDrawerPosition(Module.getModules());
            intent.putExtra("selected_navigation_drawer_position_by_notification",
                    navPosition);
        }

        showNotification(title, content, intent, "MAIN_CHANNEL",
                AdWfActivity.NOTIFICATION_ID, "WORKFLOW_GROUP");
    }

    @Override
    protected void onMerged(SyncResult<WF_Activity> result) {
        // The notification is built only inside the translation callback, once the title text is
        // available.
        Translator.getInstance().getTranslation(t -> showNotification(result, t),
                new String[]{"AD_Workflow_ID"});
    }

    @Override
    protected List<WF_Activity> parseItems(JSONArray array) throws JSONException {
        return WF_Activity.fromJsonToOrderedList(array);
    }

    @Override
    protected List<WF_Activity> getLocalItems() {
        return WF_Activity.get(new ArrayList<>());
    }
}
