/*
 * Hands each repository call to an executor and reports through a fresh MutableLiveData, which is
 * set to loading at once and later receives one posted success or error. Reads come from
 * TimeExpenseDataSource on the serial executor. Writes go through TimeExpenseSyncer on the
 * background executor, and weekly rows are also saved through the data source after a successful
 * upload. No state is shared between calls beyond the three injected collaborators.
 */
package com.sydero.affmlight.afgo.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.sydero.affmlight.afgo.datasource.TimeExpenseDataSource;
import com.sydero.affmlight.afgo.datasource.TimeExpenseSyncer;
import com.sydero.affmlight.afgo.sheet.WeeklyExpenseSheet;
import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.attachment.Status;
import com.sydero.affmlight.framework.AppExecutors;
import com.sydero.affmlight.model.TimeExpenseSheet;
import com.sydero.affmlight.model.TimeExpenseSheetLine;

import java.util.List;

public class ExpenseRepositoryImpl implements ExpenseRepository {

    private final AppExecutors executors;
    private final TimeExpenseDataSource dataSource;
    private final TimeExpenseSyncer syncer;

    public ExpenseRepositoryImpl(AppExecutors executors, TimeExpenseDataSource dataSource,
                                 TimeExpenseSyncer syncer) {
        this.executors = executors;
        this.dataSource = dataSource;
        this.syncer = syncer;
    }

    private void postLines(long sheetId, MutableLiveData<Resource<List<TimeExpenseSheetLine>>> result) {
        // Wraps whatever the data source returns as a success; this path never posts an error.
        result.postValue(Resource.success(dataSource.getSheetLines(sheetId)));
    }

    private void postSheets(MutableLiveData<Resource<List<TimeExpenseSheet>>> result) {
        result.postValue(Resource.success(dataSource.getSheets()));
    }

    private void postRows(long sheetId, MutableLiveData<Resource<List<WeeklyExpenseSheet>>> result) {
        result.postValue(Resource.success(dataSource.getRows(sheetId)));
    }

    /**
     * Posts once, after every sheet. A success carries the whole payLoad, not just the uploaded
     * sheet.
     */
    private void postNewRows(List<WeeklyExpenseSheet> payLoad,
                             MutableLiveData<Resource<List<WeeklyExpenseSheet>>> result) {
        // Starts as success, so an empty payLoad posts a success with the empty list.
        Resource<List<WeeklyExpenseSheet>> post = Resource.success(payLoad);

        for (WeeklyExpenseSheet sheet : payLoad) {
            Resource<WeeklyExpenseSheet> upload = syncer.uploadRows(sheet);
            // Only a successful upload is saved, using the sheet the syncer returned rather than
            // the one sent; any status other than SUCCESS or ERROR leaves post unchanged.
            if (upload.status == Status.SUCCESS) {
                boolean saved = dataSource.saveRow(upload.data);
                if (!saved) {
                    post = Resource.errorWithMessage("Unable to save row.");
                }
            } else if (upload.status == Status.ERROR) {
                // An error does not stop the loop, and a later sheet's success does not replace it.
                post = Resource.errorWithMessage("Unable to create row.");
            }
        }

        // Example: with three sheets where the second fails to upload and the third fails to save,
        // the later message, Unable to save row., is posted, since each failure overwrites post.
        result.postValue(post);
    }

    private void postSavedLine(TimeExpenseSheetLine line,
                               MutableLiveData<Resource<TimeExpenseSheetLine>> result) {
        Resource<TimeExpenseSheetLine> savedResult = syncer.upload(line);

        if (savedResult.status == Status.SUCCESS) {
            result.postValue(savedResult);
        } else {
            // A failure is rebuilt from the exception alone, so only the exception of the syncer's
            // result reaches the observer.
            result.postValue(Resource.error(savedResult.exception));
        }
    }

    @Override
    public LiveData<Resource<TimeExpenseSheetLine>> saveLine(TimeExpenseSheetLine line) {
        final MutableLiveData<Resource<TimeExpenseSheetLine>> result = new MutableLiveData<>();
        // setValue runs on the caller's thread, which LiveData requires to be the main thread; the
        // later postValue hands the result back from the executor.
        result.setValue(Resource.loading());
        executors.getBackgroundExecutor().execute(() -> postSavedLine(line, result));
        return result;
    }

    @Override
    public LiveData<Resource<List<WeeklyExpenseSheet>>> loadRows(long sheetId) {
        final MutableLiveData<Resource<List<WeeklyExpenseSheet>>> result = new MutableLiveData<>();
        result.setValue(Resource.loading());
        // Reads use the serial executor, unlike the writes in saveLine and saveSheets.
        executors.getSerialExecutor().execute(() -> postRows(sheetId, result));
        return result;
    }

    @Override
    public LiveData<Resource<List<WeeklyExpenseSheet>>> saveSheets(List<WeeklyExpenseSheet> payLoad) {
        final MutableLiveData<Resource<List<WeeklyExpenseSheet>>> result = new MutableLiveData<>();
        result.setValue(Resource.loading());
        executors.getBackgroundExecutor().execute(() -> postNewRows(payLoad, result));
        return result;
    }

    @Override
    public LiveData<Resource<List<TimeExpenseSheetLine>>> loadLines(long timeExpenseSheetId) {
        final MutableLiveData<Resource<List<TimeExpenseSheetLine>>> result = new MutableLiveData<>();
        result.setValue(Resource.loading());
        executors.getSerialExecutor().execute(() -> postLines(timeExpenseSheetId, result));
        return result;
    }

    @Override
    public LiveData<Resource<List<TimeExpenseSheet>>> loadSheets() {
        final MutableLiveData<Resource<List<TimeExpenseSheet>>> result = new MutableLiveData<>();
        result.setValue(Resource.loading());
        executors.getSerialExecutor().execute(() -> postSheets(result));
        return result;
    }
}
