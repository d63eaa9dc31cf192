/*
 * Names the generic repository type for time sheets, adding no methods of its own.
 */
package com.sydero.affmlight.afts.repository;

import com.sydero.affmlight.model.TimeSheet;
import com.sydero.affmlight.repository.Repository;

public interface TimeSheetStore extends Repository<TimeSheet> {
}
