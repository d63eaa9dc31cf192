/*
 * Reads the signed-in user from the Android account manager and keeps a per-install id in a file.
 * getCurrentUser takes the first account of the app's type and may start a token refresh, while
 * getInstallationId creates the file on first use and caches what it reads.
 */
package com.sydero.affmlight.framework;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/** Note the existence of a single account is assumed */
public class SessionManager {
	private static String cachedInstallationId;

	/** @return null if none is available, or an SydeRoAppUser */
	@Nullable static public SydeRoAppUser getCurrentUser(Context context ) {
		AccountManager accountManager = ( AccountManager )context.getSystemService( Context.ACCOUNT_SERVICE );
		// With no account of this type the result is null.
		Account[] accounts = accountManager.getAccountsByType("com.sydero.affm" );
		if ( accounts.length > 0 ) {
			SydeRoAppUser user = new SydeRoAppUser( accounts[ 0 ], accountManager, context );
			// The refresh is only started for a token that is still valid but expires within 15
			// minutes.
			if ( user.isValid() && user.isExpiringSoon() ) {
				user.refreshTokenAsync();
			}
			return user;
		}
		return null;
	}

	public static int getDatabaseVersion() {
		return 100;
	}

	/** Returns a per installation unique id, created on first use.
	 * Stored in the app's files directory as INSTALLATION_AFFM. **/
	public static synchronized String getInstallationId(Context context ) {
		// The method is synchronized, so concurrent first calls cannot both write the file; once
		// the id is cached, the file is no longer read.
		if ( cachedInstallationId == null) {
			File installation = new File( context.getFilesDir(), "INSTALLATION_AFFM" );
			try {
				if ( !installation.exists()) {
					writeInstallationFile( installation );
				}
				cachedInstallationId = readInstallationFile( installation );
			}
			catch ( Exception e ) {
				throw new RuntimeException( e );
			}
		}
		return cachedInstallationId;
	}

	private static String readInstallationFile(File installation )
			throws IOException {
		RandomAccessFile f = new RandomAccessFile( installation, "r" );
		byte[] bytes = new byte[ ( int ) f.length() ];
		f.readFully( bytes );
		f.close();
		return new String( bytes );
	}

	private static void writeInstallationFile( File installation ) throws IOException {
		FileOutputStream out = new FileOutputStream( installation );
		String id = UUID.randomUUID().toString();
		out.write( id.getBytes() );
		out.close();
	}

}
