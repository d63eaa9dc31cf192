/*
 * Deletes one time sheet line on the server, then removes its local progress entry and the local
 * line itself, and reports the outcome to an optional listener. doInBackground finds the Context
 * and the line among its parameters by type, takes the current user from the session, and sends a
 * DELETE carrying the line's sync ID and update stamp. The deleted flag set there is read on the
 * main thread in onPostExecute, together with the returned local ID.
 */
package com.sydero.affmlight.task;

import android.content.Context;
import android.os.AsyncTask;

import com.sydero.affmlight.ServiceLocator;
import com.sydero.affmlight.afts.data.ProgressRepository;
import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteTimeSheetLineTask extends AsyncTask<Object, Object, Long> {

    private static final String TAG = DeleteTimeSheetLineTask.class.getSimpleName();
    private DeleteListener listener;
    /**
     * Set only when the local row delete succeeds; onPostExecute passes it with the ID, which is
     * null on every other path.
     */
    private boolean deleted = false;

    public DeleteTimeSheetLineTask(DeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the first TimeSheetLine among the parameters, or throws so that doInBackground logs
     * the error and returns null.
     */
    private TimeSheetLine findTimeSheetLine(Object[] params) throws ApiTask.MissingArgumentException {
        for (Object param : params) {
            if (param instanceof TimeSheetLine) {
                return (TimeSheetLine) param;
            }
        }
        throw new ApiTask.MissingArgumentException(DeleteTimeSheetLineTask.class, TimeSheetLine.class);
    }

    private Context findContext(Object[] params) throws ApiTask.MissingArgumentException {
        for (Object param : params) {
            if (param instanceof Context) {
                return (Context) param;
            }
        }
        throw new ApiTask.MissingArgumentException(DeleteTimeSheetLineTask.class, Context.class);
    }

    @Override
    protected Long doInBackground(Object... params) {
        TimeSheetLine ts = null;
        try {
            Context context = findContext(params);
            // The user comes from the session, not from the parameters.
            SydeRoAppUser user = SessionManager.getCurrentUser(context);
            ts = findTimeSheetLine(params);

            String url = user.getUrl() + "/resource/afts/v3/timesheetline/" + ts.getAFTS_TimeSheetLine_ID();
            Map<String,String> serialisable = new HashMap<>();
            serialisable.put("AppSyncID", String.valueOf(ts.getAppSyncID()));
            serialisable.put("Updated", String.valueOf(ts.getUpdated()));
            Logger.verbose(TAG, "doInBackground: url = " + url);
            JSONObject result = HttpClient.requestCheckedJson(context, user, url, serialisable, HttpClient.HttpMethod.DELETE);
            // A reply without a success key counts as failure: nothing local is deleted, and the
            // listener gets false with a null ID.
            if (!result.has("success")) {
                return null;
            }
            Logger.info(TAG, "doInBackground: delete " + result.getString("success"));
            ProgressRepository repository = ServiceLocator.getProgressRepository();
            // Removing the local progress entry is best effort; failures are only printed
            try {
                repository.delete(repository.getByTimeSheetLineId(ts.getId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the server accepted the delete but the local row delete fails, the method falls
            // through and returns null.
            if (ts.delete()) {
                deleted = true;
                return ts.getId();
            }

        }
        catch (ApiTask.MissingArgumentException e) {
            Logger.error(TAG, e.getMessage(), e);
        } catch (HttpException.ConflictException e) {
            // On a server conflict the line is kept and flagged. ts is non-null here because a
            // conflict can only come from the request, which runs after the line was found.
            ts.setServerConflict(true);
            ts.update();
        } catch (HttpException | IOException | JSONException e) {
            Logger.error(TimeSheetLine.class.getCanonicalName(), "Failed to delete time sheet tsLine", e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Long timeSheetLineId) {
        if (listener != null) {
            listener.onDeleteComplete(deleted, timeSheetLineId);
        }
    }

    public interface DeleteListener {
        void onDeleteComplete(boolean success, Long timeSheetLineId);
    }
}
