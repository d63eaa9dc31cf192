/*
 * Holds the time sheet list and the sheet to show as LiveData. Each holder is created on its first
 * request and then reused, so observers stay attached to the same object.
 */
package com.sydero.affmlight.timesheet;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.sydero.affmlight.model.TimeSheet;

import java.util.List;

/**
 * Holds the locally stored time sheets, newest DateDoc first, and the sheet the list should show.
 */
public class TimeSheetViewModel extends ViewModel {

    private MutableLiveData<List<TimeSheet>> timeSheets;

    private MutableLiveData<TimeSheet> currentTimeSheet;

    /**
     * Every call reads the sheets from the database again, so after a sync the value is the
     * stored list.
     */
    public LiveData<List<TimeSheet>> getTimeSheetsLiveData() {
        if (timeSheets == null) {
            timeSheets = new MutableLiveData<>();
        }
        // TimeSheet.getAll runs on the calling thread, which setValue requires to be the main
        // thread, and existing observers get the fresh list.
        timeSheets.setValue(TimeSheet.getAll());
        return timeSheets;
    }

    public LiveData<TimeSheet> getCurrentTimeSheetLiveData() {
        if (currentTimeSheet == null) {
            currentTimeSheet = new MutableLiveData<>();
        }
        // This class never sets a value, so observers receive none until one is set.
        return currentTimeSheet;
    }
}
