/*
 * Builds allocation levels from server JSON, together with their attachments and team members, and
 * insert writes all three. The level's id is derived from the owning table and record ids, and
 * team members are linked to the level through that id. A logo is picked by attachment category
 * during parsing, stored as Logo_ID, and later resolved lazily from the database. Date helpers
 * format the start and end timestamps for display.
 */
package com.sydero.affmlight.model;

import android.content.Context;
import android.database.Cursor;

import com.sydero.affmlight.R;
import com.sydero.affmlight.data.AllocationLevelRecord;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for AFTS Allocation Level
 */
public class AllocationLevel extends AllocationLevelRecord implements POWithAttachment {

    /**
     * Shared by all instances and created on first use by getDateString, using the locale current
     * at that moment.
     */
    private static DateFormat sdf;
    /**
     * Filled only by the JSON constructor and used by insert; reads go to the database through
     * getAttachments instead.
     */
    private List<AttachmentExternal> attachments;
    private List<TeamMember> teamMembers;
    private AttachmentExternal logo;

    public AllocationLevel(long allocationLevel_ID) {
        super(allocationLevel_ID);
    }

    public AllocationLevel(Cursor cursor) {
        super(cursor);
    }

    public AllocationLevel(JSONObject json) throws JSONException {
        super(json);
        // Packs the table id into the high 32 bits and the record id into the low bits: table 5
        // with record 7 gives 5 × 2^32 + 7 = 21474836487. It must be set before team members are
        // built, because they take this id.
        setAllocationLevel_ID(getAD_Table_ID() << 32 | getRecord_ID());
        // Both attachments.result and teamMembers.result are required; a missing one throws
        // JSONException.
        JSONArray attachments = json.getJSONObject("attachments").getJSONArray("result");
        this.attachments = new ArrayList<>();
        this.teamMembers = new ArrayList<>();
        for (int i = 0; i < attachments.length(); i++) {
            AttachmentExternal att = new AttachmentExternal(attachments.getJSONObject(i));
            // An attachment already stored locally is reused as is; a new one is bound to this
            // level's table and record.
            AttachmentExternal existingAtt = AttachmentExternal.getFromAttachmentExternal_ID(att.getEXTA_AttachmentExternal_ID());
            if(existingAtt != null)
                att = existingAtt;
            else {
                att.setAD_Table_ID(getAD_Table_ID());
                att.setRecord_ID(getRecord_ID());
            }
            // Every attachment, reused or new, gets a new id from getRandomLong, and the logo id
            // recorded below is that new id.
            att.setId(getRandomLong());
            this.attachments.add(att);
            // An attachment in the Logo category becomes the logo; if several have that category,
            // the last one wins.
            if ("Logo".equals(att.getCategory())) {
                this.logo = att;
                setLogo_ID(att.getId());
            }
        }
        JSONArray teamMembers = json.getJSONObject("teamMembers").getJSONArray("result");
        for (int i = 0; i < teamMembers.length(); i++) {
            this.teamMembers.add(new TeamMember(getAllocationLevel_ID(), teamMembers.getJSONObject(i)));
        }
    }

    public static List<AllocationLevel> get(List<AllocationLevel> allocationLevels) {
        String[] columns = AllocationLevelRecord.COLUMNS;
        // Orders by the first column in the record's column list, descending.
        String sql = "SELECT " + getColumnsSql(columns) + " FROM AllocationLevel ORDER BY " + columns[0] + " DESC";
        return getAll(AppDatabase.getInstance().query(sql), allocationLevels);
    }

    private static List<AllocationLevel> getAll(Cursor cur, List<AllocationLevel> allocationLevels) {
        allocationLevels.clear();
        if (cur.moveToFirst()) {
            do {
                allocationLevels.add(new AllocationLevel(cur));
            } while (cur.moveToNext());
        }
        // The cursor is closed whether or not it had rows.
        cur.close();
        return allocationLevels;
    }

    /**
     * Queries the database on every call rather than returning the parsed list.
     */
    public List<AttachmentExternal> getAttachments() {
        return AttachmentExternal.get(new ArrayList<AttachmentExternal>(),
                getAD_Table_ID(),
                getRecord_ID());
    }

    /**
     * Treats the given attachment as the logo and saves the record straight away.
     */
    @Override
    public void setAttachment_ID(Long attId) {
        setLogo_ID(attId);
        this.update();
    }

    @Override
    public AttachmentExternal getAttachment() {
        return getLogoAttachment();
    }

    public long[] getAttachmentIds(String category) {
        List<AttachmentExternal> attachments =  getAttachments();
        List<Long> list = new ArrayList<>();
        for (AttachmentExternal attachment : attachments) {
            // Only exact category matches count, and a null category argument throws
            // NullPointerException.
            if(category.equals(attachment.getCategory())) {
                list.add(attachment.getId());
            }
        }
        long[] result = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    public String getDateEnd() {
        return getDateFormat(getEndDate());
    }

    /**
     * Uses the default locale's long date style.
     */
    public String getDateFormat(long date) {
        Timestamp ts = new Timestamp(date);
        return DateFormat.getDateInstance(DateFormat.LONG).format(ts);
    }

    public String getDateStart() {
        return getDateFormat(getStartDate());
    }

    public String getDateString(Context context) {
        if(sdf == null)
            sdf = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
        // The dateString resource receives the start date and then the end date, each in medium
        // style.
        return String.format(context.getResources().getText(R.string.dateString).toString(), sdf.format(new Date(this.getStartDate())),sdf.format(new Date(this.getEndDate())));
    }

    public AttachmentExternal getLogoAttachment() {
        // Loads the logo once. If Logo_ID points to an attachment that is no longer stored, the id
        // is cleared and the record saved, so later calls return null without a lookup.
        if(this.logo == null) {
            if(getLogo_ID() == null)
                return null;
            this.logo = AttachmentExternal.get(getLogo_ID());
            if(logo == null) {
                setLogo_ID(null);
                update();
            }
        }
        return logo;
    }

    public String getWeekEnd() {
        return getWeekNumber(getEndDate());
    }

    public String getWeekStart() {
        return getWeekNumber(getStartDate());
    }

    public String getWeekNumber(Long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        // Returns "week, year" from a Calendar in the default locale. The year is the calendar
        // year, so a late-December day that falls in week 1 pairs week 1 with that December's
        // year.
        return String.valueOf(cal.get(Calendar.WEEK_OF_YEAR))+", "+String.valueOf(cal.get(Calendar.YEAR));
    }

    /**
     * Returns the newest timestamp among the record and its attachments: own 100 with attachments
     * at 150 and null gives 150.
     */
    @Override
    public Long getUpdated() {
        Long updated = super.getUpdated();
        for (AttachmentExternal attachment : getAttachments()) {
            if(attachment.getUpdated() != null && updated.compareTo(attachment.getUpdated()) < 0)
                updated = attachment.getUpdated();
        }
        return updated;
    }

    @Override
    public boolean hasAttachment() {
        // Only a positive Logo_ID counts; null or 0 means there is no logo.
        return getLogo_ID() != null && getLogo_ID() > 0;
    }

    @Override
    public boolean insert() {
        // Inserts the attachments, then the level, then the team members, and the first failure
        // stops the chain and returns false. It relies on the lists that the JSON constructor
        // sets.
        if(Model.insertAll(attachments))
            if(super.insert())
                if(Model.insertAll(teamMembers)) {
                    return true;
                }
        return false;
    }
}
