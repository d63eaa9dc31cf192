/*
 * Implements RequestRepository over HTTP against /resource/afts/v3/request. Reads parse the
 * response with AFTSRequest.fromJSONResultArray, or with the single-object constructor for
 * getById. Sort types and creating requests are not offered here and throw
 * UnsupportedOperationException. The single instance keeps the first ApiService passed to
 * getInstance.
 */
package com.sydero.affmlight.afts.data;

import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.AFTSRequest;
import com.sydero.affmlight.model.SortType;
import com.sydero.affmlight.net.http.ApiService;
import com.sydero.affmlight.net.http.ApiResponse;
import com.sydero.affmlight.net.http.QueryParam;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class RemoteRequestRepository implements RequestRepository {
    private static RemoteRequestRepository instance;
    private final ApiService apiClient;

    private RemoteRequestRepository(ApiService apiClient) {
        this.apiClient = apiClient;
    }

    public static RequestRepository getInstance(ApiService apiClient) {
        if (instance == null) {
            instance = new RemoteRequestRepository(apiClient);
        }
        return instance;
    }

    @Override
    public AFTSRequest getById(long requestId) throws NotFoundException {
        try {
            ApiResponse response = apiClient.get("/resource/afts/v3/request/" + requestId);
            // Any transport, HTTP or parse error becomes NotFoundException, so a missing id and a
            // failed call look the same.
            return new AFTSRequest(response.getJson());
        } catch (IOException | JSONException | HttpException e) {
            throw new NotFoundException();
        }
    }

    @Override
    public List<AFTSRequest> getAll() throws Exception {
        try {
            return AFTSRequest.fromJSONResultArray(apiClient.get("/resource/afts/v3/request").getJson());
        } catch (IOException | JSONException | HttpException e) {
            // Errors are rethrown as a bare Exception with no message or cause, which is why the
            // interface declares throws Exception.
            throw new Exception();
        }
    }

    @Override
    public SortType saveSortType(SortType sortType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<AFTSRequest> search(String query) throws HttpException, IOException, JSONException {
        // The query goes to the server as the "query" parameter and errors reach the caller, so
        // the server decides how matches are made, unlike the local LIKE search.
        return AFTSRequest.fromJSONResultArray(apiClient.get("/resource/afts/v3/request",
                QueryParam.fromString("query", query)).getJson());
    }

    @Override
    public AFTSRequest getByDocumentNo(String documentNo) throws NotFoundException {
        try {
            // Quotes are doubled so the value cannot end the literal in the WHERE clause
            String escaped = documentNo != null ? documentNo.replace("'", "''") : null;
            // The doubled %% in the format gives literal % signs around the value. For example,
            // "100" becomes WHERE DocumentNo LIKE '%100%' and matches any number that contains
            // 100. A null documentNo is formatted as the text null.
            ApiResponse response = apiClient.get("/resource/afts/v3/request",
                    QueryParam.fromString("q", String.format("WHERE DocumentNo LIKE '%%%s%%' ", escaped)));
            // The list call answers a "result" array, like the other list calls; the first match is taken.
            List<AFTSRequest> found = AFTSRequest.fromJSONResultArray(response.getJson());
            if (found.isEmpty()) {
                throw new NotFoundException();
            }
            return found.get(0);
        } catch (IOException | JSONException | HttpException e) {
            // An empty result and any failed call both end as NotFoundException.
            throw new NotFoundException();
        }
    }

    @Override
    public List<AFTSRequest> getBySortType(String sortType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public AFTSRequest save(AFTSRequest request) {
        throw new UnsupportedOperationException("Creating AFTSRequest is not part of /afts/v3/request API.");
    }
}
