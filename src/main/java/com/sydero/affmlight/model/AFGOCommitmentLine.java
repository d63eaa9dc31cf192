/*
 * A single commitment line with query helpers over AFGO_CommitmentLine, display text built from
 * its names, and a number for how deep its allocation reaches. Sync state is fixed as not new, not
 * updated and not conflicted, and setServerConflict throws. Program lookups load the parent
 * AFGOCommitment, together with its lines, from the database on each call.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.CommitmentLineRecord;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.work.Syncable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AFGOCommitmentLine extends CommitmentLineRecord implements Syncable {

    public AFGOCommitmentLine() {
    }

    public AFGOCommitmentLine(long id) {
        super(id);
    }

    public AFGOCommitmentLine(Cursor cursor) {
        super(cursor);
    }

    public AFGOCommitmentLine(JSONObject jsonObject) {
        super(jsonObject);
    }

    public AFGOCommitmentLine(JSONObject jsonObject, long afgoCommitmentId) {
        super(jsonObject);
    }

    @Override
    public boolean isNew() {
        return false;
    }

    @Override
    public void setServerConflict(boolean serverConflict) {
        throw new UnsupportedOperationException();
    }

    public Boolean isServerConflict() {
        return false;
    }

    @Override
    public boolean isUpdated() {
        return false;
    }

    public static List<AFGOCommitmentLine> get(ArrayList<AFGOCommitmentLine> afgoCommitmentLines) {
        final String query = "SELECT " + Model.getColumnsSql(CommitmentLineRecord.COLUMNS) + " FROM AFGO_CommitmentLine";
        return getAll(AppDatabase.getInstance().query(query), afgoCommitmentLines);
    }

    /**
     * Filter and orderBy are pasted into the SQL text as given, so they must carry their own WHERE
     * or ORDER BY words, and values go through binds; null becomes empty. Example: ("WHERE
     * AFGO_Commitment_ID = ?", null, 7) selects the lines of commitment 7.
     */
    public static List<AFGOCommitmentLine> get(ArrayList<AFGOCommitmentLine> afgoCommitmentLines, String filter, String orderBy, Object... binds) {
        filter = filter == null ? "" : filter;
        orderBy = orderBy == null ? "" : orderBy;
        final String query = "SELECT " + Model.getColumnsSql(CommitmentLineRecord.COLUMNS) + " FROM AFGO_CommitmentLine " + filter + " " + orderBy;
        return getAll(AppDatabase.getInstance().query(query, binds), afgoCommitmentLines);
    }

    /**
     * Every line, with no filter or ordering.
     */
    public static List<AFGOCommitmentLine> getAll() {
        return get(new ArrayList<AFGOCommitmentLine>(), null, null);
    }

    /**
     * Clears the caller's list first; an empty cursor yields an empty list.
     */
    private static List<AFGOCommitmentLine> getAll(Cursor cursor, ArrayList<AFGOCommitmentLine> afgoCommitmentLines) {
        afgoCommitmentLines.clear();

        if (cursor.moveToFirst()) {
            do {
                afgoCommitmentLines.add(new AFGOCommitmentLine(cursor));
            } while (cursor.moveToNext());
        }

        return afgoCommitmentLines;
    }

    /**
     * Returns the product description.
     */
    public String getSummary() {
        return getM_ProductDescription();
    }
    @Override
    public Long getUpdated() {
        return null;
    }


    /**
     * Joins the names with " - ", stopping at the first null. Example: cluster "A", project "B"
     * and a null phase give "A - B"; a null cluster gives "".
     */
    public String getCommitmentSummary() {
        final String projectClusterName = getProjectClusterName();
        String commitmentSummary = "";
        if (projectClusterName != null) {
            commitmentSummary = projectClusterName;
            final String projectName = getProjectName();
            if (projectName != null) {
                commitmentSummary += " - " + projectName;
                final String phaseName = getPhaseName();
                if (phaseName != null) {
                    commitmentSummary += " - " + phaseName;
                    final String activityName = getActivityName();
                    if (activityName != null) {
                        commitmentSummary += " - " + activityName;
                    }
                }
            }
        }
        return commitmentSummary;
    }

    /**
     * Checks the deepest ID first: a non-zero activity gives 5, whatever else is set, then phase
     * 4, project 3, cluster 2, and 1 when all are zero.
     */
    public int getAllocationLevel() {
        if (getAFGO_Activity_ID() != 0) {
            return 5;
        }

        if (getAFGO_Phase_ID() != 0) {
            return 4;
        }

        if (getAFGO_Project_ID() != 0) {
            return 3;
        }

        if (getAFGO_ProjectCluster_ID() != 0) {
            return 2;
        }

        return 1;
    }

    /**
     * A missing parent record gives null instead of an exception.
     */
    public String getProgramName() {
        try {
            return new AFGOCommitment(getAFGO_Commitment_ID()).getProgramName();
        } catch (Model.RecordNotFoundException e) {
            return null;
        }
    }

    /**
     * Unlike getProgramName, a missing parent lets RecordNotFoundException propagate.
     */
    public Long getProgramId() {
        return new AFGOCommitment(getAFGO_Commitment_ID()).getAFGO_Program_ID();
    }
}
