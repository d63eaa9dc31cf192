/*
 * Presents a team member of an allocation level through the IUser interface, reading name, email,
 * phone and profile picture from a TeamMemberUser built from AD_User_ID. The JSON constructor
 * keeps the parsed user in a field, so insert can store that user and its attachments before the
 * member row; the id and cursor constructors leave that field unset. Every other user access goes
 * through getUser, which creates a new TeamMemberUser on each call, so a change to user fields
 * must be saved on that same instance straight away.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.TeamMemberRecord;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamMember extends TeamMemberRecord implements IUser {

    private TeamMemberUser teamMemberUser;

    public TeamMember(long ID) {
        super(ID);
    }

    /**
     * The nested "user" object is required, and a missing one throws JSONException. AD_User_ID is
     * copied from it so that later getUser calls find the same user.
     */
    TeamMember(long AFGO_AllocationLevel_ID, JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        setAllocationLevel_ID(AFGO_AllocationLevel_ID);
        teamMemberUser = new TeamMemberUser(jsonObject.getJSONObject("user"));
        setAD_User_ID(teamMemberUser.getAD_User_ID());
    }

    public TeamMember(Cursor cursor) {
        super(cursor);
    }


    public static List<TeamMember> getByAllocation_ID(long allocationLevelID) {
        String columns   = Model.getColumnsSql(TeamMemberRecord.COLUMNS);
        // Rows come back ordered by the first column listed in TeamMemberRecord.COLUMNS.
        String query     = "SELECT " + columns + " FROM AFGO_TeamMember WHERE AllocationLevel_ID = ? ORDER BY " + TeamMemberRecord.COLUMNS[0];
        Cursor cursor    = AppDatabase.getInstance().query(query, allocationLevelID);

        List<TeamMember> teamMembers = new ArrayList<>();

        return getAll(cursor, teamMembers);
    }

    private static List<TeamMember> getAll(Cursor cursor, List<TeamMember> teamMembers) {
        teamMembers.clear();

        if (cursor.moveToFirst()) {

            do {
                teamMembers.add(new TeamMember(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return teamMembers;
    }

    @Override
    public Long getAD_Table_ID() {
        // Reports TeamMemberUser's table id rather than one of its own, which pairs with
        // getRecord_ID returning the user's id.
        return TeamMemberUser.AD_Table_ID;
    }

    @Override
    public AttachmentExternal getAttachment() {
        return getProfilePicture();
    }

    @Override
    public Long getC_BPartner_ID() { return null; }

    @Override
    public String getEmail() {
        return getUser().getEmail();
    }

    @Override
    public BPartnerLocation getLocation() {
        return null;
    }

    @Override
    public String getName() {
        return getUser().getName();
    }

    @Override
    public String getName2() {
        // The member type fills the second name line.
        return getTeamMemberType();
    }

    @Override
    public String getPhone() {
        return getUser().getPhone();
    }

    @Override
    public AttachmentExternal getProfilePicture() {
        return getUser().getProfilePicture();
    }

    @Override
    public Long getRecord_ID() {
        return getUser().getId();
    }

    public TeamMemberUser getUser() {
        return new TeamMemberUser(getAD_User_ID());
    }

    @Override
    public boolean hasAttachment() {
        return hasProfilePicture();
    }

    @Override
    public boolean hasProfilePicture() {
        // getUser is called twice here, building two user objects; a null, zero or negative
        // picture id counts as no picture.
        return getUser().getProfilePicture_ID() != null && getUser().getProfilePicture_ID() > 0;
    }

    @Override
    public boolean insert() {
        // Only members built from JSON have teamMemberUser set, so only they can be inserted. The
        // member row is written only when the user insert succeeds.
        return teamMemberUser.insert() && super.insert();
    }

    @Override
    public boolean isNetworkAvailable(BaseActivity baseActivity) {
        return false;
    }

    @Override
    public boolean isUpdateAvailable() {
        return false;
    }

    @Override
    public void setAttachment_ID(Long ID) {
        // The attachment id becomes the user's profile picture id, the same as in
        // setProfilePicture_ID.
        TeamMemberUser user = getUser();
        user.setProfilePicture_ID(ID);
        user.update();
    }

    @Override
    public void setProfilePicture_ID(Long profilePictureID) {
        // getUser() builds a fresh user each time, so the change is stored on it at once.
        TeamMemberUser user = getUser();
        user.setProfilePicture_ID(profilePictureID);
        user.update();
    }

    @Override
    public boolean update() {
        // The user is saved only after the member row updates successfully.
        return super.update() && getUser().update();
    }
}
