/*
 * Loads a time sheet from local storage through the TimeSheet constructor, returning success, or
 * an error resource when RecordNotFoundException is thrown.
 */
package com.sydero.affmlight.afts.source;

import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.TimeSheet;

public class LocalTimeSheetSource implements TimeSheetSource {

	@Override
	public Resource<TimeSheet> getById(long id) {

		TimeSheet record;
		
		try {
			record = new TimeSheet(id);
		} catch (Model.RecordNotFoundException e) {
			return Resource.error(e);
		}

		return Resource.success(record);
	}
}
