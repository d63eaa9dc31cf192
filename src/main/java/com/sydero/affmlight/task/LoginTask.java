/*
 * Logs a user in and prepares the device account for syncing. doRequest branches on whether a
 * session user already exists. A first login registers the device with a registration service to
 * learn the server URL and the active period, while a returning login reuses the stored URL and
 * validity. Both paths call authenticate, which fetches a token, stores the user and its modules
 * locally, and writes the token and user fields onto a single Android account with hourly periodic
 * sync. Translations are then loaded, and onResult forwards either success or the recorded task
 * error to the listener.
 */
package com.sydero.affmlight.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.sydero.affmlight.R;
import com.sydero.affmlight.framework.SydeRoApplication;
import com.sydero.affmlight.framework.SydeRoAppUser;
import com.sydero.affmlight.framework.SessionManager;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.model.User;
import com.sydero.affmlight.util.HttpClient;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginTask extends ApiTask<Boolean> {

    private static final String TAG = LoginTask.class.getSimpleName();
    private final String webLogin;
    private final String password;
    private String organizationCode;
    private LoginListener listener;

    /**
     * Passes a null callback to the base class; results reach the caller only through the
     * LoginListener.
     */
    public LoginTask(String organizationCode, String webLogin, String password, LoginListener callback) {
        super(null);
        this.organizationCode = organizationCode;
        this.webLogin = webLogin;
        this.password = password;
        this.listener = callback;
    }

    @SuppressLint("HardwareIds")
    public static JSONObject registerDevice(String organizationCode, String user, Context appContext) throws HttpException, IOException {
        Map<String, String> args = new HashMap<>();
        args.put("OrganizationCode", organizationCode);
        args.put("WebLogin", user);
        args.put("InstallationUUID", SessionManager.getInstallationId(appContext));
        args.put("AppVersion", "v2.3.8.1");
        args.put("AppVersionCode", "100");
        args.put("Device", Build.DEVICE);
        args.put("Display", Build.DISPLAY);
        args.put("Fingerprint", Build.FINGERPRINT);
        args.put("Hardware", Build.HARDWARE);
        args.put("Manufacturer", Build.MANUFACTURER);
        args.put("Model", Build.MODEL);
        args.put("Product", Build.PRODUCT);
        args.put("Serial", Build.SERIAL);
        args.put("Sdk_int", "" + Build.VERSION.SDK_INT);
        String url = "https://www.vendor.example/acse/";
        return HttpClient.requestJson(appContext, null, url, args, HttpClient.HttpMethod.POST);
    }

    /**
     * Converts a period in days to an absolute expiry in epoch milliseconds; for example, validFor
     * 30 gives now plus 30 × 86,400,000 = 2,592,000,000 ms.
     */
    private static boolean loginForDays(String user, String pass, String organizationCode, Context context, String url, int validFor) throws Exception {
        long millisInADay = 24 * 60 * 60 * 1000;
        long expirationTime = System.currentTimeMillis() + (validFor * millisInADay);
        return authenticate(user, pass, organizationCode, context, url, expirationTime);
    }

    private static boolean authenticate(
            String user,
            String pass,
            String organizationCode, Context context,
            String url,
            long validUntil
    ) throws Exception {
        Map<String, String> args = new HashMap<>();
        args.put("WebLogin", user);
        args.put("Password", pass);
        String tokenUrl = url + "/gettoken";
        // Token, expirationTime and the user object are read with get methods, so a missing key
        // throws. C_BPartner_ID, Email and AD_Language are optional and default to 0 or an empty
        // string.
        JSONObject resultJson = HttpClient.requestCheckedJson(context, null, tokenUrl, args, HttpClient.HttpMethod.POST);
        String accessToken = resultJson.getString("token");
        long expirationTime = resultJson.getLong("expirationTime");
        JSONObject jsonUser = resultJson.getJSONObject("user");
        String name = jsonUser.getString("Name");
        long adUserId = jsonUser.getLong("AD_User_ID");
        long cBPartnerId = jsonUser.optLong("C_BPartner_ID");
        String email = jsonUser.optString("Email");
        String adLanguage = jsonUser.optString("AD_Language");
        // The user and module records are saved before the account checks below, so they persist
        // even when this method then returns false or throws.
        new User(jsonUser).insert();
        JSONObject modules = resultJson.getJSONObject("modules");
        com.sydero.affmlight.model.Module.create(modules.getJSONArray("result"));
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        if (accountManager == null) {
            Logger.error(TAG, "do_InBackground: Null AccountManager.");
            return false;
        }

        Account[] accounts = accountManager.getAccountsByType("com.sydero.affm");
        Account account;
        // Only the first account of this type is ever used. A new account is added with the token
        // as its password; an existing one just gets the new token.
        if (accounts.length <= 0) {
            account = new Account(user, "com.sydero.affm");
            if (!accountManager.addAccountExplicitly(account, accessToken, null)) {
                throw new Exception("Could not add account");
            }
        } else {
            account = accounts[0];
            accountManager.setPassword(account, accessToken);
        }

        accountManager.setUserData(account, "AD_User_ID", String.valueOf(adUserId));
        accountManager.setUserData(account, "C_BPartner_ID", String.valueOf(cBPartnerId));
        accountManager.setUserData(account, "Email", email);
        accountManager.setUserData(account, "AD_Language", adLanguage);
        accountManager.setUserData(account, "URL", url);
        // validUntil is the session limit computed by the caller, while expirationTime is the
        // token expiry sent by the server; both are kept.
        accountManager.setUserData(account, "validUntil", String.valueOf(validUntil));
        accountManager.setUserData(account, "Name", name);
        accountManager.setUserData(account, "organizationCode", organizationCode);
        accountManager.setUserData(account, "expirationTime", String.valueOf(expirationTime));
        final String authority = "com.sydero.affmlight.sync.provider";
        // The value is in seconds, one hour, which is the unit addPeriodicSync expects.
        final long syncFrequency = 60 * 60;
        ContentResolver.setIsSyncable(account, authority, 1);
        ContentResolver.setSyncAutomatically(account, authority, true);
        // Recommend a schedule for automatic synchronization.
        Bundle bundle = new Bundle();
        ContentResolver
                .addPeriodicSync(
                        account,
                        authority,
                        bundle,
                        syncFrequency);

        return true;
    }

    private boolean loadTranslations(Context ctx) {
        String[] translatables = ctx.getResources().getStringArray(R.array.translatables);
        return Translator.getInstance().batchTranslations(translatables);
    }

    @Override
    protected Boolean doRequest(Object... params) throws Exception {
        boolean loginSuccess;
        Context appContext = SydeRoApplication.getContext();
        // A non-null current user selects the returning-login path, which keeps the earlier URL
        // and validUntil instead of registering again.
        final SydeRoAppUser previousUser = SessionManager.getCurrentUser(appContext);
        String baseUrl;
        try {
            if (previousUser == null) {
                JSONObject serverDetails = registerDevice(organizationCode, webLogin, appContext);
                baseUrl = serverDetails.getString("URL");
                int validFor = serverDetails.getInt("ActivePeriodLength");
                loginSuccess = loginForDays(webLogin, password, organizationCode, appContext, baseUrl, validFor);
                if (!loginSuccess) {
                    return Boolean.FALSE;
                }
            } else {
                baseUrl = previousUser.getUrl();
                long validUntil = previousUser.getValidUntil();
                loginSuccess = authenticate(webLogin, password, organizationCode, appContext, baseUrl, validUntil);
                if (!loginSuccess) {
                    return Boolean.FALSE;
                }
            }
            // Progress strings are published to the UI thread and passed on to the listener
            // through onProgressUpdate.
            publishProgress(appContext.getString(R.string.loading_translations));
            boolean loaded = loadTranslations(appContext);
            if (!loaded) {
                return Boolean.FALSE;
            }
            publishProgress(appContext.getString(R.string.loading_contact_info));
        } catch (HttpException.UnauthorizedException
                | HttpException.PaymentRequiredException
                | HttpException.ServerErrorException ex) {
            setMessage(ex.getMessage());
            setError(ex);
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        if (progress != null && progress.length > 0 && listener != null) {
            listener.onProgress(progress[0]);
        }
    }

    @Override
    protected void onResult(Boolean success) {
        super.onResult(success);
        if (listener != null) {
            // A null result counts as failure, so the listener gets onError with the current
            // taskError.
            if (success != null && success) {
                listener.onSuccess(true);
            } else {
                listener.onError(this.taskError);
            }
        }
    }

    public interface LoginListener {
        void onSuccess(boolean success);

        void onProgress(String message);

        void onError(ApiTask.TaskError error);
    }
}
