/*
 * Implements TimeSheetLineRepository over HTTP against /resource/afts/v3/timesheetline, with the
 * ApiService given to getInstance. getById turns any error into NotFoundException. save and update
 * send the line as JSON with POST and PUT and rebuild it from the response, letting errors reach
 * the caller. delete only logs its failures.
 */
package com.sydero.affmlight.afts.data;

import android.util.Log;

import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.net.http.ApiResponse;
import com.sydero.affmlight.net.http.ApiService;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;

import org.json.JSONException;

public class RemoteTimeSheetLineRepository implements TimeSheetLineRepository {
    private static final String TAG = RemoteTimeSheetLineRepository.class.getName();
    private static RemoteTimeSheetLineRepository instance;
    private final ApiService apiClient;

    public RemoteTimeSheetLineRepository(ApiService apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * The first client passed is kept; later calls return the same object whatever their argument.
     */
    public static RemoteTimeSheetLineRepository getInstance(ApiService apiClient) {
        if (instance == null) {
            instance = new RemoteTimeSheetLineRepository(apiClient);
        }
        return instance;
    }

    @Override
    public TimeSheetLine getById(long timeSheetLineId) throws NotFoundException {
        try {
            ApiResponse response = apiClient.get("/resource/afts/v3/timesheetline/" + timeSheetLineId);
            return new TimeSheetLine(response.getJson());
        } catch (IOException | JSONException | HttpException e) {
            throw new NotFoundException();
        }
    }

    @Override
    public TimeSheetLine save(TimeSheetLine line) throws HttpException, IOException, JSONException {
        // The returned line is built from the server's answer, so any fields the server fills in
        // appear only on the returned object.
        ApiResponse response = apiClient.postJson("/resource/afts/v3/timesheetline", line.getJSONObject());
        return new TimeSheetLine(response.getJson());
    }

    @Override
    public void delete(TimeSheetLine line) {
        // Failures are logged and swallowed, so the caller cannot tell whether the line was
        // removed.
        try {
            apiClient.delete("/resource/afts/v3/timesheetline/" + line.getId());
        } catch (IOException | JSONException | HttpException e) {
            Log.e(TAG, "delete: ", e);
        }
    }

    @Override
    public TimeSheetLine update(TimeSheetLine line) throws HttpException, IOException, JSONException {
        // The PUT goes to the collection path, so the line is identified only by the contents of
        // its JSON body.
        ApiResponse response = apiClient.putJson("/resource/afts/v3/timesheetline", line.getJSONObject());
        return new TimeSheetLine(response.getJson());
    }
}
