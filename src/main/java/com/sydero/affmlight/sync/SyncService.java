/*
 * Service whose binder is the app's SyncAdapter, which the sync framework binds to in order to run
 * syncs.
 */
package com.sydero.affmlight.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the sync framework the app's sync adapter.
 */
public class SyncService extends Service {

    private SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        // Built once in onCreate with the application context, and kept for every later bind.
        syncAdapter = new SyncAdapter(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
