/*
 * A commitment record that owns a list of commitment lines. The lines are loaded from
 * AFGO_CommitmentLine by commitment ID when the commitment is built from an id or a cursor, or
 * parsed from a "lines" JSON array. updateValues merges fresh JSON into the header and lines,
 * updating matches by line ID, inserting unknown lines and deleting local lines the JSON no longer
 * holds. insert, update and delete carry on to every line, and static helpers build lists from the
 * database or JSON and sort them by program name.
 */
package com.sydero.affmlight.model;

import android.content.Context;
import android.database.Cursor;

import com.sydero.affmlight.data.CommitmentRecord;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.work.Syncable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AFGOCommitment extends CommitmentRecord implements Syncable{

    private final static String TAG = AFGOCommitment.class.getSimpleName();

    /**
     * Set by every constructor, so it is never null; getLines hands out this same list, so changes
     * to it affect later insert, update and delete calls.
     */
    private final List<AFGOCommitmentLine> lines;

    /**
     * Orders commitments by program name with String.compareTo, placing one whose program name is
     * null ahead of one that has a name.
     */
    private static class SortByProgram implements Comparator<AFGOCommitment> {
        @Override
        public int compare(AFGOCommitment a, AFGOCommitment b) {
            if (a.getProgramName() == null) {
                return -1;
            }

            if (b.getProgramName() == null) {
                return 1;
            }

            if (a.getProgramName().equals(b.getProgramName())) {
                return 0;
            }

            return a.getProgramName().compareTo(b.getProgramName());
        }
    }

    /**
     * Starts with an empty line list, to be filled before insert.
     */
    public AFGOCommitment() {
        this.lines = new ArrayList<>();
    }

    /**
     * Loads the header by id through the superclass, then selects the lines carrying that same
     * commitment ID, with no ordering.
     */
    public AFGOCommitment(long id) {
        super(id);
        this.lines = AFGOCommitmentLine.get(new ArrayList<AFGOCommitmentLine>(), "WHERE AFGO_Commitment_ID = ?", null, id);
    }

    /**
     * The line query reads the commitment ID from fields set by super(cursor), so that call must
     * come first.
     */
    public AFGOCommitment(Cursor cursor) {
        super(cursor);
        this.lines = AFGOCommitmentLine.get(new ArrayList<AFGOCommitmentLine>(), "WHERE AFGO_Commitment_ID = ?", null, getAFGO_Commitment_ID());
    }

    /**
     * getJSONArray throws when "lines" is absent, so the JSON must carry a lines array, even an
     * empty one.
     */
    public AFGOCommitment (JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        final JSONArray jsonArray = jsonObject.getJSONArray("lines");
        lines = new ArrayList<>();

        for (int i=0;i<jsonArray.length();i++){
            lines.add(new AFGOCommitmentLine(jsonArray.getJSONObject(i)));
        }
    }

    @Override
    public void updateValues(JSONObject jsonObject) {
        // Header fields are refreshed before the lines are merged.
        super.init(jsonObject);

        try {
            final JSONArray jsonArray = jsonObject.getJSONArray("lines");
            for (int i=0;i< jsonArray.length();i++) {

                boolean exist = false;
                for (AFGOCommitmentLine line : lines) {
                    if (line.getAFGO_CommitmentLine_ID().equals(jsonArray.getJSONObject(i).getLong("AFGO_CommitmentLine_ID"))) {
                        line.updateValues(jsonArray.optJSONObject(i));
                        exist = true;
                    }
                }

                // A new line is written to the database at once, not at the next insert or update
                // of the commitment.
                if (!exist) {
                    AFGOCommitmentLine model = new AFGOCommitmentLine(jsonArray.optJSONObject(i), getAFGO_Commitment_ID());
                    model.insert();
                    lines.add(model);
                }
            }


            // Delete local lines that are no longer present in the received data
            for (Iterator<AFGOCommitmentLine> it = lines.iterator(); it.hasNext(); ) {
                AFGOCommitmentLine line = it.next();
                boolean delete = true;
                for (int i=0;i<jsonArray.length();i++){
                    if (line.getAFGO_CommitmentLine_ID().equals(jsonArray.getJSONObject(i).getLong("AFGO_CommitmentLine_ID"))) {
                        delete = false;
                    }
                }

                // Lines appended above match an incoming ID and survive; removing through the
                // iterator keeps the loop valid while the list shrinks.
                if (delete) {
                    line.delete();
                    it.remove();
                }
            }

        } catch (JSONException e) {
            // A JSON error stops the merge partway, and lines already updated, inserted or deleted
            // stay that way.
            Logger.error(AFGOCommitmentLine.class.getCanonicalName(), e.getMessage(), e);
        }

    }


    /**
     * Sync state is fixed: no conflict, not updated, not new, and setServerConflict ignores its
     * argument.
     */
    public Boolean isServerConflict() {
        return false;
    }

    @Override
    public void setServerConflict(boolean serverConflict) {

    }

    @Override
    public boolean isUpdated() {
        return false;
    }

    @Override
    public boolean isNew() {
        return false;
    }

    /**
     * Clears the given list and fills it with every AFGO_Commitment row; each row runs its own
     * query for its lines.
     */
    public static List<AFGOCommitment> get(ArrayList<AFGOCommitment> commitments) {
        final String query = "SELECT " + Model.getColumnsSql(CommitmentRecord.COLUMNS) + " FROM AFGO_Commitment";
        return getAll(AppDatabase.getInstance().query(query), commitments);
    }

    /**
     * The Context is not used; the result matches the one-argument overload, in array order.
     */
    public static List<AFGOCommitment> fromJSonOrderedList(Context context, JSONArray jsonArray) throws JSONException {
        List<AFGOCommitment> models = new ArrayList<>();

        for (int i=0; i< jsonArray.length();i++) {
            models.add(new AFGOCommitment(jsonArray.getJSONObject(i)));
        }

        return models;
    }

    public static List<AFGOCommitment> fromJSonOrderedList(JSONArray jsonArray) throws JSONException {
        List<AFGOCommitment> models = new ArrayList<>();

        for (int i=0; i< jsonArray.length();i++) {
            models.add(new AFGOCommitment(jsonArray.getJSONObject(i)));
        }

        return models;
    }

    /**
     * An empty cursor leaves the list empty rather than null.
     */
    private static List<AFGOCommitment> getAll(Cursor cursor, ArrayList<AFGOCommitment> commitments) {
        commitments.clear();

        if (cursor.moveToFirst()) {
            do {
                commitments.add(new AFGOCommitment(cursor));
            } while (cursor.moveToNext());
        }

        return commitments;
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    public static List<AFGOCommitment> sortByProgram(List<AFGOCommitment> models) {
        Collections.sort(models, new SortByProgram());
        return models;
    }

    public List<AFGOCommitmentLine> getLines() {
        return lines;
    }

    @Override
    public boolean insert() {
        // The && short-circuits, so lines are inserted only after the header insert succeeds.
        return super.insert() && Model.insertAll(lines);
    }

    @Override
    public boolean update() {
        // Stops at the first line that fails, leaving earlier lines already updated.
        if (!super.update()) {
            return false;
        }

        for (AFGOCommitmentLine line : lines) {
            if (!line.update()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean delete() {
        // Lines go first; the header is deleted only if every line deletes, so a failure leaves
        // the header and the remaining lines stored.
        for (AFGOCommitmentLine line : lines) {
            if (!line.delete()) {
                return false;
            }
        }

        return super.delete();
    }
    
}
