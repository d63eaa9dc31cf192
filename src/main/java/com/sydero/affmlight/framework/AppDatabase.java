package com.sydero.affmlight.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydero.affmlight.R;
import com.sydero.affmlight.model.Module;
import com.sydero.affmlight.task.ApiTask;
import com.sydero.affmlight.task.ModuleListTask;
import com.sydero.affmlight.util.Logger;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

/** Wraps the Android database (SQLite).	 * */
public class AppDatabase extends SQLiteOpenHelper {
	private static final String logTag = AppDatabase.class.getSimpleName();
	private static AppDatabase instance = null;
	/**
	 * version is passed as the SQLite schema version.
	 */
	private AppDatabase(Context context, String databaseFile, int version ) {
		super( context, databaseFile, null, version );
	}

	/**
	 * The first call wins; later calls with another file or version are ignored.
	 */
	public static synchronized void initialize(Context context, String databaseFile, int version ) {
		if ( instance == null ) {
			instance = new AppDatabase( context, databaseFile, version );
		}
	}

	/**
	 * A failed insert is logged and the loop continues; a JSON error stops the remaining entries.
	 */
	private void insertModules(JSONArray moduleList ) {
		try {
			for ( int i = 0; i < moduleList.length(); i++ ) {
				Module module = new Module( moduleList.getJSONObject( i ) );
				if ( !module.insert() ) {
					Logger.error( logTag, "insertModules: failed to insert: " + module.getName() );
				}
		}
		}
		catch ( JSONException e ) {
			Logger.error( logTag, "insertModules: ", e );
		}
	}

	/** Inserts the loaded modules, or logs the error if loading failed.	 * */
	private void onModulesLoaded( ApiTask.TaskError taskError, JSONArray moduleList ) {
		// taskError is expected to be present whenever moduleList is null.
		if ( moduleList == null ) {
			Logger.error( logTag, "onUpgrade: " + taskError.getMessage() );
			return;
		}
		insertModules(moduleList );
	}

	/**
	 * Every argument is bound as its toString() text, e.g. 42 becomes "42", because rawQuery binds
	 * only strings.
	 */
	private static String[] toStringArgs( Object[] args ) {
		String[] stringArgs = new String[ args.length ];
		for ( int i = 0; i < args.length; i++ ) {
			stringArgs[ i ] = args[ i ].toString();
		}
		return stringArgs;
	}

	/** Returns the singleton instance  */
	public synchronized static AppDatabase getInstance() {
		if ( instance == null ) {
			throw new IllegalStateException( "Database not initialized." );
		}
		return instance;
	}

	/** Intentionally does nothing.	 * */
	@Override
	public void onConfigure(SQLiteDatabase db) {
	}

	/** Called when the database is created for the first time. */
	@Override
	public void onCreate(SQLiteDatabase db) {
		runScript( db, R.raw.db_create, false );
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion ) {
		// Recreate the database and reload the modules.
		runScript( db, R.raw.db_create, false );
		// The module list is fetched in the background, so modules arrive after this callback
		// returns.
		new ModuleListTask( this::onModulesLoaded ).execute( SydeRoApplication.getContext() );
	}

	/** Called when the database needs to be upgraded. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Log out the user and recreate the database.
		SydeRoAppUser appUser = SessionManager.getCurrentUser( SydeRoApplication.getContext() );
		if ( appUser != null ) {
			appUser.logout();
		}
		runScript( db, R.raw.db_create, false );
	}

	/**
	 * Used when update query is sent
	 * Returns the number of updated or deleted rows in the table with primary key rowid.
	 * @return The number of affected rows
	 */
	@SuppressLint( "Recycle" )
	public int executeUpdate(String sqlTemplate, Object... args ) {
		int result;
		SQLiteDatabase db = this.getWritableDatabase();
		Logger.verbose( AppDatabase.class.getCanonicalName(), "SQL=" + sqlTemplate + " " + Arrays.asList( args ) );
		db.execSQL( sqlTemplate, args );

		Cursor c = db.rawQuery("SELECT CHANGES()", null);
		c.moveToFirst();
		result = c.getInt( 0 );
		c.close();
		Logger.verbose( AppDatabase.class.getCanonicalName(), "Rows affected: " + result );
		return result;
	}

	/** Executes a statement without counting the affected rows.	 * */
	public void executeSql(String sqlTemplate, Object... args ) {
		SQLiteDatabase db = this.getWritableDatabase();
		Logger.verbose( AppDatabase.class.getCanonicalName(), "SQL=" + sqlTemplate + " " + Arrays.asList( args ) );
		db.execSQL( sqlTemplate, args );
	}

	/** Runs a read query and returns its cursor. */
	public Cursor query(String sqlTemplate, Object... args ) {
		SQLiteDatabase db = this.getReadableDatabase();
		Logger.verbose( AppDatabase.class.getCanonicalName(), "SQL=" + sqlTemplate + " " + Arrays.asList( args ) );
		return db.rawQuery( sqlTemplate, toStringArgs( args ) );
	}

	/**
	 * Lines are joined with spaces until one ends in ';', e.g. "CREATE TABLE a (" then "id
	 * INTEGER);" run as one statement; trailing text without ';' never runs.
	 */
	void runScript( SQLiteDatabase db, int resourceId, boolean ignoreErrors ) {
		Logger.verbose( logTag, "Running SQL script" );
		InputStream inputStream = SydeRoApplication.getContext().getResources().openRawResource( resourceId );
		Scanner scanner = new Scanner( inputStream );
		String sql = "";
		while ( scanner.hasNext() ) {
			sql += " " + scanner.nextLine();
			if ( sql.endsWith( ";" ) ) {
				try {
					db.execSQL( sql );
				}
				catch ( SQLException e ) {
					Logger.error( AppDatabase.class.getCanonicalName(), "SQL failed: " + sql );
					// With ignoreErrors the failing statement is logged and the script continues.
					if ( !ignoreErrors ) throw e;
					Logger.warn( logTag, e.getMessage(), e );
				}
				sql = "";
			}
		}
		scanner.close();
	}

	/** Returns a Double from a Cursor or null if empty.	 * */
	public Double queryDouble(String sqlTemplate, Object... args ) {
		Cursor cursor = query( sqlTemplate, args );

		try {
			Double result = null;
			// Reads only the first column of the first row; no row gives null.
			if ( cursor.moveToFirst() ) {
				result = cursor.getDouble( 0 );
			}
			return result;
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
			}
		}
	}


	/** Returns an int from a Cursor or -1 if empty.	 * */
	public int queryInt(String sqlTemplate, Object... args ) {
		Cursor cursor = query( sqlTemplate, args );

		try {
			// -1 is returned for an empty result and cannot be told apart from a stored -1.
			int result = -1;
			if ( cursor.moveToFirst() ) {
				result = cursor.getInt( 0 );
			}
			return result;
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
			}
		}
	}

	/** Returns a string from a Cursor or null if empty.	 * */
	public String queryString(String sqlTemplate, Object... args ) {
		Cursor cursor = query( sqlTemplate, args );

		try {
			String result = null;
			if ( cursor.moveToFirst() ) {
				result = cursor.getString( 0 );
			}
			return result;
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
			}
		}
	}
}
