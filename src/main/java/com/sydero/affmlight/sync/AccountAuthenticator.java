/*
 * Answers the account manager's requests for the app's account type. Adding an account becomes an
 * intent for the login screen, and a feature check always answers false. Confirming credentials
 * returns null, and the other operations throw UnsupportedOperationException. The context given at
 * construction is kept only to build that intent.
 */
package com.sydero.affmlight.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sydero.affmlight.view.activity.LoginActivity;

/**
 * Authenticator of the account type "com.sydero.affm". The app adds the account itself when the
 * user logs in and keeps the server's token as its password, so adding an account from the
 * system's settings opens the login screen and there is nothing else to authenticate here.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Used only by addAccount to address the login screen.
     */
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(context, LoginActivity.class);
        // The response is passed along in the intent, while the requested account type, token
        // type, features and options are ignored here.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle result = new Bundle();
        // Returning KEY_INTENT instead of an account tells the account manager to launch this
        // intent to finish adding the account.
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // Nothing is checked and the response is never called.
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // The answer is false whatever features are asked for, so a lookup that requires features
        // finds no account of this type.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
