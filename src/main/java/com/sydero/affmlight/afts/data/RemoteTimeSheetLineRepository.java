package com.sydero.affmlight.afts.data;

import android.util.Log;

import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.network.api.ApiClient;
import com.sydero.affmlight.net.http.ApiResponse;
import com.sydero.affmlight.util.ApiException;

import java.io.IOException;

import org.json.JSONException;

public class RemoteTimeSheetLineRepository implements TimeSheetLineRepository {
    private static final String TAG = "com.sydero.affmlight.afts.z0.j";
    private static RemoteTimeSheetLineRepository instance;
    private final ApiClient apiClient;

    public RemoteTimeSheetLineRepository(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public static RemoteTimeSheetLineRepository getInstance(ApiClient apiClient) {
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
        } catch (IOException | JSONException | ApiException e) {
            throw new NotFoundException();
        }
    }

    @Override
    public TimeSheetLine create(TimeSheetLine line) throws ApiException, IOException, JSONException {
        ApiResponse response = apiClient.post("/resource/afts/v3/timesheetline", line.getJSONObject());
        return new TimeSheetLine(response.getJson());
    }

    @Override
    public void delete(TimeSheetLine line) {
        try {
            apiClient.delete("/resource/afts/v3/timesheetline/" + line.getId());
        } catch (IOException | JSONException | ApiException e) {
            Log.e(TAG, "delete: ", e);
        }
    }

    @Override
    public TimeSheetLine update(TimeSheetLine line) throws ApiException, IOException, JSONException {
        ApiResponse response = apiClient.put("/resource/afts/v3/timesheetline", line.getJSONObject());
        return new TimeSheetLine(response.getJson());
    }
}
