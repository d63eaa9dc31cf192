/*
 * Holds a team member's user record together with its external attachments. The JSON constructor
 * parses the nested attachments.result array, replaces each entry with the locally stored
 * attachment when one shares its external id, gives each a new random id, and points the profile
 * picture at the ProfilePicture entry. insert then stores those attachments before the user row.
 * Otherwise the attachments are loaded on first request by this table id and the user id.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.TeamMemberUserRecord;
import com.sydero.affmlight.framework.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamMemberUser extends TeamMemberUserRecord {

    public static final long AD_Table_ID = 114L;

    private List<AttachmentExternal> attachments;

    public TeamMemberUser(long ID) {
        super(ID);
    }

    public TeamMemberUser(Cursor cursor) {
        super(cursor);
    }

    public TeamMemberUser(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        JSONArray jsonArray = jsonObject.getJSONObject("attachments").getJSONArray("result");

        attachments = new ArrayList<>();

        // Even a reused local attachment gets a fresh random id, and the profile picture id is
        // read after that step, so it matches the id that insert stores. When several entries have
        // the ProfilePicture category, the last one wins.
        for(int i=0, size=jsonArray.length(); i<size; i++) {
            AttachmentExternal attachment = new AttachmentExternal(jsonArray.getJSONObject(i));
            AttachmentExternal local = AttachmentExternal.getFromAttachmentExternal_ID(attachment.getEXTA_AttachmentExternal_ID());

            if(local != null) {
                attachment = local;
            }

            attachment.setId(Model.getRandomLong());

            if("ProfilePicture".equals(attachment.getCategory())) {
                setProfilePicture_ID(attachment.getId());
            }

            attachments.add(attachment);
        }
    }

    public List<AttachmentExternal> getAttachments() {
        // The first call queries by this table id and the user id, and the list is cached for
        // later calls.
        if(attachments == null) {
            attachments = AttachmentExternal.get(new ArrayList<AttachmentExternal>(), AD_Table_ID, getAD_User_ID());
        }

        return attachments;
    }

    public AttachmentExternal getProfilePicture() {
        // A user without a picture id gets null and no lookup is made.
        if(getProfilePicture_ID() == null) {
            return null;
        }

        return AttachmentExternal.get(getProfilePicture_ID());
    }

    @Override
    public boolean insert() {
        // attachments must already be filled by the JSON constructor or getAttachments. The user
        // row is written only when insertAll reports success.
        return Model.insertAll(attachments) && super.insert();
    }
}
