/*
 * Implements ProgressRepository over HTTP against /resource/afts/v3/request_progress, using the
 * ApiService given to getInstance. List calls read the "result" array of the response and convert
 * it with AFTSRequestProgress.fromJsonArray. Each kind of call handles errors its own way: lookups
 * throw NotFoundException, list calls return an empty list, save and update log and return null,
 * and delete passes errors on. getByRequestAndDate and getLatestByRequestId both end in
 * getByRequestId, so the server's row order decides which row counts as latest.
 */
package com.sydero.affmlight.afts.data;

import android.util.Log;

import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.AFTSRequestProgress;
import com.sydero.affmlight.net.http.ApiService;
import com.sydero.affmlight.net.http.ApiResponse;
import com.sydero.affmlight.net.http.QueryParam;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RemoteRequestProgressRepository implements ProgressRepository {
    private static final String TAG = RemoteRequestProgressRepository.class.getName();
    /**
     * The first ApiService passed to getInstance is kept; arguments to later calls are ignored.
     */
    private static ProgressRepository instance;
    private final ApiService apiClient;

    /**
     * The public constructor lets code build instances apart from the shared one, each with its
     * own client.
     */
    public RemoteRequestProgressRepository(ApiService apiClient) {
        this.apiClient = apiClient;
    }

    public static ProgressRepository getInstance(ApiService apiClient) {
        if (instance == null) {
            instance = new RemoteRequestProgressRepository(apiClient);
        }
        return instance;
    }

    @Override
    public AFTSRequestProgress getById(long progressId) throws NotFoundException {
        try {
            ApiResponse response = apiClient.get("/resource/afts/v3/request_progress/" + progressId);
            // Any transport, HTTP or parse error ends as NotFoundException, so a network failure
            // looks the same as a missing id.
            return new AFTSRequestProgress(response.getJson());
        } catch (IOException | JSONException | HttpException e) {
            throw new NotFoundException();
        }
    }

    @Override
    public List<AFTSRequestProgress> getAll() {
        try {
            return AFTSRequestProgress.fromJsonArray(apiClient.get("/resource/afts/v3/request_progress").getJson()
                    .getJSONArray("result"));
        } catch (IOException | JSONException | HttpException e) {
            // A failed request or parse prints the stack trace and returns an empty list, so
            // callers cannot tell an error from having no progress.
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    @Override
    public List<AFTSRequestProgress> getByRequestId(long requestId) {
        try {
            return AFTSRequestProgress.fromJsonArray(apiClient.get("/resource/afts/v3/request_progress",
                    QueryParam.fromLong("R_Request_ID", requestId)).getJson().getJSONArray("result"));
        } catch (IOException | JSONException | HttpException e) {
            e.printStackTrace();
            return new ArrayList<>(0);
        }
    }

    @Override
    public AFTSRequestProgress save(AFTSRequestProgress progress) {
        try {
            // The stored object is rebuilt from the response body, so the caller should use the
            // returned instance, not the one passed in. A null return means the save failed.
            ApiResponse response = apiClient.postJson("/resource/afts/v3/request_progress", progress.getJSONObject());
            return new AFTSRequestProgress(response.getJson());
        } catch (IOException | HttpException | JSONException e) {
            Log.e(TAG, "save: ", e);
            return null;
        }
    }

    @Override
    public AFTSRequestProgress getByRequestAndDate(long requestId, long dateDoc) throws NotFoundException {
        try {
            // Both filters are sent as query parameters and the first match is taken. An empty
            // answer or any error falls back to getLatestByRequestId, which throws
            // NotFoundException if the request has no progress at all.
            List<AFTSRequestProgress> list = AFTSRequestProgress.fromJsonArray(apiClient.get(
                    "/resource/afts/v3/request_progress",
                    QueryParam.fromLong("R_Request_ID", requestId), QueryParam.fromLong("DateDoc", dateDoc))
                    .getJson().getJSONArray("result"));
            if (list.isEmpty()) {
                return getLatestByRequestId(requestId);
            }
            return list.get(0);
        } catch (IOException | JSONException | HttpException e) {
            return getLatestByRequestId(requestId);
        }
    }

    @Override
    public AFTSRequestProgress update(AFTSRequestProgress progress) {
        try {
            // Sends the whole object with PUT to the collection path and returns a copy rebuilt
            // from the response; failure returns null.
            ApiResponse response = apiClient.putJson("/resource/afts/v3/request_progress", progress.getJSONObject());
            return new AFTSRequestProgress(response.getJson());
        } catch (IOException | HttpException | JSONException e) {
            Log.e(TAG, "save: ", e);
            return null;
        }
    }

    @Override
    public AFTSRequestProgress getByTimeSheetLineId(long timeSheetLineId) throws NotFoundException {
        try {
            List<AFTSRequestProgress> list = AFTSRequestProgress.fromJsonArray(apiClient.get(
                    "/resource/afts/v3/request_progress",
                    QueryParam.fromLong("AFTS_TimeSheetLine_ID", timeSheetLineId)).getJson().getJSONArray("result"));
            if (list.isEmpty()) {
                // This throw sits inside the try, but NotFoundException is not among the caught
                // types, so it reaches the caller directly.
                throw new NotFoundException();
            }
            return list.get(0);
        } catch (IOException | HttpException | JSONException e) {
            throw new NotFoundException();
        }
    }

    @Override
    public AFTSRequestProgress getLatestByRequestId(long requestId) throws NotFoundException {
        // Takes the first element in the order the server returns for R_Request_ID. getByRequestId
        // turns errors into an empty list, so a network failure shows up here as
        // NotFoundException.
        List<AFTSRequestProgress> list = getByRequestId(requestId);
        if (list.isEmpty()) {
            throw new NotFoundException();
        }
        return list.get(0);
    }

    @Override
    public void delete(AFTSRequestProgress progress) throws HttpException, IOException, JSONException {
        // Errors are thrown to the caller, unlike save and update, which return null.
        apiClient.delete("/resource/afts/v3/request_progress/" + progress.getId());
    }
}
