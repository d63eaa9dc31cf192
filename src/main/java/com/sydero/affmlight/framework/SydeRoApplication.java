package com.sydero.affmlight.framework;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.Module;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.view.activity.LoginActivity;
import com.sydero.affmlight.work.sync.MergeSyncWorkerHelper;

public class SydeRoApplication extends Application implements ServiceProvider {
	private final static String logTag = SydeRoApplication.class.getCanonicalName();
	private static Context appContext;

	/**
	 * appContext is set before anything else because AppDatabase reads
	 * SydeRoApplication.getContext() when it runs its scripts.
	 */
	@Override public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		// The third argument becomes the SQLiteOpenHelper schema version, so raising
		// getDatabaseVersion() from 100 triggers onUpgrade and lowering it triggers onDowngrade.
		AppDatabase.initialize( getApplicationContext(), "SydeRoApp.db", SessionManager.getDatabaseVersion() );
		MergeSyncWorkerHelper.initialize( Module.getAvailableWorkerClasses(), getApplicationContext() );
		MergeSyncWorkerHelper.getInstance().schedulePeriodicSync();
		createNotificationChannels();
	}
	private void createNotificationChannels() {
		// Notification channels exist only from Android O (API 26); older versions skip this
		// block.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
			CharSequence name = getString( R.string.title_main_channel );
			String description = getString( R.string.description_main_channel );
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// Creating a channel whose ID already exists is allowed on every start; the system
			// keeps the user's own settings for it.
			NotificationChannel channel = new NotificationChannel("MAIN_CHANNEL", name, importance);
			channel.setDescription( description );
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			// Without a manager neither channel is created, including the timer channel.
			if ( notificationManager == null ) {
				Logger.warn( logTag, "createNotificationChannels: null notification manager" );
				return;
			}
			notificationManager.createNotificationChannel(channel);

			name = getString( R.string.title_timer_channel );
			description = getString( R.string.description_timer_channel );
			importance = NotificationManager.IMPORTANCE_HIGH;
			channel = new NotificationChannel( "TIMER_CHANNEL", name, importance);
			channel.setDescription( description );
			notificationManager.createNotificationChannel(channel);
		}
	}
	/**
	 * Returns null until onCreate has run.
	 */
	public synchronized static Context getContext() {
		return appContext;
	}

	@Override public Dependencies getServiceLocator() {
		return  ServiceLocatorImpl.getInstance( this );
	}
	/**
	 * Ensures the activity is started and running under a valid account.
	 * @param userActivity The current activity, maybe not be the launched activity
	 * @return true if authenticated, false if invalid account detected or no account.
	 */
	public synchronized boolean ensureLoggedIn( Context userActivity ) {
		boolean hasAuth = true;

		SydeRoAppUser appUser = SessionManager.getCurrentUser( userActivity ); // Verify that user is logged in
		// The login screen itself is exempt, so it is never redirected to itself.
		if ( !( userActivity instanceof LoginActivity) && ( appUser == null || !appUser.isValid() ) ) {
			hasAuth = false;
			Logger.verbose( logTag, "onResume: finish" );
			final Intent intent = new Intent(this, LoginActivity.class);
			// A non-Activity context gets no redirect, only the false result.
			if ( userActivity instanceof Activity) {
				( (Activity)userActivity ).finish();
				( (Activity)userActivity ).startActivity( intent );
			}
		}
		return hasAuth;
	}

}
