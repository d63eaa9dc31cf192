/*
 * Performs HTTPS requests through HttpsURLConnection and returns the reply as a stream, a string
 * or a JSON object. The read paths stack: requestJson and requestCheckedJson parse requestString,
 * which drains requestStream, which opens through openConnection; the token variants run the same
 * chain through getTokenResponseStream. postJson and postTokenJson instead open a chunked
 * streaming connection, write a JSON body and parse the reply. Each open* method first calls
 * initTls, which replaces the process-wide default SSL socket factory.
 */
package com.sydero.affmlight.util;

import android.content.Context;

import com.sydero.affmlight.R;
import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.network.TlsSocketFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    private static final String TAG = HttpClient.class.getSimpleName();

    /**
     * Accepts only API-Version 2. A missing header, or a value below or above 2, fails with
     * PreconditionFailedException and a localized message chosen for that case.
     */
    private static void checkApiVersion(Context mContext, HttpsURLConnection connection) throws HttpException {
        String apiVersion = connection.getHeaderField("API-Version");
        if (apiVersion == null) {
            throw new HttpException.PreconditionFailedException(mContext.getString(R.string.no_api_version));
        }
        try {
            int api = Integer.parseInt(apiVersion);
            if (api < 2) {
                throw new HttpException.PreconditionFailedException(mContext.getString(R.string.invalid_api_version));
            } else if (api > 2) {
                throw new HttpException.PreconditionFailedException(mContext.getString(R.string.invalid_app_version));
            }
        } catch (NumberFormatException e) {
            // A value that parseInt rejects, such as "2.0", becomes a 500 instead.
            throw new HttpException(500, "Server provided invalid API-Version header: " + apiVersion);
        }
    }

    /**
     * Copies the file into the request body in 16 KB chunks; output must already be enabled on the
     * connection. Only the file stream is closed, and the flushed output stays open for the
     * caller.
     */
    public static void writeFile(HttpsURLConnection connection, File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        OutputStream writer = new BufferedOutputStream(connection.getOutputStream());
        int bufferSize = 1024 * 16;
        int read;
        byte[] buffer = new byte[bufferSize];
        while ((read = inputStream.read(buffer, 0, bufferSize)) != -1) {
            writer.write(buffer, 0, read);
        }
        writer.flush();
        inputStream.close();
    }

    /**
     * Adds the user's token when a user is given. For POST and PUT it enables a body and moves
     * AppSyncID into the X-AppSyncIdentifier header. The entry leaves the caller's map, which must
     * be modifiable, only after buildQuery has run, so it is also in the query string. The
     * connection is already connected on return, so no headers can be added later.
     */
    private static HttpsURLConnection openConnection(SydeRoAppUser user, String url, Map<String, ?> params, HttpMethod method, boolean versionCheck)
            throws IOException {
        initTls();
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url + buildQuery(params)).openConnection();
        if (user != null) {
            connection.setRequestProperty("X-AuthToken", user.getToken());
        }
        if (method == HttpMethod.POST || method == HttpMethod.PUT) {
            if (params != null && params.containsKey("AppSyncID")) {
                connection.setRequestProperty("X-AppSyncIdentifier", params.get("AppSyncID").toString());
                params.remove("AppSyncID");
            }
            connection.setDoOutput(true);
        }
        connection.setRequestMethod(method.toString());
        connection.connect();
        return connection;
    }

    /**
     * Same as openConnection but for a bare token: no AppSyncID handling and no request body.
     */
    private static HttpsURLConnection openTokenConnection(String url, Map<String, ?> params, HttpMethod method, String token) throws IOException {
        initTls();
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url + buildQuery(params)).openConnection();
        connection.setRequestProperty("X-AuthToken", token);
        connection.setRequestMethod(method.toString());
        connection.connect();
        return connection;
    }

    public static HttpsURLConnection openStreamingConnection(SydeRoAppUser user, String url, Map<String, ?> params) throws IOException {
        initTls();
        URL finalUrl = new URL(url + buildQuery(params));
        // Logger.verbose has an empty body, so nothing is logged here.
        Logger.verbose(HttpClient.class.getCanonicalName(), finalUrl.toExternalForm());
        HttpsURLConnection connection = (HttpsURLConnection) finalUrl.openConnection();
        if (user != null) {
            connection.setRequestProperty("X-AuthToken", user.getToken());
        }
        if (params != null && params.containsKey("AppSyncID")) {
            connection.setRequestProperty("X-AppSyncIdentifier", params.get("AppSyncID").toString());
            params.remove("AppSyncID");
        }
        connection.setDoOutput(true);
        connection.setDoInput(true);
        // A chunk length of 0 selects the default chunk size, so the body is streamed without a
        // Content-Length.
        connection.setChunkedStreamingMode(0);
        connection.connect();
        return connection;
    }

    private static HttpsURLConnection openTokenStreamingConnection(String url, Map<String, ?> params, String token, HttpMethod method) throws IOException {
        initTls();
        URL finalUrl = new URL(url + buildQuery(params));
        Logger.verbose(TAG, finalUrl.toExternalForm());
        HttpsURLConnection connection = (HttpsURLConnection) finalUrl.openConnection();
        connection.setRequestProperty("X-AuthToken", token);
        // Given the value of Model.getRandomLong first, then replaced by the caller's AppSyncID
        // when params carry one.
        connection.setRequestProperty("X-AppSyncIdentifier", String.valueOf(Model.getRandomLong()));
        if (params != null && params.containsKey("AppSyncID")) {
            connection.setRequestProperty("X-AppSyncIdentifier", params.get("AppSyncID").toString());
            params.remove("AppSyncID");
        }
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setChunkedStreamingMode(0);
        connection.setRequestMethod(method.name());
        connection.connect();
        return connection;
    }

    /**
     * Returns a buffered body stream, which the caller must close, when checkStatusCodeLocalized
     * accepts the code. Otherwise it throws HttpException; with versionCheck set, a bad
     * API-Version header is reported before the server's own error.
     */
    public static InputStream requestStream(Context context, SydeRoAppUser user, String url, Map<String, ?> params, HttpMethod method, boolean versionCheck)
            throws HttpException, IOException {
        HttpsURLConnection connection = openConnection(user, url, params, method, versionCheck);
        if (HttpException.checkStatusCodeLocalized(connection.getResponseCode(), context)) {
            return new BufferedInputStream(connection.getInputStream(), 8192);
        }
        if (versionCheck) {
            checkApiVersion(context, connection);
        }
        // When the error body is JSON, its "error" field replaces the generic text; a non-JSON
        // body keeps the generic text. Example: a 409 with {"error":"Duplicate"} throws
        // HttpException(409, "Duplicate").
        JSONObject response = readJsonOrNull(connection.getErrorStream());
        String error = "Something went wrong";
        if (response != null && response.has("error")) {
            error = response.optString("error");
        }
        throw new HttpException(connection.getResponseCode(), error);
    }

    /**
     * requestStream for a bare token, with the non-localized status check and no version check.
     */
    private static InputStream getTokenResponseStream(String url, Map<String, ?> params, HttpMethod method, String token) throws HttpException, IOException {
        HttpsURLConnection connection = openTokenConnection(url, params, method, token);
        if (HttpException.checkStatusCode(connection.getResponseCode())) {
            return new BufferedInputStream(connection.getInputStream(), 8192);
        }
        JSONObject response = readJsonOrNull(connection.getErrorStream());
        String error = "Something went wrong";
        if (response != null && response.has("error")) {
            error = response.optString("error");
        }
        throw new HttpException(connection.getResponseCode(), error);
    }

    /**
     * Runs requestString with the version check. A body that is not a JSON object is logged and
     * becomes a 500 HttpException whose localized text comes from the user's context.
     */
    public static JSONObject requestCheckedJson(Context context, SydeRoAppUser user, String url, Map<String, ?> params, HttpMethod method)
            throws HttpException, IOException {
        try {
            return new JSONObject(requestString(context, user, url, params, method, true));
        } catch (JSONException e) {
            Logger.error(HttpClient.class.getSimpleName(), e.getMessage(), e);
            throw new HttpException(500, user.getContext().getString(R.string.invalid_server_response));
        }
    }

    /**
     * Parses the error stream instead of throwing when the status is rejected, so the caller must
     * tell outcomes apart from the JSON.
     */
    public static JSONObject readJsonWithContext(Context context, HttpsURLConnection connection)
            throws HttpException, IOException, JSONException {
        InputStream stream;
        if (HttpException.checkStatusCodeLocalized(connection.getResponseCode(), context)) {
            stream = connection.getInputStream();
        } else {
            stream = connection.getErrorStream();
        }
        return readJson(stream);
    }

    /**
     * Token counterpart of requestJson, with a fixed English message for a non-JSON body.
     */
    public static JSONObject requestTokenJson(HttpMethod method, String requestUrl, Map<String, String> params, String token) throws HttpException, IOException {
        try {
            return new JSONObject(requestTokenString(requestUrl, params, method, token));
        } catch (JSONException e) {
            Logger.error(HttpClient.class.getSimpleName(), e.getMessage(), e);
            throw new HttpException(500, "Invalid server response");
        }
    }

    /**
     * Joins all lines without their breaks, closes the stream and parses one JSON object; a JSON
     * array or an empty body throws JSONException.
     */
    public static JSONObject readJson(InputStream stream) throws IOException, JSONException {
        try (InputStream in = new BufferedInputStream(stream, 8192)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return new JSONObject(builder.toString());
        }
    }

    /**
     * requestCheckedJson without the API version check.
     */
    public static JSONObject requestJson(Context context, SydeRoAppUser user, String url, Map<String, ?> params, HttpMethod method)
            throws HttpException, IOException {
        try {
            return new JSONObject(requestString(context, user, url, params, method, false));
        } catch (JSONException e) {
            Logger.error(HttpClient.class.getSimpleName(), e.getMessage());
            throw new HttpException(500, user.getContext().getString(R.string.invalid_server_response));
        }
    }

    /**
     * URL-encodes keys and values as UTF-8 in the map's iteration order and skips null values.
     * Example: {q="a b", page=2, x=null} gives "?q=a+b&page=2". A null or empty map, or one whose
     * values are all null, gives "".
     */
    public static String buildQuery(Map<String, ?> params) throws UnsupportedEncodingException {
        if (params == null || params.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder("?");
        for (String key : params.keySet()) {
            if (params.get(key) == null) {
                continue;
            }
            builder.append(URLEncoder.encode(key, "UTF-8"));
            builder.append("=");
            builder.append(URLEncoder.encode(params.get(key).toString(), "UTF-8"));
            builder.append("&");
        }
        // Removes the trailing '&', or the lone '?' when nothing was appended.
        builder.setLength(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Drains requestStream into one string without line breaks and closes it; HttpException passes
     * through unchanged.
     */
    public static String requestString(Context context, SydeRoAppUser user, String url, Map<String, ?> params, HttpMethod method, boolean versionCheck)
            throws HttpException, IOException {
        try (InputStream stream = requestStream(context, user, url, params, method, versionCheck)) {
            BufferedReader read = new BufferedReader(new InputStreamReader(stream));
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = read.readLine()) != null) {
                output.append(line);
            }
            return output.toString();
        }
    }

    /**
     * requestString for a bare token.
     */
    public static String requestTokenString(String url, Map<String, ?> params, HttpMethod method, String token) throws HttpException, IOException {
        try (InputStream stream = getTokenResponseStream(url, params, method, token)) {
            BufferedReader read = new BufferedReader(new InputStreamReader(stream));
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = read.readLine()) != null) {
                output.append(line);
            }
            return output.toString();
        }
    }

    /**
     * Only JSONException becomes null; read failures still throw IOException.
     */
    private static JSONObject readJsonOrNull(InputStream stream) throws IOException {
        try {
            return readJson(stream);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Sends json as a UTF-8 body to url relative to the user's base URL, with the user's token,
     * and returns the reply as JSON even for a rejected status.
     */
    public static JSONObject postJson(
            Context context, SydeRoAppUser user,
            String url, Map<String, ?> params, HttpMethod method, JSONObject json)
            throws HttpException, IOException {
        HttpsURLConnection connection = openTokenStreamingConnection(user.getUrl() + url, params, user.getToken(), method);
        try (OutputStream stream = new BufferedOutputStream(connection.getOutputStream())) {
            byte[] body = json.toString().getBytes("UTF-8");
            stream.write(body);
            // Closing ends the chunked body so the response can be read.
            stream.close();
            return readJsonWithContext(context, connection);
        } catch (JSONException e) {
            Logger.error(HttpClient.class.getSimpleName(), e.getMessage(), e);
            throw new HttpException(500, user.getContext().getString(R.string.invalid_server_response));
        }
    }

    /**
     * postJson for a bare token and an absolute url, using the non-localized status check and a
     * fixed error message.
     */
    public static JSONObject postTokenJson(HttpMethod method, String url, Map<String, String> params, JSONObject json, String token)
            throws HttpException, IOException {
        HttpsURLConnection connection = openTokenStreamingConnection(url, params, token, method);
        try (OutputStream stream = new BufferedOutputStream(connection.getOutputStream())) {
            byte[] body = json.toString().getBytes("UTF-8");
            stream.write(body);
            stream.close();
            return readJsonResponse(connection);
        } catch (JSONException e) {
            Logger.error(HttpClient.class.getSimpleName(), e.getMessage(), e);
            throw new HttpException(500, "Invalid server response");
        }
    }

    /**
     * readJsonWithContext with the non-localized status check.
     */
    public static JSONObject readJsonResponse(HttpsURLConnection connection) throws HttpException, IOException, JSONException {
        InputStream stream;
        if (HttpException.checkStatusCode(connection.getResponseCode())) {
            stream = connection.getInputStream();
        } else {
            stream = connection.getErrorStream();
        }
        return readJson(stream);
    }

    /**
     * Initialises a TLS context with the platform's default key managers, trust managers and
     * randomness. It installs the TlsSocketFactory-wrapped factory as the default for
     * HttpsURLConnections created afterwards. On failure it only logs, leaving the earlier default
     * in place.
     */
    public static void initTls() {
        SSLContext context;
        try {
            context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(context.getSocketFactory()));
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            Logger.error(HttpClient.class.getCanonicalName(), e.getMessage(), e);
        }
    }

    public enum HttpMethod {
        GET, POST, DELETE, PUT
    }
}
