/*
 * Loads a time sheet by ID from a time sheet source on the serial executor and delivers it through
 * a LiveData that starts as loading. The source's resource is posted as is, except a successful
 * one with data, which is rewrapped with Resource.success.
 */
package com.sydero.affmlight.afts.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.sydero.affmlight.afts.source.TimeSheetSource;
import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.attachment.Status;
import com.sydero.affmlight.framework.AppExecutors;
import com.sydero.affmlight.model.TimeSheet;

public class TimeSheetStoreImpl implements TimeSheetStore {

	private final AppExecutors executors;
	private final TimeSheetSource source;

	public TimeSheetStoreImpl(AppExecutors executors, TimeSheetSource source) {
		this.executors = executors;
		this.source = source;
	}

	private void fetchSheet(long id, MutableLiveData<Resource<TimeSheet>> result) {

		Resource<TimeSheet> sheetResource = source.getById(id);

		if(sheetResource.status == Status.SUCCESS && sheetResource.data != null){

			sheetResource = Resource.success(sheetResource.data);
		}

		result.postValue(sheetResource);
	}

	@Override
	public LiveData<Resource<TimeSheet>> findById(long id) {

		MutableLiveData<Resource<TimeSheet>> result = new MutableLiveData<>();

		// setValue runs on the calling thread, so findById must be called on the main thread; the
		// result later arrives through postValue.
		result.setValue(Resource.loading());

		executors.getSerialExecutor().execute(() -> fetchSheet(id, result));

		return result;
	}
}
