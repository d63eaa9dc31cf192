/*
 * Declares a single lookup of a TimeSheet by id that throws NotFoundException when none exists.
 */
package com.sydero.affmlight.afts.data;

import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.TimeSheet;

public interface TimeSheetRepository {
    TimeSheet getTimeSheetById(long timeSheetId) throws NotFoundException;
}
