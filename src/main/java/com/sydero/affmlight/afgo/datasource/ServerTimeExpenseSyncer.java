/*
 * Uploads time-expense sheet lines to the server's timeexpenseline resource as JSON POSTs. upload
 * handles one line: it flags it updated, stores it locally, posts it with its AppSyncID, and when
 * the reply holds a line id it loads the reply into the line and saves it again; a conflict marks
 * the line instead. uploadRows posts each line of a row with a new random AppSyncID and stops at
 * the first error.
 */
package com.sydero.affmlight.afgo.datasource;

import android.content.Context;

import com.sydero.affmlight.R;
import com.sydero.affmlight.afgo.sheet.WeeklyExpenseSheet;
import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.model.TimeExpenseSheetLine;
import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerTimeExpenseSyncer implements TimeExpenseSyncer {
    private static final String TAG = ServerTimeExpenseSyncer.class.getName();

    /**
     * The application context is kept rather than the passed one, so a short-lived Context is not
     * held.
     */
    private final Context appContext;

    public ServerTimeExpenseSyncer(HttpClient httpClient, Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public Resource<TimeExpenseSheetLine> upload(TimeExpenseSheetLine line) {


            try {
                JSONObject answer;
                // The JSON body is built before the flags and id are changed below, so it reflects
                // the line as passed in.
                JSONObject obj = line.getJSONObject();

                line.setIsUpdated(true);

                Long lineId = line.getAFGO_TimeExpenseSheetLine_ID();
                // A line without a server id is posted to id 0, e.g.
                // "/resource/affm_te/timeexpenseline/0", and stored locally with 0.
                long id = lineId != null ? line.getAFGO_TimeExpenseSheetLine_ID() : 0;
                if (lineId == null) {
                    line.setAFGO_TimeExpenseSheetLine_ID(0L);
                }
                // The local insert must succeed before any request is made; otherwise nothing is
                // posted.
                if (!line.insert()) {
                    return Resource.errorWithMessage("Database error");
                }
                Logger.verbose(TAG, "doInBackground: AFGO_TimeExpenseSheetLine_ID = " + id);

                Map<String, String> params = new HashMap<>();
                // The sync id is copied into the parameters before being cleared on the line; a
                // null id becomes the text "null" here.
                params.put("AppSyncID", "" + line.getAppSyncID());
                line.setAppSyncID(null);

                SydeRoAppUser user = SessionManager.getCurrentUser(appContext);
                answer = HttpClient.postJson(appContext, user,
                        "/resource/affm_te/timeexpenseline/" + id,
                        params,
                        HttpClient.HttpMethod.POST, obj);

                // Success is recognised only by the id key in the reply; any other reply falls
                // through to the final error.
                if (answer.has("AFGO_TimeExpenseSheetLine_ID")) {
                    Logger.verbose(TAG, "TimeExpenseSheetLine upload success: " + TimeExpenseSheetLine.class.getSimpleName() + "_ID = " + answer.getString("AFGO_TimeExpenseSheetLine_ID"));

                    // The updated flag is cleared, server fields are copied in by init, and the
                    // line is saved again.
                    line.setIsUpdated(false);
                    line.init(answer);
                    line.update();
                    return Resource.success(line);
                } else {
                    Logger.verbose(TimeExpenseSheetLine.class.getCanonicalName(), "TimeExpenseSheetLine upload failed");
                }

            } catch (HttpException.ConflictException ex) {
                Logger.warn(TAG, "Failed to upload TimeExpenseSheetLine due to an server conflict error", ex);
                line.setServerConflict(true);
                line.update();
                return Resource.error(ex);
            } catch (HttpException | IOException ex) {
                Logger.error(TimeExpenseSheetLine.class.getCanonicalName(), "Failed to upload TimeSheetLine", ex);
                // keep the line flagged as updated so it is uploaded again later
                line.setIsUpdated(true);
                // After a network failure the result is success whenever the local update works,
                // so callers receive the pending line rather than an error.
                if (!line.update()) {
                    return Resource.errorWithMessage("Database error");
                } else {
                    return Resource.success(line);
                }
            } catch (JSONException ex) {
                Logger.error(TimeExpenseSheetLine.class.getCanonicalName(), "Failed to upload TimeExpenseSheetLine", ex);
                return Resource.error(ex);
            }

            // Reached only when the reply lacks the line id key.
            return Resource.errorWithMessage("Unregistered error.");
        }

    @Override
    public Resource<WeeklyExpenseSheet> uploadRows(WeeklyExpenseSheet row) {
        SydeRoAppUser user = SessionManager.getCurrentUser(appContext);
        // Checked before any line is posted, so a missing user uploads nothing.
        if (user == null) {
            return Resource.errorWithMessage(appContext.getString(R.string.error_null_user));
        }

        for (TimeExpenseSheetLine line : row.getLines()) {
            Map<String, String> params = new HashMap<>();
            // Each attempt gets a new random sync id, which is also kept on the line.
            line.setAppSyncID(Model.getRandomLong());
            params.put("AppSyncID", String.valueOf(line.getAppSyncID()));
            // As in upload, a line without a server id is posted to id 0.
            long id = line.getAFGO_TimeExpenseSheetLine_ID() != null ? line.getAFGO_TimeExpenseSheetLine_ID() : 0;
            try {
                JSONObject answer = HttpClient.postJson(appContext, user,
                        "/resource/affm_te/timeexpenseline/" + id,
                        params,
                        HttpClient.HttpMethod.POST, line.getJSONObject());

                // A reply with neither an id nor an error key is ignored and the loop moves on.
                if (answer.has("AFGO_TimeExpenseSheetLine_ID")) {
                    line.init(answer);
                } else if (answer.has("error")) {
                    // Returns at the first error: earlier lines are already sent and updated,
                    // later ones are not sent.
                    return Resource.errorWithMessage(answer.getString("error"));
                }
            } catch (IOException | JSONException e) {
                return Resource.error(e);
            } catch (HttpException e) {
                return Resource.error(e);
            }
        }

        // Returns the same row object, whose lines init has updated in place.
        return Resource.success(row);
    }
}
