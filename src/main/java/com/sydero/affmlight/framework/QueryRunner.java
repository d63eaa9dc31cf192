/*
 * Runs a SQL query through AppDatabase and passes result rows, up to a limit, to a callback;
 * setLimit and setArgs return the runner so they can be chained before forEachRow.
 */
package com.sydero.affmlight.framework;

import android.database.Cursor;

public class QueryRunner {
	private Object[] args;
	private int limit = Integer.MAX_VALUE;

	public QueryRunner(String sqlTemplate ) {
	}

	/** Calls the callback for each row of the result, up to the limit.	 * */
	public void forEachRow(RowCallback callback ) {
		Cursor cursor = AppDatabase.getInstance().query( getSql(), getArgs() );
		try {
			if ( cursor.moveToFirst() ) {
				// rowNr counts rows already handed to the callback, so with limit 2 the loop stops
				// after the second row even if more remain.
				for ( int rowNr = 1; true; rowNr++ ) {
					callback.onRow( cursor );
					if ( rowNr >= limit || !cursor.moveToNext() ) {
						break;
					}
				}
			}
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
			}
		}
	}

	protected Object[] getArgs() {
		if ( args == null ) args = new Object[]{};
		return args;
	}

	protected String getSql() {
		throw null;
	}

	public QueryRunner setLimit(int limit ) {
		this.limit = limit;
		return this;
	}

	public QueryRunner setArgs(Object... args ) {
		this.args = args;
		return this;
	}

	public interface RowCallback {
		void onRow(Cursor cursor );
	}
}
