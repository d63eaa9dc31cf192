/*
 * Keeps translations of text keys in three layers: an in-memory map on the single shared instance,
 * the local Translator table, and a server endpoint. getTranslation checks memory, then the table,
 * and sends only the remaining words to the server through PostTranslationTask, which runs
 * translate in the background. translate posts the words, writes every returned pair to the table
 * with one multi-row INSERT OR REPLACE, and returns the map. batchTranslations does the same work
 * synchronously and replaces the memory map, while refreshTranslations empties both caches and
 * re-requests every key that was stored.
 */
package com.sydero.affmlight.model;

import android.content.Context;
import android.database.Cursor;

import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.SydeRoApplication;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.task.CallbackTask;
import com.sydero.affmlight.task.CompletionListener;
import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Translator {
    private static final String TAG = Translator.class.getSimpleName();
    /**
     * In-memory cache from key to translated text. getTranslation adds entries from the table and
     * from server results, batchTranslations replaces its contents and refreshTranslations empties
     * it.
     */
    private Map<String, String> translations = new HashMap<>();
    private static final Translator instance = new Translator();

    /**
     * Builds a multi-row insert with one (?,?) pair per array element. The n NUL characters are
     * each replaced by "(?,?),", and the trailing comma is dropped, so 2 elements give "... VALUES
     * (?,?),(?,?)".
     */
    private static StringBuilder buildSqlQuery(JSONArray translationArray) {
        StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO Translator(SearchKey, SearchValue)" +
                " VALUES ");
        sql.append(new String(new char[translationArray.length()]).replace("\0", "(?,?),"));
        sql.deleteCharAt(sql.length() - 1);
        return sql;
    }

    /**
     * Returns every stored key so refreshTranslations can request them again after it empties the
     * table.
     */
    private String[] get() {
        return getAll(AppDatabase.getInstance().query("SELECT SearchKey FROM Translator"));
    }

    /**
     * Copies the first column of each row, in cursor order, into an array sized by the row count.
     */
    private static String[] getAll(Cursor cursor) {
        String[] ret = new String[cursor.getCount()];
        int i = 0;
        if (cursor.moveToFirst()) {
            do {
                ret[i] = cursor.getString(0);
                i++;
            } while (cursor.moveToNext());
        }
        return ret;
    }

    public static synchronized Translator getInstance() {
        return instance;
    }

    /**
     * The language tag joins the default locale's language to the configuration locale's country,
     * so language "de" and country "AT" give "de_AT". If building the object fails, the error is
     * only logged and null is returned.
     */
    public static JSONObject getJSONObject(String word) {
        String lang = SydeRoApplication.getContext().getResources().getConfiguration().locale.getCountry();

        lang = Locale.getDefault().getLanguage() + "_" + lang;
        JSONObject translator = null;
        try {
            translator = new JSONObject().put("Text", word).put("Language", lang);
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage(), e);
        }
        return translator;
    }

    /**
     * Builds the same per-word objects as the single-word form, wrapped as {"keys": [...]}, which
     * is the body shape translate posts. Unlike the single form, a JSON error reaches the caller.
     */
    public static JSONObject getJSONObject(String... words) throws JSONException {
        String lang = SydeRoApplication.getContext().getResources().getConfiguration().locale.getCountry();
        lang = Locale.getDefault().getLanguage() + "_" + lang;
        JSONArray wordArray = new JSONArray();
        for (String word : words) {
            JSONObject wordObject = new JSONObject().put("Text", word).put("Language", lang);
            wordArray.put(wordObject);
        }
        return new JSONObject().put("keys", wordArray);
    }

    /**
     * Returns null when the key has no stored row, and getTranslation treats that as not yet
     * translated.
     */
    private String getValue(String key) {
        return AppDatabase.getInstance().queryString("SELECT SearchValue FROM Translator WHERE SearchKey = ?",
                key);
    }

    /**
     * Method to insert translation to database
     *
     * @param sql  SQL query
     * @param args arguments to the query
     * @return true if insertion succeeded otherwise false
     */
    private static boolean insertToDB(String sql, Object[] args) {
        return AppDatabase.getInstance().executeUpdate(sql, args) > 0;
    }

    /**
     * Returns null in four cases: there is no current user, a network error occurs, a JSON error
     * occurs (both logged), or the table write reports no affected rows even though the server
     * answered.
     */
    private Map<String, String> translate(String[] words) {
        Map<String, String> fetchedTranslations = null;
        Context context = SydeRoApplication.getContext();
        try {
            SydeRoAppUser user = SessionManager.getCurrentUser(context);
            if (user == null) {
                return null;
            }

            JSONArray wordArray = new JSONArray();
            for (String word : words) {
                wordArray.put(getJSONObject(word));
            }

            Map<String, String> params = new HashMap<>();
            params.put("AppSyncID", String.valueOf(Model.getRandomLong()));
            JSONObject jsonObject = new JSONObject().put("keys", wordArray);
            jsonObject = HttpClient.postJson(context, user, "/resource/main/translate", params,
                    HttpClient.HttpMethod.POST, jsonObject);
            // Each response element must hold "text" and "translation". A missing field aborts the
            // whole batch through JSONException, so nothing is stored.
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            List<String> argList = new ArrayList<>();
            fetchedTranslations = new HashMap<>();
            StringBuilder sql = buildSqlQuery(jsonArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                String word = jsonObject.getString("text");
                String translations = jsonObject.getString("translation");
                // Arguments alternate key and value in response order, which matches the (?,?)
                // pairs built from the same array.
                argList.add(word);
                argList.add(translations);
                fetchedTranslations.put(word, translations);
            }
            if (insertToDB(sql.toString(), argList.toArray())) {
                return fetchedTranslations;
            }
        } catch (IOException | HttpException | JSONException e) {
            Logger.error(TAG, "doInBackground: failed to translate.", e);
        }
        return null;
    }

    /**
     * Runs translate on the calling thread. On success it drops every previously cached word
     * before storing the new ones, so afterwards the memory map holds only this batch while the
     * table keeps the rest.
     */
    public boolean batchTranslations(String... words) {
        Map<String, String> translations = translate(words);
        if (translations == null) return false;
        this.translations.clear();
        this.translations.putAll(translations);
        return true;
    }

    /**
     * Method to get the translation of a word
     *
     * @param callback The callback for return the translated text
     * @param words    The word to translate
     */
    public void getTranslation(Callback callback, String... words) {
        // Failures are dropped here. The inner method still calls onComplete with the partial
        // result before onFailure, so the Callback receives the words that were already cached.
        getTranslation(new CompletionListener<Map<String, String>, JSONObject>() {
            @Override
            public void onComplete(Map<String, String> result) {
                callback.onComplete(result);
            }

            @Override
            public void onFailure(Exception e, JSONObject result) {
            }
        }, words);
    }

    /**
     * Method to get the translation of word or words
     *
     * @param words The words to translate
     */
    public void getTranslation(final CompletionListener<Map<String, String>, JSONObject> listener, String... words) {
        final Map<String, String> translations = new HashMap<>();
        List<String> untranslated = new ArrayList<>();
        // Get translations from the memory cache or the local database
        SydeRoAppUser user = SessionManager.getCurrentUser(SydeRoApplication.getContext());
        for (String word : words) {
            String s;
            if (this.translations.containsKey(word))
                s = this.translations.get(word);
            else if (getValue(word) == null) {
                untranslated.add(word);
                continue;
            } else {
                s = getValue(word);
                this.translations.put(word, s);
            }
            translations.put(word, s);
        }

        // When every word was cached, the listener is called synchronously on the caller's thread.
        if (untranslated.isEmpty()) {
            listener.onComplete(translations);
        } else {
            // Get translations from server
            words = untranslated.toArray(new String[untranslated.size()]);
            // With no current user, no request is made and the listener is not called for this
            // lookup.
            if (user != null) {
                PostTranslationTask postTranslationTask = new PostTranslationTask();
                postTranslationTask.setListener(new CompletionListener<Map<String, String>, JSONObject>() {
                    @Override
                    public void onComplete(Map<String, String> result) {
                        // Server results go into both the shared cache and this call's map, so the
                        // listener gets cached and fetched words together.
                        Translator.this.translations.putAll(result);
                        translations.putAll(result);
                        listener.onComplete(translations);
                    }

                    @Override
                    public void onFailure(Exception e, JSONObject result) {
                        if (listener != null) {
                            // Partial results are delivered first, so the listener sees onComplete
                            // and then onFailure.
                            listener.onComplete(translations);
                            listener.onFailure(e, result);
                        }
                    }
                });
                postTranslationTask.execute(words);
            }
        }

    }

    /**
     * Keys must be read before the table is emptied, or there is nothing left to re-request. No
     * listener is set: translate stores the results in the table, and the memory cache refills
     * later through getTranslation.
     */
    public void refreshTranslations() {
        translations.clear();
        String[] words = get();
        AppDatabase.getInstance().executeSql("DELETE FROM Translator");
        new PostTranslationTask().execute(words);
    }

    /**
     * Background task whose work is translate on the shared instance. Its result goes to whatever
     * listener the caller sets.
     */
    public static class PostTranslationTask extends CallbackTask<String, Map<String, String>, JSONObject> {
        private static final String TAG = PostTranslationTask.class.getSimpleName();

        @Override
        protected Map<String, String> doInBackground(String[] words) {
            Logger.info(TAG, "doInBackground: running translations");
            return Translator.getInstance().translate(words);
        }
    }

    /**
     * Success-only callback, used by the adapter overload of getTranslation.
     */
    public interface Callback {
        void onComplete(Map<String, String> result);
    }
}
