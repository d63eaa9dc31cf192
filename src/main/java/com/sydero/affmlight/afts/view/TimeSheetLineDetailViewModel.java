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
    private TimeSheetLine timeSheetLine;
    private AFTSRequestProgress requestProgress;

    private final MutableLiveData<LineProgressLoader.Params> requestIdInput = new MutableLiveData<>();
    private final MutableLiveData<LineProgressCreator.Params> createRequestInput = new MutableLiveData<>();
    private final MutableLiveData<TimeSheetLoader.Params> timeSheetInput = new MutableLiveData<>();
    private final MutableLiveData<TimeSheetLineLoader.Params> timeSheetLineInput = new MutableLiveData<>();
    private final MutableLiveData<TimeSheetLineSaver.Params> saveInput = new MutableLiveData<>();
    private final MutableLiveData<RequestLoader.Params> progressQueryInput = new MutableLiveData<>();
    private final MutableLiveData<RequestByCodeLoader.Params> searchInput = new MutableLiveData<>();
    private final MutableLiveData<ProgressUpdater.Params> deleteInput = new MutableLiveData<>();
    private final MutableLiveData<SaveRequestProgress.SaveProgressInput> submitInput = new MutableLiveData<>();

    private final LiveData<Resource<TimeSheetLineSaver.Result>> saveResult;
    private final LiveData<Resource<TimeSheetLoader.Result>> timeSheetResult;
    private final LiveData<Resource<RequestLoader.Result>> progressQueryResult;
    private final LiveData<Resource<RequestByCodeLoader.Result>> searchResult;
    private final LiveData<Resource<LineProgressLoader.Result>> requestResult;
    private final LiveData<Resource<LineProgressCreator.Result>> createRequestResult;
    private final LiveData<Resource<RequestProgressLoader.Result>> progressSummaryResult;
    private final LiveData<Resource<RequestProgressPairLoader.Result>> progressPairResult;
    private final LiveData<Resource<SaveRequestProgress.SaveProgressOutput>> submitResult;


    public TimeSheetLineDetailViewModel(UseCaseExecutor executor, LineProgressLoader requestLoader,
                                     LineProgressCreator requestProgressCreator,
                                     TimeSheetLineLoader timeSheetLineLoader, TimeSheetLineSaver timeSheetSaver,
                                     TimeSheetLoader timeSheetsById,
                                     RequestLoader requestQuery, RequestByCodeLoader requestSearch,
                                     RequestProgressPairLoader requestCreateLoader,
                                     ProgressUpdater prDelete, RequestProgressLoader prLoader,
                                     SaveRequestProgress prSave) {

        Transformations.switchMap(timeSheetLineInput, params -> executor.execute(timeSheetLineLoader, params));
        saveResult = Transformations.switchMap(saveInput, params -> executor.execute(timeSheetSaver, params));
        timeSheetResult = Transformations.switchMap(timeSheetInput, params -> executor.execute(timeSheetsById, params));
        progressQueryResult = Transformations.switchMap(progressQueryInput,
                params -> executor.execute(requestQuery, params));
        searchResult = Transformations.switchMap(searchInput, params -> executor.execute(requestSearch, params));
        // Once both a time sheet and a request are loaded, look up the progress of that request on the sheet's date
        progressPairResult = Transformations.switchMap(LiveDataCombiner.combine(timeSheetResult, progressQueryResult, (timeSheet, request) -> {
            long dateDoc = 0L;
            long requestId = 0L;
            if (timeSheet.isSuccess() && request.isSuccess()) {
                dateDoc = timeSheet.getData().getSheet().getDateDoc();
                requestId = request.getData().getRequest().getR_Request_ID();
            }
            return new RequestProgressPairLoader.Params(dateDoc, requestId);
        }), params -> executor.execute(requestCreateLoader, params));
        Transformations.switchMap(deleteInput, params -> executor.execute(prDelete, params));
        requestResult = Transformations.switchMap(requestIdInput, params -> executor.execute(requestLoader, params));
        createRequestResult = Transformations.switchMap(createRequestInput,
                params -> executor.execute(requestProgressCreator, params));
        progressSummaryResult = Transformations.switchMap(progressQueryInput,
                params -> executor.execute(prLoader, new RequestProgressLoader.Params(params.getRequestId())));
        submitResult = Transformations.switchMap(submitInput, params -> executor.execute(prSave, params));
    }

    public void save() {
        saveInput.setValue(new TimeSheetLineSaver.Params(timeSheetLine, requestProgress));
    }

    public void submit() {
        submitInput.setValue(new SaveRequestProgress.SaveProgressInput(timeSheetLine, requestProgress));
    }

    public void search(String orderNum) {
        searchInput.setValue(new RequestByCodeLoader.Params(orderNum));
    }

    public void queryProgress(long requestId) {
        progressQueryInput.setValue(new RequestLoader.Params(requestId));
    }

    public void setRequestProgress(AFTSRequestProgress requestProgress) {
        this.requestProgress = requestProgress;
    }

    public void fetchTimeSheetLine(long timeSheetId) {
        timeSheetInput.setValue(new TimeSheetLoader.Params(timeSheetId));
    }

    public void setTimeSheetLine(TimeSheetLine timeSheetLine) {
        this.timeSheetLine = timeSheetLine;
    }

    public void fetchRequest(long requestId) {
        requestIdInput.setValue(new LineProgressLoader.Params(requestId));
    }

    public void createRequest(long firstId, long secondId, long thirdId, String firstText, String secondText) {
        createRequestInput.setValue(new LineProgressCreator.Params(firstId, secondId, thirdId, firstText, secondText));
    }

    public LiveData<Resource<LineProgressLoader.Result>> getRequestResult () {
        return requestResult;
    }

    public LiveData<Resource<LineProgressCreator.Result>> getCreateRequestResult () {
        return createRequestResult;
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

    public LiveData<Resource<TimeSheetLoader.Result>> getTimeSheetLineResult () {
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
        return getTimeSheetLine() != null;
    }
}
