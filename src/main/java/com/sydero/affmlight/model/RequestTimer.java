/*
 * Stopwatch records for work on a request, kept in the AFTS_RequestTimer table. A start time of 0
 * means paused. A positive value means running since that millisecond, and elapsed time holds what
 * has built up over earlier runs. `start` and `pause` move between these states, and the display
 * getters derive hours, minutes and seconds from the live total.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.RequestTimerRecord;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.util.Logger;

import java.util.List;
import java.util.Locale;

public class RequestTimer extends RequestTimerRecord
{
	/**
	 * Removes every stored timer and logs how many rows went.
	 */
	public static void deleteAll()
	{
		int result = AppDatabase.getInstance().executeUpdate("DELETE FROM AFTS_RequestTimer");
		Logger.info(RequestTimer.class.getSimpleName(), "Old request timers deleted=" + result);
	}

	public static List<RequestTimer> get(List<RequestTimer> timers) {
		String sql = "SELECT " + Model.getColumnsSql(COLUMNS)
				+ " FROM AFTS_RequestTimer ORDER BY " + COLUMNS[0];
		return getAll(AppDatabase.getInstance().query(sql), timers);
	}

	private static List<RequestTimer> getAll(Cursor cursor, List<RequestTimer> timers) {
		timers.clear();
		if (cursor.moveToFirst())
			do
				timers.add(new RequestTimer(cursor));
			while (cursor.moveToNext());
		cursor.close();
		return timers;
	}

	/**
	 * A new timer starts paused with nothing elapsed, and gets a random sync id.
	 */
	public RequestTimer(long requestId, String title, String summary) {
		setTitle(title);
		setR_Request_ID(requestId);
		setSummary(summary);
		setSyncID(Model.getRandomLong());
		setStartTime(0L);
		setElapsedTime(0L);
	}

	public RequestTimer(Cursor cursor) {
		super(cursor);
	}

	@Override
	public int compareTo(Model another)
	{
		// newest first order
		RequestTimer other = (RequestTimer)another;
		// Assumes both sides are `RequestTimer`. A paused timer has start time 0, so it sorts
		// after every running one.
		return other.getStartTime().compareTo(this.getStartTime());
	}

	public String getDisplayTime()
	{
		// Hours are not wrapped at 24. For example, 3,723,000 ms shows "01:02:03", and 90,000,000
		// ms shows "25:00:00".
		return String.format(Locale.ENGLISH, "%02d:%02d:%02d", getHours(), getMinutes(), getSeconds());
	}

	public int getHours()
	{
		return (int) ((getRealElapsedTime() / (1000 * 60 * 60)));
	}

	public int getMinutes()
	{
		return (int) ((getRealElapsedTime() / (1000 * 60)) % 60);
	}

	/**
	 * While running, this adds the live interval to the stored total. For example, 5,000 ms stored
	 * plus 2,000 ms since start gives 7,000.
	 */
	public Long getRealElapsedTime()
	{
		if (getStartTime() == 0L)
			return getElapsedTime();
		return getElapsedTime() + System.currentTimeMillis() - getStartTime();
	}

	public long getRequestId()
	{
		return getR_Request_ID();
	}

	public int getSeconds()
	{
		return (int) ((getRealElapsedTime() / 1000) % 60);
	}

	public boolean isPaused()
	{
		return getStartTime() == 0L;
	}

	public boolean isRunning()
	{
		return getStartTime() > 0L;
	}

	/**
	 * Folds the current run into elapsed time before clearing the start, so no time is lost.
	 * Calling it while already paused changes nothing.
	 */
	public synchronized void pause()
	{
		if (isRunning())
		{
			setElapsedTime(getElapsedTime() + System.currentTimeMillis() - getStartTime());
			setStartTime(0L);
		}
	}

	/**
	 * Only starts from the paused state, so a second call while running does not reset the start
	 * time.
	 */
	public synchronized void start()
	{
		if (isPaused())
			setStartTime(System.currentTimeMillis());
	}
}
