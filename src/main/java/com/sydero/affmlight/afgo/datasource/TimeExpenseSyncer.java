/*
 * Declares server uploads for time-expense data, either a whole row or a single line, each
 * returning its outcome wrapped in a Resource.
 */
package com.sydero.affmlight.afgo.datasource;

import com.sydero.affmlight.afgo.sheet.WeeklyExpenseSheet;
import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.model.TimeExpenseSheetLine;

public interface TimeExpenseSyncer {

    Resource<WeeklyExpenseSheet> uploadRows(WeeklyExpenseSheet row);

    Resource<TimeExpenseSheetLine> upload(TimeExpenseSheetLine line);
}
