/*
 * Represents the signed-in user as read from one Android account: the constructor copies the
 * account's stored values into fields, and the instance answers credential and expiry questions
 * and performs logout. Static helpers wipe local data, namely the database through the clear
 * script, the cache directory and the default shared preferences. Token refresh runs in a
 * TokenRefreshTask, rate-limited by a timestamp shared across instances, and the values it stores
 * reach only users built afterwards.
 */
package com.sydero.affmlight.framework;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sydero.affmlight.R;
import com.sydero.affmlight.task.ApiTask;
import com.sydero.affmlight.task.LoginTask;
import com.sydero.affmlight.util.AppUtils;
import com.sydero.affmlight.util.HttpException;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.activity.BaseActivity;
import com.sydero.affmlight.view.activity.MainActivity;

import java.io.IOException;
import java.net.CookieManager;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/** Wraps an Android Account. */
public class SydeRoAppUser implements UserCredentials {
	final private static String logTag = SydeRoAppUser.class.getSimpleName();
	final private Account account;
	final private String accountName, url, email, userName, organizationCode;
	private String token;
	final private int adUserId, bpartnerId;
	/**
	 * Both are milliseconds since the epoch, parsed from stored account data; expiry checks use
	 * expirationTime only.
	 */
	final private long expirationTime, validUntil;
	private final Context context;
	/**
	 * Time of the last refresh attempt, shared by every instance so separately built users still
	 * observe one 30-second window.
	 */
	static private AtomicLong lastRefreshAttempt = new AtomicLong();

	static public void clearDatabase() {
		AppDatabase db = AppDatabase.getInstance();
		// Errors in the clear script are logged and skipped rather than thrown, because the third
		// argument is true.
		db.runScript( db.getWritableDatabase(), R.raw.db_clear, true );
	}

	private static void clearSessionPreferences(Context context) {
		SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
		preferences.clear();
		preferences.apply();
		// Sends the timer service's terminate broadcast after the preferences are cleared.
		context.sendBroadcast( new Intent( "com.sydero.affmlight.TimerService.terminate" ) );
	}

	public static void clearAllUserData( Context context ) {
		// Clears the database first, then the cache, then preferences; the database step needs
		// AppDatabase to be initialized, otherwise getInstance throws.
		clearDatabase();
		clearCache( context );
		clearSessionPreferences( context );
	}

	private static void clearCache(Context context ) {
		Logger.info( SydeRoAppUser.class.getSimpleName(), "Emptying cache" );
		AppUtils.clearCacheDirectory( context );
		CookieManager cookieManager = new CookieManager();
		cookieManager.getCookieStore().removeAll(); // note: questionable whether this clears cookies.
	}

	public SydeRoAppUser(@NonNull Account account, AccountManager accountManager, Context context) {
		this.context = context;
		this.account = account;
		this.organizationCode = accountManager.getUserData( account, "organizationCode" );
		this.userName = accountManager.getUserData( account, "Name" );
		this.token = accountManager.getPassword( account );
		// parseInt and parseLong throw NumberFormatException when these values are missing or not
		// numeric, so building a user from an incomplete account fails.
		this.adUserId = Integer.parseInt( accountManager.getUserData( account, "AD_User_ID" ) );
		this.bpartnerId = Integer.parseInt( accountManager.getUserData( account, "C_BPartner_ID" ) );
		this.url = accountManager.getUserData( account, "URL" );
		this.validUntil = Long.parseLong( accountManager.getUserData( account, "validUntil" ) );
		this.expirationTime = Long.parseLong( accountManager.getUserData( account, "expirationTime" ) );
		this.email = accountManager.getUserData( account, "Email" );
		accountManager.getUserData( account, "AD_Language" );
		this.accountName = account.name;
	}

	private boolean isExpired() {
		return System.currentTimeMillis() >= expirationTime;
	}

	@Override
	public String getUrl() { return url; }

	@Override
	public String getToken() { return token; }

	/** Deletes password and disables sync for account  */
	public void logout() {
		AccountManager accountManager = (AccountManager)context.getSystemService( Context.ACCOUNT_SERVICE );
		// Disables automatic sync for the account, then drops the token both here and in the
		// account manager, so isValid returns false afterwards.
		ContentResolver.setSyncAutomatically( account, "com.sydero.affmlight.sync.provider", false );
		token = null;
		accountManager.clearPassword( account );
		// A MainActivity context gets onLogout and any other BaseActivity gets logout; other
		// contexts skip this step.
		if ( context instanceof MainActivity) {
			( (MainActivity) context ).onLogout();
		}
		else if ( context instanceof BaseActivity) {
			( (BaseActivity) context ).logout();
		}
		clearCache( context );
		clearSessionPreferences(context);
	}

	public int getAdUserId() { return adUserId; }

	public Account getAccount() { return account; }

	public int getBpartnerId() { return bpartnerId; }

	public Context getContext() { return context; }

	public String getEmail() { return email; }

	public String getUserName() { return userName; }

	public String getOrganizationCode() { return organizationCode; }

	public long getValidUntil() { return validUntil; }

	public String getAccountName() { return account.name; }

	/** Returns true if the credentials expire within 15 minutes. */
	boolean isExpiringSoon() {
		// Example: with expirationTime ten minutes away, now plus 900000 ms passes it, so this
		// returns true.
		return System.currentTimeMillis() + 15 * 60 * 1000 >= expirationTime;
	}

	public boolean isValid() {
		return !( token == null || isExpired() );
	}

	@Override
	public String toString() {
		return "SydeRoAppUser[name=" + userName + ",token=" + token + ",validUntil=" + expirationTime + ']';
	}

	public void logoutAndClearDatabase() {
		logout();
		clearDatabase();
	}

	/** Refreshes the token in the background, at most once every 30 seconds. */
	void refreshTokenAsync() {
		long lastTime = lastRefreshAttempt.get();
		// Example: if the last attempt was at time t, any call before t plus 30000 ms returns
		// here.
		if ( lastTime + 30 * 1000 > System.currentTimeMillis() ) return; // Avoid multiple invocation within same period.
		// Only the caller that swaps in the new time starts the task; a concurrent caller that
		// read the same lastTime fails the swap and returns.
		if ( !lastRefreshAttempt.compareAndSet( lastTime, System.currentTimeMillis() ) ) {
			return; // Race check also.
		}
		TokenRefreshTask task = new TokenRefreshTask( null );
		// Argument order matters: doRequest reads the organization code at index 0 and the account
		// name at index 1.
		task.execute( organizationCode, accountName, getContext(), account );
	}

	public void setAccountSyncInterval(int syncInterval ) {
		Logger.verbose( SydeRoAppUser.class.getSimpleName(), "setAccountSyncInterval: syncInterval " + syncInterval );
		if ( syncInterval != - 1 ) {
			ContentResolver.setSyncAutomatically( account, "com.sydero.affmlight.sync.provider", true );
			ContentResolver.addPeriodicSync( account, "com.sydero.affmlight.sync.provider", new Bundle(), ( long ) syncInterval );
		}
		else {
			ContentResolver.setSyncAutomatically( account, "com.sydero.affmlight.sync.provider", false );
		}
	}

	private static class TokenRefreshTask extends ApiTask<Void> {
		TokenRefreshTask(@Nullable TaskCallback<Void> callback) {
			super( callback );
		}

		private Account getAccount( Object[] args )
				throws MissingArgumentException {
			Account account = null;
			// Takes the last Account among the arguments, so its position does not matter.
			for ( Object arg : args ) {
				if ( arg instanceof Account) {
					account = (Account) arg;
				}
			}
			if ( account == null ) {
				throw new MissingArgumentException( TokenRefreshTask.class, Account.class );
			}
			return account;
		}

		private String getOrganizationArg(Object[] args ) {
			return (String)args[0];
		}

		private String getAccountNameArg( Object[] args ) {
			return (String)args[1];
		}

		@Nullable @Override protected Void doRequest( Object... args )
				throws MissingArgumentException {
			// Exactly four arguments are expected, in the order refreshTokenAsync passes them.
			if ( args.length != 4 ) {
				throw new MissingArgumentException( TokenRefreshTask.class, String.class, Context.class, Account.class );
			}
			String organizationCode = getOrganizationArg( args );
			String accountName = getAccountNameArg( args );
			Context context = requireContext( args );
			Account account = getAccount( args );

			try {
				JSONObject data = LoginTask.registerDevice( organizationCode, accountName, context );
				String url = data.getString( "URL" );
				int activePeriodLengthDays = data.getInt( "ActivePeriodLength" );
				// Example: an ActivePeriodLength of 30 days gives now plus 2592000000 ms; the 24L
				// keeps the product in long arithmetic, where int would overflow.
				long expiresTime = System.currentTimeMillis() + activePeriodLengthDays * 24L * 3600 * 1000;
				AccountManager accountManager = ( AccountManager ) context.getSystemService( Context.ACCOUNT_SERVICE );
				if ( accountManager == null ) {
					Logger.error( logTag, "do_InBackground: null " + AccountManager.class.getSimpleName() );
				}
				else {
					// Stored values reach SydeRoAppUser instances built afterwards; the current
					// instance keeps its fields.
					accountManager.setUserData( account, "validUntil", String.valueOf( expiresTime ) );
					accountManager.setUserData( account, "URL", url );
				}
				Logger.info( logTag, "Token refreshed" );
			}
			catch ( HttpException e ) {
				// Failures are only logged, and the method returns null in every case.
				Logger.warn( logTag, "Token refresh failed: " + e.getMessage(), e );
			}
			catch ( IOException | JSONException e ) {
				Logger.error( logTag, e.getMessage(), e );
			}
			return null;
		}
	}
}
