package com.sydero.affmlight.afts.source;

import com.sydero.affmlight.datasource.Repository;
import com.sydero.affmlight.model.TimeSheet;

/**
 * Sheet-typed repository that TimeSheetStoreImpl reads from.
 */
public interface TimeSheetSource extends Repository<TimeSheet> {
}
