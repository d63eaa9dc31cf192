/*
 * Sync adapter for the app's account. When the framework runs a sync, it ignores the account,
 * extras and provider and refills the cache through MergeSyncWorkerHelper.
 */
package com.sydero.affmlight.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.sydero.affmlight.work.sync.MergeSyncWorkerHelper;

/**
 * The sync of the authority "com.sydero.affmlight.sync.provider" for the app's account: runs the
 * workers of the user's modules once, as the login's cache fill does.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context) {
        // true turns on auto-initialization, so the framework can mark the adapter syncable
        // without a separate initialization sync.
        super(context, true);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        // onPerformSync runs on the adapter's own thread, so this call may block; syncResult is
        // never filled in.
        MergeSyncWorkerHelper.getInstance().initializeCache();
    }
}
