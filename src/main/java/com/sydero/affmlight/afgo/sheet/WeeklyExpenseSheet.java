/*
 * Describes one week of time-expense lines tied to a commitment line: lines can be read as a list
 * or by weekday, added, updated or removed per day, and given a shared description and item.
 */
package com.sydero.affmlight.afgo.sheet;

import com.sydero.affmlight.model.AFGOCommitmentLine;
import com.sydero.affmlight.model.AFGOTimeExpenseItem;
import com.sydero.affmlight.model.TimeExpenseSheetLine;

import java.util.List;
import java.util.Map;

public interface WeeklyExpenseSheet {

    void setDescription(String description);

    long getItemId();

    Map<Weekday, TimeExpenseSheetLine> getLinesByDay();

    AFGOTimeExpenseItem getSelectedItem();

    boolean addOrUpdateLine(Weekday day, double qty);

    boolean removeLine(Weekday day);

    List<TimeExpenseSheetLine> getLines();

    void setItemId(long id);

    AFGOCommitmentLine getCommitmentLine();

    List<AFGOTimeExpenseItem> getItems();
}
