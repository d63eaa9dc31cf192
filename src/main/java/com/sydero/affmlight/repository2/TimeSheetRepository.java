/*
 * Extends Repository with a lookup of a time sheet's lines by id, returned as one Resource list.
 */
package com.sydero.affmlight.repository2;

import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.model.TimeSheetLine;

import java.util.List;

public interface TimeSheetRepository<T> extends Repository<T> {
    Resource<List<TimeSheetLine>> getTimeSheetLines(long timeSheetId);
}
