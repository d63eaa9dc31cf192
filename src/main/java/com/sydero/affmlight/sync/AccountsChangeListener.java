/*
 * Listens for changes to the device's accounts. On each change it asks the application to make
 * sure the user of the activity given at construction is logged in.
 */
package com.sydero.affmlight.sync;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.app.Application;

import com.sydero.affmlight.framework.SydeRoApplication;

/**
 * Re-checks the login of an activity whenever the device's accounts change, so removing the app's
 * account (for example in the system settings) sends the user to the login screen.
 */
public class AccountsChangeListener implements OnAccountsUpdateListener {

    private final Activity activity;

    public AccountsChangeListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        Application app = activity.getApplication();
        // A finishing activity is skipped, and an application that is not a SydeRoApplication has
        // no ensureLoggedIn, so nothing happens in either case; the accounts passed in are never
        // looked at.
        if (!activity.isFinishing() && app instanceof SydeRoApplication) {
            ((SydeRoApplication) app).ensureLoggedIn(activity);
        }
    }
}
