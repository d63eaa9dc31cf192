/*
 * Extends the generic list repository for time sheet lines with a batch save of lines for a given
 * sheet, whose outcome arrives as a LiveData Resource.
 */
package com.sydero.affmlight.afts.repository;

import androidx.lifecycle.LiveData;

import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.repository.ListRepository;

import java.util.List;

public interface TimeSheetLineStore extends ListRepository<TimeSheetLine> {

	LiveData<Resource<List<TimeSheetLine>>> saveLines(List<TimeSheetLine> newLines, com.sydero.affmlight.model.TimeSheet sheet);
}
