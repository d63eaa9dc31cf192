/*
 * Declares the four calls the rest of the app uses to reach the server, each taking a path and
 * optional query params and returning an ApiResponse or throwing on an HTTP, I/O or JSON failure.
 */
package com.sydero.affmlight.net.http;

import com.sydero.affmlight.util.HttpException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface ApiService {

    ApiResponse postJson(String path, JSONObject data, QueryParam... queryParams) throws HttpException, IOException, JSONException;

    ApiResponse putJson(String path, JSONObject data, QueryParam... queryParams) throws HttpException, IOException, JSONException;

    ApiResponse get(String path, QueryParam... queryParams) throws HttpException, IOException, JSONException;

    ApiResponse delete(String path, QueryParam... queryParams) throws HttpException, IOException, JSONException;

}
