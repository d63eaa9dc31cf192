/*
 * Reads and writes time-expense data through the model classes' static getAll queries and per-line
 * insert. getRows builds one WeeklyExpenseSheet per commitment line in the store, pairing it with
 * the given sheet's lines recorded against that commitment line and with the expense items whose
 * program, cluster, project, phase and activity ids all match it. saveRow inserts a row's lines
 * and reports whether every insert succeeded.
 */
package com.sydero.affmlight.afgo.datasource;

import com.sydero.affmlight.afgo.sheet.WeeklyExpenseSheet;
import com.sydero.affmlight.afgo.sheet.WeeklyExpenseSheetImpl;
import com.sydero.affmlight.model.AFGOCommitmentLine;
import com.sydero.affmlight.model.AFGOTimeExpenseItem;
import com.sydero.affmlight.model.TimeExpenseSheet;
import com.sydero.affmlight.model.TimeExpenseSheetLine;

import java.util.ArrayList;
import java.util.List;

public class DefaultTimeExpenseDataSource implements TimeExpenseDataSource {

    private List<WeeklyExpenseSheet> buildRows(long sheetId, List<AFGOCommitmentLine> commitmentLines) {
        List<WeeklyExpenseSheet> rows = new ArrayList<>();

        for (AFGOCommitmentLine commitmentLine : commitmentLines) {
            // One query per commitment line; the two values fill the placeholders in order, sheet
            // id first.
            List<TimeExpenseSheetLine> lines = TimeExpenseSheetLine.getAll("WHERE AFGO_TimeExpenseSheet_ID = ? AND AFGO_CommitmentLineSuggest_ID = ?", Long.valueOf(sheetId), commitmentLine.getId());
            List<AFGOTimeExpenseItem> items = findItems(commitmentLine);
            // Each row gets its own TimeExpenseSheet built from the id alone.
            TimeExpenseSheet sheet = new TimeExpenseSheet(sheetId);
            rows.add(new WeeklyExpenseSheetImpl(sheet, commitmentLine, lines, items));
        }

        return rows;
    }

    private List<AFGOTimeExpenseItem> findItems(AFGOCommitmentLine commitmentLine) {
        long programId = commitmentLine.getProgramId();
        long clusterId = commitmentLine.getAFGO_ProjectCluster_ID();
        long projectId = commitmentLine.getAFGO_Project_ID();
        long phaseId = commitmentLine.getAFGO_Phase_ID();
        long activityId = commitmentLine.getAFGO_Activity_ID();
        // All five ids must match, so an item differing in any one of them is left out.
        return AFGOTimeExpenseItem.getAll("WHERE AFGO_Program_ID = ? AND AFGO_ProjectCluster_ID = ? AND AFGO_Project_ID = ? AND AFGO_Phase_ID = ? AND AFGO_Activity_ID = ?",
                Long.valueOf(programId), Long.valueOf(clusterId), Long.valueOf(projectId), Long.valueOf(phaseId),
                Long.valueOf(activityId));
    }

    @Override
    public List<WeeklyExpenseSheet> getRows(long sheetId) {
        // Every commitment line is loaded regardless of sheet, so each sheet gets one row per
        // commitment line even when it has no lines for it.
        List<AFGOCommitmentLine> commitmentLines = AFGOCommitmentLine.getAll();
        return buildRows(sheetId, commitmentLines);
    }

    @Override
    public List<TimeExpenseSheet> getSheets() {
        return TimeExpenseSheet.getAll();
    }

    @Override
    public List<TimeExpenseSheetLine> getSheetLines(long sheetId) {
        return TimeExpenseSheetLine.getAll("WHERE AFGO_TimeExpenseSheet_ID = ?", Long.valueOf(sheetId));
    }

    @Override
    public boolean saveRow(WeeklyExpenseSheet row) {
        // A failed insert does not stop the loop, so later lines are still tried; a row with no
        // lines returns true.
        boolean success = true;

        for (TimeExpenseSheetLine line : row.getLines()) {
            if (!line.insert()) {
                success = false;
            }
        }

        return success;
    }

}
