/*
 * Declares accessors for the expense repository, the time-sheet store, the time-sheet line store
 * and the time/expense syncer, so callers reach all four through one provider.
 */
package com.sydero.affmlight.framework;

import com.sydero.affmlight.afgo.repository.ExpenseRepository;
import com.sydero.affmlight.afgo.datasource.TimeExpenseSyncer;
import com.sydero.affmlight.afts.repository.TimeSheetLineStore;
import com.sydero.affmlight.afts.repository.TimeSheetStore;

public interface Dependencies {

    ExpenseRepository getExpenseRepository();

    TimeSheetStore getTimeSheetStore();

    TimeExpenseSyncer getTimeExpenseSyncer();

    TimeSheetLineStore getTimeSheetLineStore();

}
