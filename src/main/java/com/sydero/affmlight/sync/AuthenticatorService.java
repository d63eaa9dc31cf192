/*
 * Service whose binder is the app's AccountAuthenticator, for the system's account manager.
 */
package com.sydero.affmlight.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the account manager the authenticator of the app's account type.
 */
public class AuthenticatorService extends Service {

    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        // The system calls onCreate before onBind, so onBind always finds the authenticator set.
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
