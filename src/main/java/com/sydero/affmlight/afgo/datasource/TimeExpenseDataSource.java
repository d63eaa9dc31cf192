/*
 * Declares local access for time-expense data: listing sheets, one sheet's lines, its weekly rows,
 * and saving a row, with saveRow reporting success as a boolean.
 */
package com.sydero.affmlight.afgo.datasource;

import com.sydero.affmlight.afgo.sheet.WeeklyExpenseSheet;
import com.sydero.affmlight.model.TimeExpenseSheet;
import com.sydero.affmlight.model.TimeExpenseSheetLine;

import java.util.List;

public interface TimeExpenseDataSource {
    List<TimeExpenseSheet> getSheets();

    List<TimeExpenseSheetLine> getSheetLines(long sheetId);

    List<WeeklyExpenseSheet> getRows(long sheetId);

    boolean saveRow(WeeklyExpenseSheet row);
}
