/*
 * Declares an ID lookup of a time sheet, wrapped in a Resource.
 */
package com.sydero.affmlight.afts.source;

import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.model.TimeSheet;

public interface TimeSheetSource {
    Resource<TimeSheet> getById(long id);
}
