/*
 * Runs one token-authorised JSON request off the main thread and reports the outcome to a
 * CompletionListener. Instances come only from RestTaskBuilder, which checks that path, method and
 * token are set. The task then chooses a body-carrying or a parameter-only HttpClient call by
 * method and keeps any HTTP or IO exception. In onPostExecute it calls either onComplete or
 * onFailure.
 */
package com.sydero.affmlight.task;

import android.util.Log;

import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpClient.HttpMethod;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class RestTask extends CallbackTask<Void, JSONObject, JSONObject> {
	private static final String TAG = RestTask.class.getSimpleName();

	private final HttpMethod method;
	private final String fullPath;
	private final Map<String, String> params;
	private final String authToken;
	private final JSONObject body;

	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
	 * main thread.
	 */
	private Exception exception;

	public static final class RestTaskBuilder {
		private static final String TAG = RestTaskBuilder.class.getSimpleName();

		private HttpMethod method;
		private Map<String, String> params;
		private String fullPath;
		private String authToken;
		private JSONObject body;
		private CompletionListener<JSONObject, JSONObject> listener;

		public RestTaskBuilder setAuthToken(String authToken) {
			this.authToken = authToken;
			return this;
		}

		public RestTaskBuilder setBody(JSONObject body) {
			this.body = body;
			return this;
		}

		/**
		 * A missing path, method or token throws IllegalStateException. A body used with GET is
		 * only logged and build still succeeds. Params and listener may stay null.
		 */
		public RestTask build() {
			if (null == fullPath) {
				throw new IllegalStateException(
						"field 'fullPath' is required for all RESTTasks.");
			}
			if (null == method) {
				throw new IllegalStateException(
						"method is required for all RESTTasks.");
			}
			if (method == HttpMethod.GET && null != body) {
				Log.e(TAG,
						"build: trying to use body with method GET.");
			}
			if (null == authToken) {
				throw new IllegalStateException(
						"field 'authToken is required for all RESTTasks.");
			}
			return new RestTask(fullPath, method, body, params, authToken,
					listener);
		}

		public RestTaskBuilder setListener(
				CompletionListener<JSONObject, JSONObject> listener) {
			this.listener = listener;
			return this;
		}

		public RestTaskBuilder setFullPath(String fullPath) {
			this.fullPath = fullPath;
			return this;
		}

		public RestTaskBuilder setMethod(HttpMethod method) {
			this.method = method;
			return this;
		}

		public RestTaskBuilder setParams(Map<String, String> params) {
			this.params = params;
			return this;
		}
	}

	// use RestTaskBuilder instead
	private RestTask(String fullPath, HttpMethod method, JSONObject body,
			Map<String, String> params, String authToken,
			CompletionListener<JSONObject, JSONObject> listener) {
		this.method = method;
		this.fullPath = fullPath;
		this.params = params;
		this.authToken = authToken;
		this.mListener = listener;
		// A null body is replaced by an empty JSONObject, so POST and PUT always send an object.
		if (body == null) {
			this.body = new JSONObject();
		} else {
			this.body = body;
		}
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			// Only POST and PUT send the body; every other method goes through requestTokenJson
			// with the params alone.
			if (method == HttpMethod.POST || method == HttpMethod.PUT) {
				return HttpClient.postTokenJson(method, fullPath, this.params,body,
						this.authToken);
			} else {
				return HttpClient.requestTokenJson(method, fullPath,
						this.params, this.authToken);
			}
		} catch (HttpException e) {
			Log.e(TAG, "doInBackground: ", e);
			// The exception is kept for the listener, so onPostExecute reports a failure.
			exception = e;
			return null;
		} catch (IOException e) {
			Log.e(TAG, "doInBackground: ", e);
			exception = e;
			return null;
		}

	}

	@Override
	protected void onPostExecute(JSONObject json) {
		// An exception gives onFailure(exception, null). A reply with an "error" key gives
		// onFailure(null, json). Anything else, including a null reply with no exception, gives
		// onComplete.
		if (mListener != null) {
			if (exception == null) {
				if (json != null && json.has("error")) {
					mListener.onFailure(null, json);
				} else {
					mListener.onComplete(json);
				}
			} else {
				mListener.onFailure(exception, json);
			}
		}
	}

}
