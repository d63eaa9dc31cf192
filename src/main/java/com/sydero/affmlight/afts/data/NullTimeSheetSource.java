/*
 * A time sheet source that holds nothing: every lookup, whatever the id, ends in
 * NotFoundException, and getInstance lazily creates and reuses one instance.
 */
package com.sydero.affmlight.afts.data;

import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.TimeSheet;

public class NullTimeSheetSource implements TimeSheetRepository {
	private static NullTimeSheetSource instance;

	public static NullTimeSheetSource getInstance() {
		if ( instance == null ) {
			instance = new NullTimeSheetSource();
		}
		return instance;
	}

	@Override public TimeSheet getTimeSheetById( long timeSheetId ) throws NotFoundException {
		throw new NotFoundException();
	}

}
