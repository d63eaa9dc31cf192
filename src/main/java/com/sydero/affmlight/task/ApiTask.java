/*
 * Base for one-shot REST calls run as AsyncTasks. A subclass implements doRequest on the
 * background thread, usually via requireContext and requestJson, and may hook onStart and onResult
 * on the main thread. The final lifecycle methods time the call, swallow exceptions into a log,
 * and notify every registered TaskCallback with the shared TaskError before onResult runs.
 * Failures reach callbacks only as null data unless a subclass fills TaskError.
 */
package com.sydero.affmlight.task;

import android.content.Context;
import android.os.AsyncTask;

import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.Logger;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public abstract class ApiTask<T> extends AsyncTask<Object, String, T> {

    private static final String TAG = ApiTask.class.getSimpleName();
    private long startTime;
    private List<TaskCallback<T>> callbacks = new ArrayList<>();
    /**
     * One instance for the task's life, handed to every callback; only the package-private setters
     * fill it.
     */
    protected TaskError taskError;

    /**
     * A null callback is skipped, leaving the list empty. Installs a process-wide CookieManager
     * once, so later HTTP connections share cookies across tasks.
     */
    public ApiTask(TaskCallback<T> callback) {
        if(callback != null) this.callbacks.add(callback);
        taskError = new TaskError();
        if (CookieHandler.getDefault() == null) {
            Logger.verbose(TAG, "Instantiating new CookieHandler");
            CookieHandler.setDefault(new CookieManager());
        }
    }

    public interface TaskCallback<T> {

        void onComplete(TaskError result, T data);
    }

    public static class TaskError {

        private String message;
        private Exception error;

        public String getMessage() {
            return this.message;
        }

        public Exception getError() {
            return this.error;
        }

        void setMessage(String message) {
            this.message = message;
        }

        public void setError(Exception e) {
            this.error = e;
        }
    }

    public static class MissingArgumentException extends Exception {

        /**
         * Example: owner ModuleListTask with Context yields "expected object(s) of type: [class
         * android.content.Context] in" followed by the owner's canonical name.
         */
        public MissingArgumentException(Class owner, Class... classes) {
            super("expected object(s) of type: " + Arrays.toString(classes) + " in " + owner.getCanonicalName());

        }
    }

    protected void onStart() {
        // to be extended
    }

    protected void onResult(T data) {
        // to be extended
    }

    protected abstract T doRequest(Object... args) throws Exception;

    /**
     * Extracts the context from the arguments of an api task's doRequest() method.
     * @param args the arguments received by the doRequest method
     * @return the first context found in the arguments
     * @throws MissingArgumentException if no context was specified
     */
    protected Context requireContext(Object[] args) throws MissingArgumentException {
        for(Object arg: args) {
            if(arg instanceof Context) {
                return (Context)arg;
            }
        }
        throw new MissingArgumentException(this.getClass(), Context.class);
    }

    /**
     * Resolves the route against the session user's base URL and returns the parsed reply. A
     * missing or invalid user is passed to the localized 401 check; if that check returns, a null
     * user makes this method return null, which callers must handle.
     */
    protected JSONObject requestJson(Context context, String route, Map<String, ?> params, HttpClient.HttpMethod method) throws HttpException, IOException {
        SydeRoAppUser user = SessionManager.getCurrentUser(context);
        if(user == null || !user.isValid()) {
            HttpException.checkStatusCodeLocalized(HttpsURLConnection.HTTP_UNAUTHORIZED, context);
        }
        if(user != null) {
            String url = user.getUrl() + route;
            JSONObject response = HttpClient.requestCheckedJson(context, user, url, params, method);
            // The server reports failures in an error key; it becomes a 400 HttpException.
            if(response.has("error")) {
                throw new HttpException(HttpsURLConnection.HTTP_BAD_REQUEST, response.optString("error"));
            }
            return response;
        }
        return null;
    }

    @Override
    protected final T doInBackground(Object... args) {
        try {
            return doRequest(args);
        } catch (Exception e) {
            this.logError(e);
            return null;
        }
    }

    protected void logCancelled() {
        Logger.warn(TAG, "on_Cancelled: task: " + this.getClass().getCanonicalName());
    }

    @Override
    protected final void onCancelled() {
        // On cancellation every callback gets null data, and onResult is not called.
        TaskCallback cb;
        for(int i = 0; i < this.callbacks.size(); i++) {
            cb = this.callbacks.get(i);
            cb.onComplete(this.taskError, null);
        }
        logCancelled();
    }

    private void logError(Exception e) {
        Logger.warn(TAG, e.getMessage(), e);
    }

    @Override
    protected final void onPostExecute(T data) {
        TaskCallback cb;
        Logger.verbose(TAG, "Handled request in " + formatDuration(System.currentTimeMillis() - this.startTime));
        for(int i = 0; i < this.callbacks.size(); i++) {
            cb = this.callbacks.get(i);
            cb.onComplete(this.taskError, data);
        }
        this.onResult(data);
    }

    @Override
    protected final void onPreExecute() {
        // Runs on the main thread before doInBackground, so onStart may touch UI.
        this.startTime = System.currentTimeMillis();
        this.onStart();
    }

    void setMessage(String message) {
        this.taskError.setMessage(message);
    }

    void setError(Exception e) {
        this.taskError.setError(e);
    }

    /**
     * Splits milliseconds into seconds at the last three digits: 56 gives "56ms", 999 gives
     * "999ms", 1234 gives "1.234s", 12345 gives "12.345s".
     */
    private static String formatDuration(long milliseconds) {
        String str = milliseconds + "";
        return (str.length() < 4) ?
            str + "ms" :
            str.substring(0, str.length() - 3) + "." + str.substring(str.length() - 3) + "s";

    }


}
