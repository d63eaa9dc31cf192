/*
 * Gives WebView JavaScript a fixed JSON object; each getData call returns it freshly serialized.
 */
package com.sydero.affmlight.web;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;

public class NetworkJSInterface {

    final private JSONObject json;

    public NetworkJSInterface(JSONObject json) {
        this.json = json;
    }

    @JavascriptInterface
    public String getData() {
        return json.toString();
    }
}
