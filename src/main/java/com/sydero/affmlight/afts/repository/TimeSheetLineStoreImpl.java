/*
 * Serves time sheet lines as LiveData. Each public method returns a LiveData already set to
 * loading and finishes the work on an executor, posting success or error later. Reads go to the
 * local repository on the serial executor. A batch save posts copies of the lines to the remote
 * saver on the background executor; only if all of them succeed does it store the server's results
 * locally, with fresh local IDs, on the serial executor. setValue runs on the calling thread, so
 * these methods must be called on the main thread.
 */
package com.sydero.affmlight.afts.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.attachment.Status;
import com.sydero.affmlight.repository2.Saver;
import com.sydero.affmlight.repository2.TimeSheetRepository;
import com.sydero.affmlight.framework.AppExecutors;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.TimeSheetLine;

import java.util.ArrayList;
import java.util.List;

public class TimeSheetLineStoreImpl implements TimeSheetLineStore {

	private final AppExecutors executors;
	private final Saver<TimeSheetLine> remote;
	private final TimeSheetRepository<TimeSheetLine> local;

	public TimeSheetLineStoreImpl(
			AppExecutors executors,
			Saver<TimeSheetLine> remote,
			TimeSheetRepository<TimeSheetLine> local) {

		this.executors = executors;
		this.remote = remote;
		this.local = local;
	}

	@Override
	public LiveData<Resource<TimeSheetLine>> findById(long lineId) {

		MutableLiveData<Resource<TimeSheetLine>> result = new MutableLiveData<>();
		// Set at once so observers see loading before the executor posts the result.
		result.setValue(Resource.loading());

		// Uses the same serial executor that insertLines uses.
		executors.getSerialExecutor().execute(() -> fetchLine(lineId, result));

		return result;
	}

	@Override
	public LiveData<Resource<List<TimeSheetLine>>> findAllById(long sheetId) {

		MutableLiveData<Resource<List<TimeSheetLine>>> result = new MutableLiveData<>();
		result.setValue(Resource.loading());

		executors.getSerialExecutor().execute(() -> fetchLines(sheetId, result));

		return result;
	}

	@Override
	public LiveData<Resource<List<TimeSheetLine>>> saveLines(List<TimeSheetLine> newLines, com.sydero.affmlight.model.TimeSheet sheet) {

		MutableLiveData<Resource<List<TimeSheetLine>>> result = new MutableLiveData<>();
		result.setValue(Resource.loading());

		executors.getBackgroundExecutor().execute(() -> createLines(newLines, sheet, result));

		return result;
	}

	private void fetchLine(long lineId, MutableLiveData<Resource<TimeSheetLine>> result){

		Resource<TimeSheetLine> findResult = local.getById(lineId);

		Resource<TimeSheetLine> lineResource;

		if(findResult.status == Status.SUCCESS && findResult.data != null){

			lineResource = Resource.success(findResult.data);

		}else{

			// Any failure, not-found included, becomes this fixed message, and the original error
			// is dropped.
			lineResource = Resource.errorWithMessage("Could not find time sheet line.");
		}

		result.postValue(lineResource);
	}

	private void fetchLines(long sheetId, MutableLiveData<Resource<List<TimeSheetLine>>> result){

		Resource<List<TimeSheetLine>> fetchResult = local.getTimeSheetLines(sheetId);

		if(fetchResult.status == Status.SUCCESS && fetchResult.data != null){

			result.postValue(Resource.success(fetchResult.data));

		}else{

			// The local source's own message is passed on.
			result.postValue(Resource.errorWithMessage(fetchResult.message));
		}
	}

	// Saves the lines remotely first; only when all succeed are they stored locally.
	private void createLines(
			List<TimeSheetLine> newLines,
			com.sydero.affmlight.model.TimeSheet sheet,
			MutableLiveData<Resource<List<TimeSheetLine>>> result){

		List<Resource> failures = new ArrayList<>();
		List<Resource<TimeSheetLine>> successes = new ArrayList<>();

		for(TimeSheetLine timeSheetLine: newLines){

			// A copy goes to the server with the target sheet and without the line's own ID, which
			// would make the server move the line; the line itself keeps its sheet and ID.
			TimeSheetLine copy = new TimeSheetLine(timeSheetLine.getJSONObject(), sheet.getId());
			copy.setAFTS_TimeSheetLine_ID(null);

			Resource<TimeSheetLine> saveResource = remote.save(copy);

			if(saveResource.status == Status.SUCCESS){

				successes.add(saveResource);

			}else{

				failures.add(saveResource);
			}
		}

		// An empty newLines leaves both lists empty, so insertLines posts success with an empty
		// list.
		if(failures.isEmpty()) {

			executors.getSerialExecutor().execute(() -> insertLines(successes, result));

		}else{

			// Only the first failure's message is reported.
			result.postValue(Resource.errorWithMessage(failures.get(0).message));
		}
	}

	private void insertLines(List<Resource<TimeSheetLine>> successes, MutableLiveData<Resource<List<TimeSheetLine>>> aResult){

		List<Resource> failures = new ArrayList<>();

		List<TimeSheetLine> createdLines = new ArrayList<>();

		for(Resource<TimeSheetLine> lineResource: successes){

			// A success with null data is skipped without counting as a failure.
			if(lineResource.data != null){

				// Each line gets a new random local ID before it is stored.
				lineResource.data.setAFTS_TimeSheetLine_Local_ID(Model.getRandomLong());

				Resource<TimeSheetLine> saveResult = local.save(lineResource.data);

				if(saveResult.status == Status.SUCCESS && saveResult.data != null){

					createdLines.add(saveResult.data);

				}else{

					failures.add(saveResult);
				}
			}
		}

		if(failures.isEmpty()){

			// Holds the objects the local save returned, in input order.
			aResult.postValue(Resource.success(createdLines));

		}else{

			aResult.postValue(Resource.errorWithMessage(failures.get(0).message));
		}
	}
}
