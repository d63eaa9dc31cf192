/*
 * Holds the LiveData that a time sheet detail screen observes: the sheet, its lines, the selected
 * line and the field label translations. Each getter creates its holder on first use and returns
 * that same holder on every later call. getTimeSheetLiveData(long) starts a background load that
 * fills both the sheet and its lines. getTranslationsLiveData asks the Translator singleton for
 * labels while it holds none, and selectLine publishes the line chosen by one observer to the
 * others.
 */
package com.sydero.affmlight.afts;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.sydero.affmlight.model.TimeSheet;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.model.Translator;
import com.sydero.affmlight.task.CompletionListener;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * View model holding a time sheet, its lines, the selected line and the field label translations.
 */
public class TimeSheetDetailViewModel extends ViewModel {

    private MutableLiveData<Map<String, String>> translations;

    private MutableLiveData<TimeSheet> timeSheet;

    private MutableLiveData<List<TimeSheetLine>> timeSheetLines;

    private MutableLiveData<TimeSheetLine> selectedLine;

    /**
     * The keys requested from Translator; showTranslations in TimeSheetLineReadOnlyDetailFragment
     * reads ProductName, Qty, R_Request_ID, Description, Explanation and Discount from them.
     */
    private final String[] translationKeys = new String[]{
            "Time", "ProductName", "M_Product_ID", "Qty", "R_Request_ID", "AFTS_TimeSheet_ID",
            "Description", "Explanation", "Discount", "SaveOnly", "Scan Request"
    };

    /**
     * The TimeSheet is built from the id inside doInBackground, so its construction runs off the
     * main thread, while onPostExecute runs on the main thread as setValue requires. The timeSheet
     * holder must already exist; getTimeSheetLiveData(long) creates it before calling here.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadTimeSheet(long id) {
        new AsyncTask<Long, String, TimeSheet>() {
            @Override
            protected TimeSheet doInBackground(Long... longs) {
                return new TimeSheet(longs[0]);
            }

            @Override
            protected void onPostExecute(TimeSheet timeSheet) {
                super.onPostExecute(timeSheet);
                TimeSheetDetailViewModel.this.timeSheet.setValue(timeSheet);
                // The lines holder is created here if nothing requested it earlier, so after every
                // load it holds the lines of the sheet just loaded.
                if (timeSheetLines == null) {
                    timeSheetLines = new MutableLiveData<>();
                }

                timeSheetLines.setValue(timeSheet.getTimeSheetLines());
            }
        }.execute(id);
    }

    /**
     * The translations holder is created by getTranslationsLiveData before this runs, and
     * onComplete fills it. A failure leaves the value unchanged.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadTranslations() {
        Translator.getInstance().getTranslation(new CompletionListener<Map<String, String>, JSONObject>() {
            @Override
            public void onComplete(Map<String, String> translations) {
                TimeSheetDetailViewModel.this.translations.setValue(translations);
            }

            @Override
            public void onFailure(Exception e, JSONObject jsonError) {

            }
        }, translationKeys);
    }

    public MutableLiveData<TimeSheetLine> getSelectedLineLiveData() {
        if (selectedLine == null) {
            selectedLine = new MutableLiveData<>();
        }

        return selectedLine;
    }

    public MutableLiveData<TimeSheet> getTimeSheetLiveData() {
        if (timeSheet == null) {
            timeSheet = new MutableLiveData<>();
        }

        return timeSheet;
    }

    public MutableLiveData<Map<String, String>> getTranslationsLiveData() {
        if (translations == null) {
            translations = new MutableLiveData<>();
        }

        // A request starts whenever getValue() is null or an empty map, so each call after an empty
        // result asks again.
        if (translations.getValue() == null || translations.getValue().isEmpty()) {
            loadTranslations();
        }

        return translations;
    }

    /**
     * The holder is created here as well, so a line can be selected before any observer has called
     * getSelectedLineLiveData. Both methods share the same instance.
     */
    public void selectLine(TimeSheetLine line) {
        if (selectedLine == null) {
            selectedLine = new MutableLiveData<>();
        }

        this.selectedLine.setValue(line);
    }

    /**
     * Every call starts a fresh load, even for the same id. It returns the same holder, which
     * keeps the previous sheet until the new one arrives.
     */
    public MutableLiveData<TimeSheet> getTimeSheetLiveData(long id) {
        if (timeSheet == null) {
            timeSheet = new MutableLiveData<>();
        }

        loadTimeSheet(id);

        return timeSheet;
    }
}
