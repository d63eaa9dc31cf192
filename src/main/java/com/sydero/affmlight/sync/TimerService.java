/*
 * Keeps request timers ticking in the background. TimerManager holds the timers in a map that is
 * backed by the database, and the service's receiver changes them on broadcasts and then restarts
 * ticking. tick finds the current timer and broadcasts its time locally. While that timer runs,
 * tick also shows an ongoing notification and posts itself again a second later on the main
 * handler. When the current timer is paused or absent the notification is removed, and when no
 * timers remain the service stops; onDestroy clears the static running flag.
 */
package com.sydero.affmlight.sync;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sydero.affmlight.R;
import com.sydero.affmlight.data.RequestTimerRecord;
import com.sydero.affmlight.model.RequestTimer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the request timers. The timers live in TimerManager; this service resumes, pauses and
 * removes them on the broadcasts "com.sydero.affmlight.TimerService.start", ".pause" and
 * ".removeData" (extra "R_Request_ID"), drops all of them on ".terminate", and publishes the time
 * of the current timer every second as the local broadcast "display_time" (extra "DISPLAY").
 * It stops once no timer is left.
 */
public class TimerService extends Service {

    /**
     * Senders must use these exact action strings and put the request id in R_Request_ID.
     */
    private static final String ACTION_START = "com.sydero.affmlight.TimerService.start";
    private static final String ACTION_PAUSE = "com.sydero.affmlight.TimerService.pause";
    private static final String ACTION_REMOVE = "com.sydero.affmlight.TimerService.removeData";
    private static final String ACTION_TERMINATE = "com.sydero.affmlight.TimerService.terminate";

    /**
     * Static so startIfNotRunning can check it without a service instance; onCreate sets it and
     * onDestroy clears it.
     */
    private static boolean running;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks(tick) finds and cancels exactly the pending
     * post.
     */
    private final Runnable tick = this::tick;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives 0, which matches no timer unless a request has id 0, and
            // start, pause and remove then do nothing.
            long requestId = intent.getLongExtra("R_Request_ID", 0);
            TimerManager manager = TimerManager.getInstance();
            switch (intent.getAction()) {
                case ACTION_START:
                    manager.startTimer(requestId);
                    break;
                case ACTION_PAUSE:
                    manager.pauseTimer(requestId);
                    break;
                case ACTION_REMOVE:
                    manager.removeTimer(requestId);
                    break;
                case ACTION_TERMINATE:
                    // Ignores the request id and empties both the map and the table.
                    manager.removeAll();
                    break;
            }
            // Restarting right after a change publishes the new state at once, instead of up to a
            // second later, and leaves only one pending tick.
            restartTicking();
        }
    };

    /**
     * Avoids another start command while the flag is set; if the service is not running,
     * startService creates it and onCreate sets the flag.
     */
    public static void startIfNotRunning(Activity activity) {
        if (!running) {
            activity.startService(new Intent(activity, TimerService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_START);
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_REMOVE);
        filter.addAction(ACTION_TERMINATE);
        // RECEIVER_NOT_EXPORTED exists from Android 13 on and keeps broadcasts from other apps
        // away from the receiver; older versions register without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command, including the one after a sticky restart, begins a fresh tick
        // chain, and pending ticks are removed first.
        restartTicking();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        // Cancels the pending tick so that no tick runs after the service is gone.
        handler.removeCallbacks(tick);
        unregisterReceiver(receiver);
        // Clears the ongoing notification so that it does not outlive the service.
        getNotificationManager().cancel(RequestTimerRecord.NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Cancels any scheduled tick before running one now, so at most one tick chain exists at a
     * time.
     */
    private void restartTicking() {
        handler.removeCallbacks(tick);
        tick();
    }

    /**
     * Publishes the current time; runs again after a second while a timer runs. With only paused
     * timers it waits for the next broadcast, with none it stops the service.
     */
    private void tick() {
        TimerManager manager = TimerManager.getInstance();
        RequestTimer timer = manager.getCurrentTimer();
        // The broadcast goes out even with no timer, showing 00:00:00, so listeners reset their
        // display.
        String display = timer == null ? TimerManager.ZERO_TIME : timer.getDisplayTime();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("display_time").putExtra("DISPLAY", display));

        if (timer != null && timer.isRunning()) {
            // The same notification id is reused each second, so the entry updates in place;
            // setOnlyAlertOnce keeps the updates silent, and the TIMER_CHANNEL channel must exist
            // on Android 8 and newer for the notification to show.
            getNotificationManager().notify(RequestTimerRecord.NOTIFICATION_ID,
                    new NotificationCompat.Builder(this, "TIMER_CHANNEL")
                            .setSmallIcon(R.drawable.ic_timer_theme_on_accent_surface_24dp)
                            .setContentTitle(timer.getTitle())
                            .setContentText(display)
                            .setOngoing(true)
                            .setOnlyAlertOnce(true)
                            .build());
            handler.postDelayed(tick, 1000L);
        } else {
            getNotificationManager().cancel(RequestTimerRecord.NOTIFICATION_ID);
            // Paused timers keep the service alive without ticking, and a later start broadcast
            // resumes the chain through restartTicking.
            if (!manager.hasTimers()) {
                stopSelf();
            }
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The timers of this process, one per request. They are stored in AFTS_RequestTimer, so a
     * restarted process finds them again.
     */
    public static class TimerManager {

        /**
         * Shown for a request without a timer, and by tick when there is no timer at all.
         */
        static final String ZERO_TIME = "00:00:00";

        /**
         * Created on the first getInstance call and kept for the life of the process.
         */
        private static TimerManager instance;

        /**
         * Keyed by request id, so a request has at most one timer; insertion order is kept, which
         * matters for ties in getCurrentTimer.
         */
        private final Map<Long, RequestTimer> timers = new LinkedHashMap<>();

        private TimerManager() {
            // Reads the stored timers once, when the instance is first made; after that every
            // change updates both the map and the row.
            for (RequestTimer timer : RequestTimer.get(new ArrayList<>())) {
                timers.put(timer.getRequestId(), timer);
            }
        }

        public static synchronized TimerManager getInstance() {
            if (instance == null) {
                instance = new TimerManager();
            }
            return instance;
        }

        /**
         * Replaces any timer of the request with a new running one.
         */
        public void createTimer(long requestId, String title, String summary) {
            // Removing first also deletes the old row, so the table never holds two timers for the
            // same request.
            removeTimer(requestId);
            RequestTimer timer = new RequestTimer(requestId, title, summary);
            // The timer is started before insert, so the new row already records the running
            // state.
            timer.start();
            timer.insert();
            timers.put(requestId, timer);
        }

        public void removeTimer(long requestId) {
            RequestTimer timer = timers.remove(requestId);
            if (timer != null) {
                timer.delete();
            }
        }

        void removeAll() {
            timers.clear();
            RequestTimer.deleteAll();
        }

        void startTimer(long requestId) {
            RequestTimer timer = timers.get(requestId);
            if (timer != null) {
                timer.start();
                // Each state change is written back at once, so a restarted process resumes from
                // the last start or pause.
                timer.update();
            }
        }

        public void pauseTimer(long requestId) {
            RequestTimer timer = timers.get(requestId);
            if (timer != null) {
                timer.pause();
                timer.update();
            }
        }

        /**
         * False when the request has no timer.
         */
        public boolean isPaused(long requestId) {
            RequestTimer timer = timers.get(requestId);
            return timer != null && timer.isPaused();
        }

        public boolean containsTimer(long requestId) {
            return timers.containsKey(requestId);
        }

        public boolean hasTimers() {
            return !timers.isEmpty();
        }

        public String getDisplayTime(long requestId) {
            RequestTimer timer = timers.get(requestId);
            return timer == null ? ZERO_TIME : timer.getDisplayTime();
        }

        public int getHours(long requestId) {
            RequestTimer timer = timers.get(requestId);
            // A request with no timer gives 0, as getMinutes does, matching ZERO_TIME.
            return timer == null ? 0 : timer.getHours();
        }

        public int getMinutes(long requestId) {
            RequestTimer timer = timers.get(requestId);
            return timer == null ? 0 : timer.getMinutes();
        }

        /**
         * The latest started running timer, else a paused one; null without timers.
         */
        RequestTimer getCurrentTimer() {
            // Sorting a copy leaves the map's order untouched; the order comes from RequestTimer's
            // compareTo, and because Collections.sort is stable, equal timers keep their insertion
            // order.
            List<RequestTimer> list = new ArrayList<>(timers.values());
            Collections.sort(list);
            return list.isEmpty() ? null : list.get(0);
        }
    }
}
