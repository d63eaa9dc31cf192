/*
 * Holds the result of one API call: the status mapped through HttpStatus, the raw body text and
 * that text parsed as a JSON object. Instances come only from the two package-level factories used
 * by ApiClient.
 */
package com.sydero.affmlight.net.http;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    private final JSONObject body;
    private final String rawBody;
    private final HttpStatus status;

    private ApiResponse(JSONObject body, String rawBody, int status){
        this.body = body;
        this.rawBody = rawBody;
        // Codes missing from the enum fall back by range in fromCode, so for example 206 is stored
        // as OK and counts as success.
        this.status = HttpStatus.fromCode(status);
    }

    /**
     * Both bodies are null, so getJson returns null and describe prints the status alone.
     */
    static ApiResponse emptyWithStatus(int status){
        return new ApiResponse(null, null, status);
    }

    static ApiResponse parse(String rawBody, int status) throws JSONException {
        JSONObject jo = new JSONObject(rawBody);
        return new ApiResponse(jo, rawBody, status);
    }

    /**
     * For example, parse("{}", 200) describes as "200 : Ok : {}".
     */
    public String describe(){
        StringBuilder message = new StringBuilder();

        message.append(status.toString());

        if (rawBody != null && !rawBody.isEmpty()) {
            message.append(" : ");
            message.append(rawBody);
        }
        return message.toString();
    }

    public JSONObject getJson() {
        return body;
    }

    public boolean isSuccess(){
        return status.isSuccess();
    }
}
