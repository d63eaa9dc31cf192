/*
 * Declares the time-expense data operations; each returns a LiveData whose Resource reports the
 * loaded or saved lines, weekly sheets or sheets.
 */
package com.sydero.affmlight.afgo.repository;

import androidx.lifecycle.LiveData;

import com.sydero.affmlight.afgo.sheet.WeeklyExpenseSheet;
import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.model.TimeExpenseSheet;
import com.sydero.affmlight.model.TimeExpenseSheetLine;

import java.util.List;

public interface ExpenseRepository {

    LiveData<Resource<TimeExpenseSheetLine>> saveLine(TimeExpenseSheetLine line);

    LiveData<Resource<List<WeeklyExpenseSheet>>> loadRows(long sheetId);

    /**
     * Uploads and stores a batch of weekly sheets and reports one result for the whole batch.
     */
    LiveData<Resource<List<WeeklyExpenseSheet>>> saveSheets(List<WeeklyExpenseSheet> payLoad);

    LiveData<Resource<List<TimeExpenseSheetLine>>> loadLines(long timeExpenseSheetId);

    LiveData<Resource<List<TimeExpenseSheet>>> loadSheets();
}
