/*
 * Holds the reactive state for time sheet lines and sheets. Setting an ID through a request method
 * makes a switchMap fetch the matching data from the line or sheet store, and observers receive
 * that LiveData's results. One sheet ID drives both the sheet's line list and the sheet itself,
 * while a separate ID drives a second sheet lookup. Saving lines goes straight to the line store
 * and returns its LiveData without passing through these streams.
 */
package com.sydero.affmlight.afts;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.sydero.affmlight.afts.repository.TimeSheetLineStore;
import com.sydero.affmlight.afts.repository.TimeSheetStore;
import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.model.TimeSheet;
import com.sydero.affmlight.model.TimeSheetLine;

import java.util.List;

public class TimeSheetLineViewModel extends ViewModel {

	private final TimeSheetLineStore lineStore;

	private final MutableLiveData<Long> sheetId;

	private final LiveData<Resource<List<TimeSheetLine>>> linesResult;

	private final MutableLiveData<Long> lineId;

	private final MediatorLiveData<Resource<TimeSheetLine>> lineResult;

	private final MutableLiveData<Resource<TimeSheetLine>> savedLine;

	private final LiveData<Resource<TimeSheet>> sheetResult;

	private final MutableLiveData<Long> lastSheetId;

	private final LiveData<Resource<TimeSheet>> lastSheetResult;

	LiveData<Resource<List<TimeSheetLine>>> saveLines(List<TimeSheetLine> lines, TimeSheet sheet) {

		return lineStore.saveLines(lines, sheet);
	}

	LiveData<Resource<List<TimeSheetLine>>> getLinesResult() {

		return linesResult;
	}

	LiveData<Resource<TimeSheet>> getLastSheetResult() {

		return lastSheetResult;
	}

	LiveData<Resource<TimeSheet>> getSheetResult() {

		return sheetResult;
	}

	/**
	 * Private, so instances come only from the nested factory.
	 */
	private TimeSheetLineViewModel(TimeSheetLineStore lineStore, TimeSheetStore sheetStore) {

		this.lineStore = lineStore;

		sheetId = new MutableLiveData<>();
		// Each new sheetId value starts a fresh findAllById call, and switchMap stops forwarding
		// the previous call's LiveData.
		linesResult = Transformations.switchMap(sheetId, lineStore::findAllById);

		lineId = new MutableLiveData<>();
		LiveData<Resource<TimeSheetLine>> lineData = Transformations.switchMap(lineId, lineStore::findById);
		lineResult = new MediatorLiveData<>();
		savedLine = new MutableLiveData<>();
		// Both sources feed lineResult, so it holds whichever of them emitted most recently.
		lineResult.addSource(savedLine, lineResult::setValue);
		lineResult.addSource(lineData, lineResult::setValue);

		// Shares sheetId with linesResult, so every requestLines call also reloads the sheet
		// itself.
		sheetResult = Transformations.switchMap(sheetId, sheetStore::findById);

		lastSheetId = new MutableLiveData<>();
		lastSheetResult = Transformations.switchMap(lastSheetId, sheetStore::findById);
	}

	/**
	 * Setting the same ID again still dispatches it, so both linesResult and sheetResult fetch
	 * again. Before the first requestLines there is no ID, and nothing happens.
	 */
	public void reloadSheet() {

		Long id = sheetId.getValue();

		if (id != null) {
			sheetId.setValue(id);
		}
	}

	void requestLine(long lineId) {

		this.lineId.setValue(lineId);
	}

	void requestLastSheet(long id) {

		lastSheetId.setValue(id);
	}

	void requestLines(long sheetId){

		this.sheetId.setValue(sheetId);
	}

	public static class TimeSheetLineViewModelFactory implements ViewModelProvider.Factory {

		private final TimeSheetLineStore lineStore;
		private final TimeSheetStore sheetStore;

		public TimeSheetLineViewModelFactory(TimeSheetLineStore lineStore, TimeSheetStore sheetStore) {
			this.lineStore = lineStore;
			this.sheetStore = sheetStore;
		}

		@Override
		public <T extends ViewModel> T create(Class<T> aClass) {
			// The requested class is not checked: this factory always builds a
			// TimeSheetLineViewModel and casts it to T.
			return (T) new TimeSheetLineViewModel(lineStore, sheetStore);
		}
	}
}
