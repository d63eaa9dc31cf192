/*
 * Progress states for a request, each pairing display text, a stored short code and a percentage.
 * The static helpers check a code, map a percentage to a state, or map a code back to its
 * percentage.
 */
package com.sydero.affmlight.model;

public enum ProgressOnRequest
{
	_10("10%", "10", 10),
	_20("20%", "20", 20),
	_30("30%", "30", 30),
	_40("40%", "40", 40),
	_50("50%", "50", 50),
	_60("60%", "60", 60),
	_70("70%", "70", 70),
	_80("80%", "80", 80),
	_90("90%", "90", 90),
	DONE("Done", "DO", 100),
	NOT_STARTED("Not Started", "NS", 0),
	STARTED("Started", "ST", 5)
	;

	public final String displayText;
	public final String value;
	public final int percentageValue;

	ProgressOnRequest(final String displayText, final String value, final int percentageValue)
	{
		this.displayText = displayText;
		this.value = value;
		this.percentageValue = percentageValue;
	}

	/**
	 * Throws `IllegalArgumentException` naming the bad code when it matches no constant's value.
	 * Returns silently when it does match.
	 */
	public static void checkProgress (final String progressState)
	{
		boolean ok = false;
		for (final ProgressOnRequest p : ProgressOnRequest.values())
			if (progressState.equals(p.value)) {
				ok = true;
				break;
			}
		if (!ok)
			throw new IllegalArgumentException("Found: " + progressState);
	}

	public static ProgressOnRequest getProgress(int progressPercentage)
	{
		// Values from 10 up are floored to a multiple of ten, so 47 gives `_40`, 95 gives `_90`
		// and 100 gives `DONE`. Values below 10 stay as they are, so only 0 (`NOT_STARTED`) and 5
		// (`STARTED`) match, and others such as 3 give null.
		if (progressPercentage >= 10)
			progressPercentage = progressPercentage / 10 * 10; // round to lowest 10%
		for (final ProgressOnRequest p : ProgressOnRequest.values())
			if (progressPercentage == p.percentageValue)
				return p;
		return null;
	}

	/**
	 * For example, "ST" gives 5 and "DO" gives 100. An unknown code throws.
	 */
	public static int getProgressPercentageValue(final String progressPercentage)
	{
		for (final ProgressOnRequest p : ProgressOnRequest.values())
			if (progressPercentage.equals(p.value))
				return p.percentageValue;
		throw new IllegalArgumentException(progressPercentage);
	}

}
