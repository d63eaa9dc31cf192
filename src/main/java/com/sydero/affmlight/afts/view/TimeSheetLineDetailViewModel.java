/*
 * Backs a screen for one time sheet line and the request progress it records. Each action method
 * pushes Params into its own input LiveData, and a switchMap runs the matching use case through
 * the executor, exposing a Resource result. Two plain fields, the line and the request progress,
 * are set by callers and read by save and submit, so they must be set first. The pair result
 * combines the loaded time sheet with the queried request. queryProgress also feeds the progress
 * summary.
 */
package com.sydero.affmlight.afts.view;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.sydero.affmlight.afts.result.LineProgressCreator;
import com.sydero.affmlight.afts.result.LineProgressLoader;
import com.sydero.affmlight.afts.result.ProgressUpdater;
import com.sydero.affmlight.afts.result.RequestByCodeLoader;
import com.sydero.affmlight.afts.result.RequestLoader;
import com.sydero.affmlight.afts.result.RequestProgressLoader;
import com.sydero.affmlight.afts.result.RequestProgressPairLoader;
import com.sydero.affmlight.afts.result.SaveRequestProgress;
import com.sydero.affmlight.afts.result.TimeSheetLineLoader;
import com.sydero.affmlight.afts.result.TimeSheetLineSaver;
import com.sydero.affmlight.afts.result.TimeSheetLoader;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCaseExecutor;
import com.sydero.affmlight.model.AFTSRequestProgress;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.util.livedata.LiveDataCombiner;

public class TimeSheetLineDetailViewModel extends ViewModel {
    /**
     * Set through setTimeSheetLine and read by save and submit. It is null until set, which
     * hasTimeSheetLine reports.
     */
    private TimeSheetLine timeSheetLine;
    /**
     * save and submit pass whatever this holds at the time of the call, including null.
     */
    private AFTSRequestProgress requestProgress;

    /**
     * Each input below feeds a switchMap in the constructor, and setting a value runs that use
     * case again.
     */
    private final MutableLiveData<LineProgressLoader.Params> lineIdInput = new MutableLiveData<>();
    private final MutableLiveData<LineProgressCreator.Params> createLineInput = new MutableLiveData<>();
    private final MutableLiveData<TimeSheetLoader.Params> timeSheetInput = new MutableLiveData<>();
    private final MutableLiveData<TimeSheetLineLoader.Params> timeSheetLineInput = new MutableLiveData<>();
    private final MutableLiveData<TimeSheetLineSaver.Params> saveInput = new MutableLiveData<>();
    /**
     * Feeds progressQueryResult and progressSummaryResult, and through progressQueryResult it also
     * feeds the combined pair lookup.
     */
    private final MutableLiveData<RequestLoader.Params> progressQueryInput = new MutableLiveData<>();
    private final MutableLiveData<RequestByCodeLoader.Params> searchInput = new MutableLiveData<>();
    private final MutableLiveData<ProgressUpdater.Params> updateInput = new MutableLiveData<>();
    private final MutableLiveData<SaveRequestProgress.SaveProgressInput> submitInput = new MutableLiveData<>();

    private final LiveData<Resource<TimeSheetLineSaver.Result>> saveResult;
    private final LiveData<Resource<TimeSheetLoader.Result>> timeSheetResult;
    private final LiveData<Resource<RequestLoader.Result>> progressQueryResult;
    private final LiveData<Resource<RequestByCodeLoader.Result>> searchResult;
    private final LiveData<Resource<LineProgressLoader.Result>> lineResult;
    private final LiveData<Resource<LineProgressCreator.Result>> createLineResult;
    private final LiveData<Resource<RequestProgressLoader.Result>> progressSummaryResult;
    private final LiveData<Resource<RequestProgressPairLoader.Result>> progressPairResult;
    private final LiveData<Resource<SaveRequestProgress.SaveProgressOutput>> submitResult;


    public TimeSheetLineDetailViewModel(UseCaseExecutor executor, LineProgressLoader lineProgressLoader,
                                        LineProgressCreator lineProgressCreator,
                                        TimeSheetLineLoader timeSheetLineLoader, TimeSheetLineSaver lineSaver,
                                        TimeSheetLoader timeSheetLoader,
                                        RequestLoader requestLoader, RequestByCodeLoader requestByCodeLoader,
                                        RequestProgressPairLoader progressPairLoader,
                                        ProgressUpdater progressUpdater, RequestProgressLoader progressLoader,
                                        SaveRequestProgress saveRequestProgress) {

        Transformations.switchMap(timeSheetLineInput, params -> executor.execute(timeSheetLineLoader, params));
        saveResult = Transformations.switchMap(saveInput, params -> executor.execute(lineSaver, params));
        timeSheetResult = Transformations.switchMap(timeSheetInput, params -> executor.execute(timeSheetLoader, params));
        progressQueryResult = Transformations.switchMap(progressQueryInput,
                params -> executor.execute(requestLoader, params));
        searchResult = Transformations.switchMap(searchInput, params -> executor.execute(requestByCodeLoader, params));
        // Once both a time sheet and a request are loaded, look up the progress of that request on the sheet's date
        progressPairResult = Transformations.switchMap(LiveDataCombiner.combine(timeSheetResult, progressQueryResult, (timeSheet, request) -> {
            // Zero stands for not ready. Whenever the combiner emits while either resource is not
            // a success, the pair loader still runs, with date 0 and request id 0.
            long dateDoc = 0L;
            long requestId = 0L;
            // Example: the time sheet has loaded but the request is still loading, giving
            // Params(0, 0). When the combiner next emits with both successful, the real date and
            // request id are used.
            if (timeSheet.isSuccess() && request.isSuccess()) {
                // The date comes from the loaded time sheet.
                dateDoc = timeSheet.getData().getSheet().getDateDoc();
                requestId = request.getData().getRequest().getR_Request_ID();
            }
            return new RequestProgressPairLoader.Params(dateDoc, requestId);
        }), params -> executor.execute(progressPairLoader, params));
        Transformations.switchMap(updateInput, params -> executor.execute(progressUpdater, params));
        lineResult = Transformations.switchMap(lineIdInput, params -> executor.execute(lineProgressLoader, params));
        createLineResult = Transformations.switchMap(createLineInput,
                params -> executor.execute(lineProgressCreator, params));
        progressSummaryResult = Transformations.switchMap(progressQueryInput,
                params -> executor.execute(progressLoader, new RequestProgressLoader.Params(params.getRequestId())));
        submitResult = Transformations.switchMap(submitInput, params -> executor.execute(saveRequestProgress, params));
    }

    public void save() {
        // Sends the current line and progress. Neither is checked for null here, so
        // setTimeSheetLine and setRequestProgress should be called first.
        saveInput.setValue(new TimeSheetLineSaver.Params(timeSheetLine, requestProgress));
    }

    public void submit() {
        // Sends the same pair as save, but to SaveRequestProgress. Every call runs it again, even
        // when the data has not changed.
        submitInput.setValue(new SaveRequestProgress.SaveProgressInput(timeSheetLine, requestProgress));
    }

    public void search(String documentNo) {
        // The document number is passed as typed, and every call starts a new lookup, even with
        // the same text.
        searchInput.setValue(new RequestByCodeLoader.Params(documentNo));
    }

    public void queryProgress(long requestId) {
        // Because progressQueryResult is one of the combined sources, this also restarts the pair
        // lookup.
        progressQueryInput.setValue(new RequestLoader.Params(requestId));
    }

    public void setRequestProgress(AFTSRequestProgress requestProgress) {
        this.requestProgress = requestProgress;
    }

    public void fetchTimeSheet(long timeSheetId) {
        // A new time sheet also feeds the combined pair lookup through timeSheetResult.
        timeSheetInput.setValue(new TimeSheetLoader.Params(timeSheetId));
    }

    public void setTimeSheetLine(TimeSheetLine timeSheetLine) {
        this.timeSheetLine = timeSheetLine;
    }

    public void fetchLine(long lineId) {
        lineIdInput.setValue(new LineProgressLoader.Params(lineId));
    }

    public void createLine(long timeSheetId, long requestId, long productId, String productName, String uom) {
        // All five values go into one Params, and the outcome arrives on createLineResult.
        createLineInput.setValue(new LineProgressCreator.Params(timeSheetId, requestId, productId, productName, uom));
    }

    public LiveData<Resource<LineProgressLoader.Result>> getLineResult () {
        return lineResult;
    }

    public LiveData<Resource<LineProgressCreator.Result>> getCreateLineResult () {
        return createLineResult;
    }

    public LiveData<Resource<RequestProgressLoader.Result>> getProgressSummaryResult () {
        return progressSummaryResult;
    }

    public LiveData<Resource<RequestProgressPairLoader.Result>> getProgressPairResult () {
        return progressPairResult;
    }

    public LiveData<Resource<RequestByCodeLoader.Result>> getSearchResult () {
        return searchResult;
    }

    public LiveData<Resource<RequestLoader.Result>> getProgressQueryResult () {
        return progressQueryResult;
    }

    public LiveData<Resource<TimeSheetLoader.Result>> getTimeSheetResult () {
        return timeSheetResult;
    }

    public AFTSRequestProgress getRequestProgress() {
        return requestProgress;
    }

    public LiveData<Resource<SaveRequestProgress.SaveProgressOutput>> getSubmitResult () {
        return submitResult;
    }

    public LiveData<Resource<TimeSheetLineSaver.Result>> getSaveResult() {
        return saveResult;
    }

    public TimeSheetLine getTimeSheetLine() {
        return timeSheetLine;
    }

    public boolean hasTimeSheetLine() {
        // True once setTimeSheetLine has been given a non-null line.
        return getTimeSheetLine() != null;
    }
}
