/*
 * Represents the event audit rows of a workflow process, used as chat entries. The static get
 * loads them for one process in creation order, and the ChatItem methods choose a bubble
 * background and build the displayed text.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.R;
import com.sydero.affmlight.data.AdWfEventAudit;
import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.view.activity.BaseActivity;

import java.util.List;

import org.json.JSONObject;

public class WF_EventAudit extends AdWfEventAudit implements ChatItem {


    public WF_EventAudit(Cursor c) {
        super(c);
    }

    public WF_EventAudit(JSONObject data) {
        super(data);
    }


    public static List<WF_EventAudit> get(List<WF_EventAudit> eventAudits, long AD_WF_Process_ID) {
        // Orders by Created ascending, so items come out oldest first.
        String sql = "SELECT " + Model.getColumnsSql(COLUMNS) + " FROM AD_WF_EventAudit WHERE AD_WF_Process_ID = ? ORDER BY Created ASC";
        return getAll(AppDatabase.getInstance().query(sql, AD_WF_Process_ID), eventAudits);
    }

    private static List<WF_EventAudit> getAll(Cursor cursor, List<WF_EventAudit> eventAudits) {
        eventAudits.clear();
        if (cursor.moveToFirst()) {
            do {
                eventAudits.add(new WF_EventAudit(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return eventAudits;
    }


    @Override
    public int getBackgroundResourceId(BaseActivity context) {
        SydeRoAppUser user = SessionManager.getCurrentUser(context);
        // An event whose username equals the current user's gets the incoming bubble. All other
        // events get the outgoing one, as does every event when no user is logged in.
        if (user != null && user.getUserName().equals(getUsername())) {
            return R.drawable.speech_bubble_incomming_dark_lagoon;
        } else {
            return R.drawable.speech_bubble_outgoing_bright_lagoon;
        }
    }

    @Override
    public String getComment() {
        String text = getString("TextMsg");
        // Returns the node name, plus ": " and the message when TextMsg is set. For example,
        // "Approve" with "Done" gives "Approve: Done", and without a message just "Approve".
        return get("Nodename") + (text != null ? ": " + text : "");
    }
}
