/*
 * Represents a workflow activity with its event audits and its linked external attachments. Built
 * from JSON, it reads the audits from eventAudits.result and stores at once any attachment not yet
 * known, but the audits are written only when insert runs. Built from an ID or cursor, it loads
 * the audits from the database by workflow process ID. Static queries select activities by
 * download flags or by the Accept column, and getChatItems exposes the audits as chat items.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.AdWfActivity;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.work.Syncable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WF_Activity extends AdWfActivity implements Syncable {
    private List<WF_EventAudit> eventAudits;
    /**
     * Table ID under which attachments are linked to activities.
     */
    public static final long TABLE_ID = 644;

    public WF_Activity(long AD_WF_Activity_ID) {
        super(AD_WF_Activity_ID);
        loadEventAudits();
    }

    public WF_Activity(Cursor c) {
        super(c);
        loadEventAudits();
    }

    /**
     * Throws JSONException if eventAudits or its result array is missing. Attachments are
     * optional.
     */
    public WF_Activity(JSONObject data) throws JSONException {
        super(data);

        JSONArray arrEventAudits = data.getJSONObject("eventAudits").getJSONArray("result");
        eventAudits = new ArrayList<>();

        for (int i = 0; i < arrEventAudits.length(); i++) {
            eventAudits.add(new WF_EventAudit(arrEventAudits.getJSONObject(i)));
        }

        JSONObject jsonObject = data.optJSONObject("attachments");
        if (jsonObject != null) {
            JSONArray attachments = jsonObject.getJSONArray("result");
            for (int i = 0; i < attachments.length(); i++) {
                AttachmentExternal external = new AttachmentExternal(attachments.getJSONObject(i));
                // Attachments already stored under the same external ID are skipped, so a repeated
                // payload does not duplicate them. A failed insert aborts construction with an
                // unchecked exception.
                if (AttachmentExternal.getFromAttachmentExternal_ID(external.getEXTA_AttachmentExternal_ID()) == null) {
                    external.setAD_Table_ID(TABLE_ID);
                    external.setRecord_ID(getId());
                    if (!external.insert()) {
                        throw new RuntimeException("Could not create attachment: " + external);
                    }
                }
            }
        }

        // Marks the newly loaded activity as not locally changed, which isUpdated then reports.
        setIsUpdated(false);
    }

    public static List<WF_Activity> fromJsonToOrderedList(JSONArray wfActivitiesJsonArray) throws JSONException {
        List<WF_Activity> wfActivities = new ArrayList<>();

        for (int i = 0; i < wfActivitiesJsonArray.length(); i++) {
            wfActivities.add(new WF_Activity(wfActivitiesJsonArray.getJSONObject(i)));
        }

        // Sorts by the class's natural ordering instead of keeping the array order.
        Collections.sort(wfActivities);
        return wfActivities;
    }

    /**
     * Returns all activities, newest first by descending AD_WF_Activity_ID.
     */
    public static List<WF_Activity> get() {
        return get(new ArrayList<WF_Activity>());
    }

    public static List<WF_Activity> get(List<WF_Activity> wfActivities) {
        String sql = "SELECT " + Model.getColumnsSql(COLUMNS) + " FROM AD_WF_Activity " +
                " ORDER BY AD_WF_Activity_ID DESC";
        return getAll(AppDatabase.getInstance().query(sql), wfActivities);
    }

    private static List<WF_Activity> getAll(Cursor cursor, List<WF_Activity> wfActivities) {
        wfActivities.clear();
        if (cursor.moveToFirst()) {
            do {
                wfActivities.add(new WF_Activity(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return wfActivities;
    }

    public static List<WF_Activity> getToDownloadAttachmentList() {
        // A NULL flag counts as not downloaded, the same as 0.
        String sql = "SELECT " + Model.getColumnsSql(COLUMNS) + " FROM AD_WF_Activity " +
                " WHERE IsAttachmentListDownloaded IS NULL OR IsAttachmentListDownloaded = 0";
        return getAll(AppDatabase.getInstance().query(sql), new ArrayList<WF_Activity>());
    }

    public static List<WF_Activity> getToDownloadPdf() {
        String sql = "SELECT " + Model.getColumnsSql(COLUMNS) + " FROM AD_WF_Activity " +
                " WHERE IsPdfDownloaded IS NULL OR IsPdfDownloaded = 0 ORDER BY AD_WF_Activity_ID DESC";
        return getAll(AppDatabase.getInstance().query(sql), new ArrayList<WF_Activity>());
    }

    public static List<WF_Activity> getToUpdate() {
        // Selects activities whose Accept column has been set, newest first.
        String sql = "SELECT " + Model.getColumnsSql(COLUMNS) + " FROM AD_WF_Activity " +
                " WHERE Accept IS NOT NULL ORDER BY AD_WF_Activity_ID DESC";
        return getAll(AppDatabase.getInstance().query(sql), new ArrayList<WF_Activity>());
    }

    private void loadEventAudits() {
        eventAudits = new ArrayList<>();
        // Audits are loaded by the process ID, not the activity ID, in the creation order that
        // WF_EventAudit.get uses.
        WF_EventAudit.get(eventAudits, getAD_WF_Process_ID());
    }

    @Override
    public boolean delete() {
        // Attachments are removed only after the activity row has been deleted.
        if (super.delete()) {
            AttachmentExternal.deleteAll(TABLE_ID, getId());
            return true;
        }
        return false;
    }

    public long[] getAttachmentIds() {
        return AttachmentExternal.getIds(TABLE_ID, getId());
    }

    public List<AttachmentExternal> getAttachments() {
        return AttachmentExternal.get(new ArrayList<AttachmentExternal>(), TABLE_ID, getId());
    }

    public List<ChatItem> getChatItems() {
        // Copies the audits into a new list, so changes to the returned list don't affect the
        // activity.
        List<ChatItem> chatItems = new LinkedList<>();
        chatItems.addAll(eventAudits);
        return chatItems;
    }

    @Override
    public boolean insert() {
        if (super.insert()) {
            for (WF_EventAudit eventAudit : eventAudits) {
                // Stops at the first failed audit and returns false. Audits inserted before it
                // stay stored.
                if (!eventAudit.insert()) return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isNew() {
        return false;
    }

    /**
     * The conflict state is fixed at false, and setServerConflict refuses any change.
     */
    public Boolean isServerConflict() {
        return false;
    }

    @Override
    public boolean isUpdated() {
        return isIsUpdated();
    }

    @Override
    public void setServerConflict(boolean isConflict) {
        throw new UnsupportedOperationException();
    }
}
