/*
 * Syncs team-member records through MergeSyncWorker and, once a merge is reported, shows a
 * notification about it. The notification title is fetched from Translator and the text counts the
 * changed members. Tapping it opens the single changed member's allocation screen or, for several,
 * the team member entry of the main navigation drawer.
 */
package com.sydero.affmlight.afgo.work;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.sydero.affmlight.R;
import com.sydero.affmlight.data.AdWfActivity;
import com.sydero.affmlight.model.Module;
import com.sydero.affmlight.model.MyTeamMember;
import com.sydero.affmlight.model.NavigationDrawerItem;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.view.activity.AllocationLevelActivity;
import com.sydero.affmlight.view.activity.MainActivity;
import com.sydero.affmlight.work.MergeSyncWorker;
import com.sydero.affmlight.work.SyncResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("unused")
public class SyncMyTeamMembershipsWorker extends MergeSyncWorker<MyTeamMember> {

    public SyncMyTeamMembershipsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params, "/resource/affm_tm/myteammember");
    }

    /**
     * Called from the Translator callback, so the title is whatever translation came back for
     * AFGO_TeamMember_ID, or null if the map lacks that key.
     */
    private void showNotification(SyncResult<MyTeamMember> merge, Map<String,String> translatedTexts) {
        String title = translatedTexts.get("AFGO_TeamMember_ID");
        String content = getApplicationContext().getString(R.string.added_updated) + " " +
                merge.getChangedItems().size();

        Intent intent;
        // Exactly one changed member deep-links to it by id; zero or more than one fall back to
        // the main screen. Example: 3 changed items give the text with count 3 and open
        // MainActivity.
        if (merge.getChangedItems().size() == 1) {
            intent = new Intent(getApplicationContext(), AllocationLevelActivity.class);
            intent.putExtra("afgo_team_member_id", merge.getChangedItems().get(0).getId());
        } else {
            intent = new Intent(getApplicationContext(), MainActivity.class);
            int navPosition = NavigationDrawerItem.TEAM_MEMBER.getNavigationDrawerPosition(Module.getModules());
            intent.putExtra("selected_navigation_drawer_position_by_notification",
                    navPosition);
        }

        // Uses the same notification id as the sheet and workflow workers, grouped under
        // TEAM_GROUP.
        showNotification(title, content, intent, "MAIN_CHANNEL",
                AdWfActivity.NOTIFICATION_ID, "TEAM_GROUP");
    }

    @Override
    protected void onMerged(SyncResult<MyTeamMember> result) {
        Translator.getInstance().getTranslation(t -> showNotification(result, t),
                new String[]{"AFGO_TeamMember_ID"});
    }

    @Override
    protected List<MyTeamMember> parseItems(JSONArray array) throws JSONException {
        return MyTeamMember.fromJsonToOrderedList(array);
    }

    @Override
    protected List<MyTeamMember> getLocalItems() {
        return MyTeamMember.get(new ArrayList<>());
    }
}
