/*
 * Looks up a time sheet in the local database through Model.getOptional, matching the
 * AFTS_TimeSheet_ID column, and turns an absent row into NotFoundException. getInstance lazily
 * creates one shared instance and reuses it.
 */
package com.sydero.affmlight.afts.data;

import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.TimeSheet;

public class DatabaseTimeSheetSource implements TimeSheetRepository {
	private static DatabaseTimeSheetSource instance;

	private DatabaseTimeSheetSource() {
	}

	public static DatabaseTimeSheetSource getInstance() {
		if ( instance == null ) {
			instance = new DatabaseTimeSheetSource();
		}
		return instance;
	}

	@Override public TimeSheet getTimeSheetById( long timeSheetId ) throws NotFoundException {
		com.google.common.base.Optional<TimeSheet> optional = Model.getOptional(TimeSheet.class, "AFTS_TimeSheet_ID = ?", timeSheetId );
		if ( optional.isPresent() ) {
			return optional.get();
		}
		throw new NotFoundException();
	}

}
