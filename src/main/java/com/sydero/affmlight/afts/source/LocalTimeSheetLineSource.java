/*
 * Implements the line repository against the local model layer. getById loads through the
 * TimeSheetLine constructor and turns RecordNotFoundException into an error resource,
 * getTimeSheetLines wraps the model query in a success, and save reports the outcome of insert().
 */
package com.sydero.affmlight.afts.source;

import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.repository2.TimeSheetRepository;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.TimeSheetLine;

import java.util.List;

public class LocalTimeSheetLineSource implements TimeSheetRepository<TimeSheetLine> {

	@Override
	public Resource<TimeSheetLine> getById(long id) {

		TimeSheetLine record;

		try {
			record = new TimeSheetLine(id);
		} catch (Model.RecordNotFoundException e) {
			return Resource.error(e);
		}

		return Resource.success(record);
	}

	@Override
	public Resource<List<TimeSheetLine>> getTimeSheetLines(long timeSheetId) {

		// There is no error path: whatever the query returns is wrapped as success.
		List<TimeSheetLine> lines = TimeSheetLine.getAllByTimeSheetId(timeSheetId);

		return Resource.success(lines);
	}

	@Override
	public Resource<TimeSheetLine> save(TimeSheetLine line) {

		if (line.insert()) {

			return Resource.success(line);

		} else {

			// insert() gives only a boolean, so the error carries a fixed message.
			return Resource.errorWithMessage("Save error.");
		}
	}
}
