/*
 * Base for background WorkManager jobs that fetch JSON from the signed-in user's server and post
 * notifications that open the app. fetchJson looks up the current user on every call and sends a
 * GET through HttpClient. showNotification builds a grouped, auto-cancelling notification whose
 * tap launches the given intent.
 */
package com.sydero.affmlight.work;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.sydero.affmlight.R;
import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.view.activity.MainActivity;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseWorker extends Worker {

    public BaseWorker(Context ctx, WorkerParameters params){
        super(ctx, params);
    }

    protected void showNotification(String title, String text, Intent intent, String notificationChannelId, int notificationId, String group){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext(), notificationChannelId);
        builder.setSmallIcon(R.drawable.ic_sydero_theme_on_accent_surface_24dp);
        builder.setContentTitle(title);
        builder.setContentText(text);
        // 0 is NotificationCompat.PRIORITY_DEFAULT.
        builder.setPriority(0);
        builder.setGroup(group);
        builder.setAutoCancel(true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.getApplicationContext());
        // Puts the manifest-declared parents of MainActivity beneath the given intent, so Back
        // from the opened screen goes through them.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);

        // Every call uses request code 0, so with FLAG_UPDATE_CURRENT a matching earlier
        // PendingIntent gets the new extras; Android 12 and later require a mutability flag such
        // as FLAG_IMMUTABLE.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(resultPendingIntent);

        NotificationManager manager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.notify(notificationId, builder.build());
    }

    protected JSONObject fetchJson(String path, Map<String, String> params) throws HttpException, IOException {

        SydeRoAppUser user = SessionManager.getCurrentUser(this.getApplicationContext());

        // The path is appended directly to the user's base URL, so it must carry its own
        // separator; HttpClient errors pass to the caller.
        return HttpClient.requestCheckedJson(
                this.getApplicationContext(),
                user,
                user.getUrl() + path,
                params, HttpClient.HttpMethod.GET);

    }
}
