/*
 * Holds the state of the weekly time-expense screen. selectSheet sets the selected sheet id; two
 * switchMaps then load that sheet's rows and lines from the repository, and a third recomputes
 * per-weekday totals each time the rows emit. The description, hours and item setters edit the row
 * objects inside the current sheetRows value in place, so they do nothing until rows have loaded,
 * and setHours publishes new totals through categoryTotals, not totals. submitRows saves those
 * same row objects, so the setters' edits are what gets written.
 */
package com.sydero.affmlight.afgo;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.sydero.affmlight.afgo.repository.ExpenseRepository;
import com.sydero.affmlight.afgo.sheet.Weekday;
import com.sydero.affmlight.afgo.sheet.WeeklyExpenseSheet;
import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.model.TimeExpenseSheet;
import com.sydero.affmlight.model.TimeExpenseSheetLine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TimeExpenseViewModel extends ViewModel {

    private final ExpenseRepository repository;
    /**
     * Rows of the selected sheet; as a switchMap result it only holds a value while something
     * observes it, and every setter reads it through getValue.
     */
    private final LiveData<Resource<List<WeeklyExpenseSheet>>> sheetRows;
    private final LiveData<Resource<List<TimeExpenseSheetLine>>> lineResults;
    private LiveData<Map<Weekday, Double>> totals;

    private final MutableLiveData<Long> selectedSheetId = new MutableLiveData<>();
    /**
     * Written only by setHours, after an edit that actually changed a row.
     */
    private final MutableLiveData<Map<Weekday, Double>> categoryTotals = new MutableLiveData<>();

    private TimeExpenseViewModel(@NonNull ExpenseRepository repository) {
        this.repository = repository;
        // Each new sheet id swaps in a fresh repository source, and the previous sheet's source
        // stops feeding sheetRows.
        this.sheetRows = Transformations.switchMap(selectedSheetId, sheetId -> repository.loadRows(sheetId));
        // Runs on every rows emission, including ones whose data is null, which give an empty map.
        this.totals = Transformations.switchMap(sheetRows, this::buildTotals);
        this.lineResults = Transformations.switchMap(selectedSheetId, id -> repository.loadLines(id));
    }

    /**
     * Sums line quantities per weekday across all rows. A day with no line in any row, or only
     * lines without a quantity, is left out of the map rather than stored as 0, and null or empty
     * data gives an empty map. Example: Monday lines of 2.5 and 1.0 in two rows give MONDAY=3.5.
     */
    private Map<Weekday, Double> computeTotals(Resource<List<WeeklyExpenseSheet>> resource) {
        Map<Weekday, Double> result = new HashMap<>();
        if (resource.data != null && !resource.data.isEmpty()) {
            for (WeeklyExpenseSheet row : resource.data) {
                for (Weekday day : Weekday.values()) {
                    TimeExpenseSheetLine line = row.getLinesByDay().get(day);
                    if (line != null && line.getQty() != null) {
                        double qty = line.getQty();
                        Double total = result.get(day);
                        if (total != null) {
                            qty += total;
                        }
                        result.put(day, qty);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Wraps the computed map in a LiveData that already holds it, because switchMap needs a
     * LiveData back.
     */
    private LiveData<Map<Weekday, Double>> buildTotals(Resource<List<WeeklyExpenseSheet>> resource) {
        MutableLiveData<Map<Weekday, Double>> liveData = new MutableLiveData<>();
        liveData.setValue(computeTotals(resource));
        return liveData;
    }

    LiveData<Resource<List<TimeExpenseSheetLine>>> getLineResults() {
        return lineResults;
    }

    /**
     * Asks the repository on each call instead of keeping one LiveData like the other getters.
     */
    LiveData<Resource<List<TimeExpenseSheet>>> getSheets() {
        return repository.loadSheets();
    }

    LiveData<Resource<List<WeeklyExpenseSheet>>> getSheetRows() {
        return sheetRows;
    }

    LiveData<Map<Weekday, Double>> getTotals() {
        return totals;
    }

    LiveData<Map<Weekday, Double>> getCategoryTotals() {
        return categoryTotals;
    }

    LiveData<Resource<TimeExpenseSheetLine>> syncLine(TimeExpenseSheetLine line) {
        return repository.saveLine(line);
    }

    /**
     * Saves the row objects currently held, with any setter edits; with nothing loaded it returns
     * a LiveData already set to an error.
     */
    LiveData<Resource<List<WeeklyExpenseSheet>>> submitRows() {
        MutableLiveData<Resource<List<WeeklyExpenseSheet>>> error = new MutableLiveData<>();
        if (sheetRows.getValue() != null && sheetRows.getValue().data != null && !sheetRows.getValue().data.isEmpty()) {
            return repository.saveSheets(sheetRows.getValue().data);
        } else {
            error.setValue(Resource.errorWithMessage("No data to create"));
        }
        return error;
    }

    void setDescription(int position, String description) {
        if (sheetRows.getValue() != null && sheetRows.getValue().data != null && !sheetRows.getValue().data.isEmpty()) {
            // position must be a valid index into the loaded rows, otherwise get throws.
            WeeklyExpenseSheet row = sheetRows.getValue().data.get(position);
            row.setDescription(description);
        }
    }

    public void setHours(int position, Weekday day, double hours) {
        if (sheetRows.getValue() != null && sheetRows.getValue().data != null && !sheetRows.getValue().data.isEmpty()) {
            WeeklyExpenseSheet row = sheetRows.getValue().data.get(position);
            boolean valueChanged = false;
            // A zero on a row with no selected item drops that day's line instead of storing a
            // zero quantity, and a zero on a day without a line adds none.
            if (hours == 0.0 && (row.getSelectedItem() == null || row.getLinesByDay().get(day) == null)) {
                valueChanged = row.removeLine(day);
            } else {
                valueChanged = row.addOrUpdateLine(day, hours);
            }
            // categoryTotals is recomputed only when removeLine or addOrUpdateLine reports a change.
            if (valueChanged) {
                // Totals cover all rows: setting row 0 Monday to 2.0 while row 1 Monday holds 1.5
                // publishes MONDAY=3.5.
                Map<Weekday, Double> map = computeTotals(sheetRows.getValue());
                categoryTotals.setValue(map);
            }
        }
    }

    void setItemId(int position, long itemId) {
        if (sheetRows.getValue() != null && sheetRows.getValue().data != null && !sheetRows.getValue().data.isEmpty()) {
            WeeklyExpenseSheet row = sheetRows.getValue().data.get(position);
            row.setItemId(itemId);
        }
    }

    void selectSheet(long id) {
        selectedSheetId.setValue(id);
    }

    /**
     * Needed because the constructor is private; every create call builds a new
     * TimeExpenseViewModel over the same repository.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final ExpenseRepository repository;

        Factory(ExpenseRepository repository) {
            this.repository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // The requested class is not consulted; the cast is unchecked.
            return (T) new TimeExpenseViewModel(repository);
        }
    }
}
