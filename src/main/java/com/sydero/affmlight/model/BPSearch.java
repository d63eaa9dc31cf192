/*
 * Keeps one stored search per query text and grows its result list page by page. The constructor
 * either loads the row and its results in SeqNo order or inserts a new row. addResults stores the
 * users and result rows of one page and updates the counts, which getNextPageNumber and
 * hasMoreResults then read to drive the next fetch. The in-memory list and the stored rows are
 * kept in step only through addResults.
 */
package com.sydero.affmlight.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.sydero.affmlight.data.BPSearchRecord;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A business partner search kept per query text, with the pages of results fetched so far. Size
 * is the server's total number of hits and stays null until the first page arrives; ActualSize
 * is the number of hits fetched.
 */
public class BPSearch extends BPSearchRecord {
    private final List<BPResult> results = new ArrayList<>();

    /**
     * Earlier queries, most recent first: first is the query text, second its number of hits.
     */
    public static List<Pair<String, String>> getQueryHistory(Context context) {
        List<Pair<String, String>> history = new ArrayList<>();
        // Size is read as text, so a search whose first page never arrived gives null as its
        // second value.
        Cursor cursor = AppDatabase.getInstance().query("SELECT Query, Size FROM " + TABLE_NAME + " ORDER BY Updated DESC");
        while (cursor.moveToNext()) {
            history.add(new Pair<>(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return history;
    }

    /**
     * Loads the stored search for this query with its results, or stores a new, empty one.
     */
    public BPSearch(String query) {
        super();
        Cursor cursor = AppDatabase.getInstance().query("SELECT " + Model.getColumnsSql(COLUMNS) + " FROM " + TABLE_NAME + " WHERE Query = ?", query);
        if (cursor.moveToFirst()) {
            init(cursor);
            cursor.close();
            // Results are loaded after init, because getId is known only once the row has been
            // read.
            results.addAll(Model.getAll(BPResult.class, "BPSearch_ID = ?", null, "SeqNo", getId()));
        } else {
            cursor.close();
            setQuery(query);
            setUpdated(System.currentTimeMillis());
            // Updated is set before insert, so a new query sorts first in getQueryHistory.
            insert();
        }
    }

    /**
     * Pages are counted from 0, so after two full pages of 20 the next one is 2.
     */
    public int getNextPageNumber(int pageSize) {
        // A short last page yields its own number again: after pages 0 and 1 of 20 and 5 hits on
        // page 2, ActualSize 45 gives page 2.
        return getActualSize() == null ? 0 : getActualSize() / pageSize;
    }

    public boolean hasMoreResults() {
        // Stays false until the first page has set both counts.
        return getSize() != null && getActualSize() != null && getActualSize() < getSize();
    }

    /**
     * The same list on every call; addResults appends to it.
     */
    public List<BPResult> getResults() {
        return results;
    }

    /**
     * Stores one page of the server's "result" list: each contact with its partner, and a result
     * row for it. "Size" is the total number of hits.
     */
    public void addResults(JSONObject json, int pageSize, int page) throws JSONException {
        JSONArray array = json.getJSONArray("result");
        for (int i = 0; i < array.length(); i++) {
            User user = new User(array.getJSONObject(i));
            // User(JSONObject) updates a stored row only; a contact seen for the first time is
            // inserted.
            if (AppDatabase.getInstance().queryInt("SELECT COUNT(*) FROM AD_User WHERE AD_User_ID = ?", user.getAD_User_ID()) == 0) {
                user.insert();
            }
            // SeqNo runs on across pages, so the third hit of page 1 with pages of 20 gets 22.
            BPResult result = new BPResult(getId(), user, page * pageSize + i);
            result.insert();
            results.add(result);
        }
        // ActualSize is computed from the page number rather than added to, so fetching a page
        // again does not count it twice.
        setActualSize(page * pageSize + array.length());
        setSize(json.getInt("Size"));
        setUpdated(System.currentTimeMillis());
        update();
    }
}
