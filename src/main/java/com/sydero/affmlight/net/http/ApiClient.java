package com.sydero.affmlight.net.http;

import com.sydero.affmlight.framework.SydeRoApplication;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.framework.UserCredentials;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.util.Validator;

import f.t;
import f.u;
import f.x;
import f.y;
import f.z;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient implements ApiService {

    private static final String TAG = "com.sydero.affmlight.k.a.b";

    /**
     * getInstance uses the client argument only on its first call. Every later call returns that
     * first instance and ignores its argument.
     */
    private static ApiClient instance = null;

    private static final t JSON_MEDIA_TYPE = t.c("application/json; charset=utf-8");

    private final u client;

    private final AtomicInteger uniqueId = new AtomicInteger(0);

    private ApiClient(u client) {
        this.client = client;
    }

    /**
     * A fresh value is made on every call, so each POST and PUT sends its own X-AppSyncIdentifier.
     * GET and DELETE send none.
     */
    private String randomRequestId(){
        return String.valueOf(Model.getRandomLong());
    }

    public static ApiClient getInstance(u client){
        if(instance == null){
            instance = new ApiClient(client);
        }
        return instance;
    }

    /**
     * Credentials are read again for every request, so a change of user applies to the next call.
     * Validator.checkNotNull rejects the call when no user is stored.
     */
    private String getAuthToken() {
        UserCredentials cred = SessionManager.getCurrentUser(SydeRoApplication.getContext());
        Validator.checkNotNull(cred, "Null AppUser");
        return cred.getToken();
    }

    private String getBaseUrl(){
        UserCredentials cred = SessionManager.getCurrentUser(SydeRoApplication.getContext());
        Validator.checkNotNull(cred, "Null AppUser");
        return cred.getUrl();
    }


    @Override
    public ApiResponse postJson(String path, JSONObject data, QueryParam... queryParams) throws HttpException, IOException, JSONException {

        y body = y.c(JSON_MEDIA_TYPE, data.toString());

        x request = new x.b_2()
                                .p(buildUrl(path, queryParams))
                                .j("X-AuthToken", getAuthToken())
                                .j("X-AppSyncIdentifier", randomRequestId())
                                .m(body)
                                .f();

        // The body is read inside the try, before the response is closed.
        try(z response = client.s(request).a()) {

            if(!response.A0()){
                throw HttpException.fromStatusCode(response.v0());
            }
            return ApiResponse.parse(response.t0().R(), response.v0());
        }
    }

    @Override
    public ApiResponse putJson(String path, JSONObject data, QueryParam... queryParams) throws HttpException, IOException, JSONException {

        y body = y.c(JSON_MEDIA_TYPE, data.toString());

        x request = new x.b_2()
                .p(buildUrl(path, queryParams))
                .j("X-AuthToken", getAuthToken())
                .j("X-AppSyncIdentifier", randomRequestId())
                .n(body)
                .f();

        try(z response = client.s(request).a()) {

            if(!response.A0()){
                throw HttpException.fromStatusCode(response.v0());
            }
            return ApiResponse.parse(response.t0().R(), response.v0());
        }
    }

    @Override
    public ApiResponse get(String path, QueryParam... queryParams) throws HttpException, IOException, JSONException {

        String url =  buildUrl(path, queryParams);

        x request = new x.b_2()
                .p(url)
                .j("X-AuthToken", getAuthToken())
                .i()
                .f();

        try(z response = client.s(request).a()) {

            // Only exactly 200 passes here. Any other status, including 201 or 204, throws.
            if(!(response.v0() == 200)) {
                throw HttpException.fromStatusCode(response.v0());
            }

            return ApiResponse.parse(response.t0().R(), response.v0());
        }
    }

    @Override
    public ApiResponse delete(String path, QueryParam... queryParams) throws HttpException, IOException, JSONException {

        x request = new x.b_2()
                .p(buildUrl(path, queryParams))
                .j("X-AuthToken", getAuthToken())
                .g()
                .f();

        try(z response = client.s(request).a()) {

            if (!response.A0()) {
                throw HttpException.fromStatusCode(response.v0());
            } else if(response.v0() == HttpURLConnection.HTTP_NO_CONTENT){
                return ApiResponse.emptyWithStatus(response.v0());
            } else {
                return ApiResponse.parse(response.t0().R(), response.v0());
            }
        }
    }

    /**
     * Example: ("a","1") and ("b","x y") give "?a=1&b=x+y". No parameters give "". Null entries
     * are skipped, so an all-null list builds "?" and the trim below leaves "".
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
            Logger.error(TAG, "getQuery: ", e);
            //can not happen
        }
        // remove dangling &
        u.setLength(u.length() - 1);

        return u.toString();
    }

    String buildUrl(String path, QueryParam... params){
        // The path is joined to the base URL as is, so exactly one of them must supply the "/"
        // between them.
        return getBaseUrl() + path + buildQuery(params);
    }

}
