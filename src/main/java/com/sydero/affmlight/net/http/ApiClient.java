/*
 * Sends JSON requests for the signed-in user through one shared OkHttpClient. Each call builds its
 * URL from the user's base URL, the given path and an encoded query string, then adds the user's
 * token as X-AuthToken; POST and PUT also send a fresh random X-AppSyncIdentifier. The call runs
 * synchronously, an unaccepted status becomes HttpException.fromStatusCode, and the body is parsed
 * into an ApiResponse. A current user must exist before any call, since the URL and token are both
 * read from the session each time.
 */
package com.sydero.affmlight.net.http;

import com.sydero.affmlight.framework.SydeRoApplication;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.framework.UserCredentials;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.util.Validator;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient implements ApiService {

    private static final String TAG = ApiClient.class.getSimpleName();

    /**
     * Holds the single instance that getInstance creates on its first call.
     */
    private static ApiClient instance = null;

    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient client;

    private final AtomicInteger uniqueId = new AtomicInteger(0);

    private ApiClient(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Decimal text of Model.getRandomLong(), made anew for each POST or PUT, so two sends of the
     * same data carry different ids.
     */
    private String randomRequestId(){
        return String.valueOf(Model.getRandomLong());
    }

    /**
     * The client argument is used only on the first call; every later call returns the instance
     * built then and ignores its argument.
     */
    public static ApiClient getInstance(OkHttpClient client){
        if(instance == null){
            instance = new ApiClient(client);
        }
        return instance;
    }

    /**
     * Reads the current user on every call, so a change of session applies to the next request; a
     * missing user is passed to Validator.checkNotNull with the message "Null AppUser".
     */
    private String getAuthToken() {
        UserCredentials cred = SessionManager.getCurrentUser(SydeRoApplication.getContext());
        Validator.checkNotNull(cred, "Null AppUser");
        return cred.getToken();
    }

    /**
     * The base URL is per user and is joined to the path with no separator, so the two together
     * must supply exactly one slash between them.
     */
    private String getBaseUrl(){
        UserCredentials cred = SessionManager.getCurrentUser(SydeRoApplication.getContext());
        Validator.checkNotNull(cred, "Null AppUser");
        return cred.getUrl();
    }


    @Override
    public ApiResponse postJson(String path, JSONObject data, QueryParam... queryParams) throws HttpException, IOException, JSONException {

        // data.toString() is called directly, so data must not be null.
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, data.toString());

        Request request = new Request.Builder()
                                .url(buildUrl(path, queryParams))
                                .header("X-AuthToken", getAuthToken())
                                .header("X-AppSyncIdentifier", randomRequestId())
                                .post(body)
                                .build();

        // execute() blocks the calling thread; try-with-resources closes the response after the
        // body has been read inside the block.
        try(Response response = client.newCall(request).execute()) {

            // isSuccessful accepts 200 to 299; any other code throws, and the error body is not
            // read.
            if(!response.isSuccessful()){
                throw HttpException.fromStatusCode(response.code());
            }
            // The body must be a JSON object, so a 2xx reply with an empty body, such as a 204,
            // throws JSONException here.
            return ApiResponse.parse(response.body().string(), response.code());
        }
    }

    @Override
    public ApiResponse putJson(String path, JSONObject data, QueryParam... queryParams) throws HttpException, IOException, JSONException {

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, data.toString());

        Request request = new Request.Builder()
                .url(buildUrl(path, queryParams))
                .header("X-AuthToken", getAuthToken())
                .header("X-AppSyncIdentifier", randomRequestId())
                .put(body)
                .build();

        try(Response response = client.newCall(request).execute()) {

            if(!response.isSuccessful()){
                throw HttpException.fromStatusCode(response.code());
            }
            return ApiResponse.parse(response.body().string(), response.code());
        }
    }

    @Override
    public ApiResponse get(String path, QueryParam... queryParams) throws HttpException, IOException, JSONException {

        String url =  buildUrl(path, queryParams);

        // Unlike POST and PUT, GET sends no X-AppSyncIdentifier.
        Request request = new Request.Builder()
                .url(url)
                .header("X-AuthToken", getAuthToken())
                .get()
                .build();

        try(Response response = client.newCall(request).execute()) {

            // Only exactly 200 passes here, so a 201 or 204 throws, unlike the isSuccessful check
            // in the other methods.
            if(!(response.code() == HttpURLConnection.HTTP_OK)) {
                throw HttpException.fromStatusCode(response.code());
            }

            return ApiResponse.parse(response.body().string(), response.code());
        }
    }

    @Override
    public ApiResponse delete(String path, QueryParam... queryParams) throws HttpException, IOException, JSONException {

        Request request = new Request.Builder()
                .url(buildUrl(path, queryParams))
                .header("X-AuthToken", getAuthToken())
                .delete()
                .build();

        try(Response response = client.newCall(request).execute()) {

            // A 204 returns an empty response without reading the body; any other 2xx must carry a
            // JSON object.
            if (!response.isSuccessful()) {
                throw HttpException.fromStatusCode(response.code());
            } else if(response.code() == HttpURLConnection.HTTP_NO_CONTENT){
                return ApiResponse.emptyWithStatus(response.code());
            } else {
                return ApiResponse.parse(response.body().string(), response.code());
            }
        }
    }

    /**
     * Null params are skipped, and each other one adds its encoded name, "=", its encoded value
     * and "&". For example, fromLong("id", 42) and fromString("q", "a b") give "?id=42&q=a+b".
     */
    String buildQuery(QueryParam... params){

        if( params.length == 0){
            return "";
        }

        StringBuilder u = new StringBuilder();
        u.append("?");

        try{

            for(QueryParam param : params){
                if(param != null){
                    u.append( URLEncoder.encode(param.getName(), StandardCharsets.UTF_8.name()));
                    u.append("=");
                    u.append( URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8.name()));
                    u.append("&");
                }
            }


        }catch(UnsupportedEncodingException e){
            // The exception is logged, and the partly built query still goes on to trimming and is
            // returned.
            Logger.error(TAG, "getQuery: ", e);
            //can not happen
        }
        // remove dangling &
        u.setLength(u.length() - 1);

        // When every param is null only "?" was appended, so trimming the last character leaves an
        // empty string.
        return u.toString();
    }

    String buildUrl(String path, QueryParam... params){
        return getBaseUrl() + path + buildQuery(params);
    }

}
