/*
 * Creates the afts view models for a ViewModelProvider. create checks the requested class against
 * each known view model in turn. It builds each repository only when a remaining case needs it:
 * the request repository first, the progress repository once the two request view models are ruled
 * out, and the time sheet and line repositories only for the line detail. Every view model gets
 * the shared UseCaseExecutor and one use case object per operation over those repositories. Any
 * other class ends in IllegalArgumentException.
 */
package com.sydero.affmlight;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.sydero.affmlight.afts.data.LocalRequestProgressRepository;
import com.sydero.affmlight.afts.data.LocalTimeSheetLineRepository;
import com.sydero.affmlight.afts.data.ProgressRepository;
import com.sydero.affmlight.afts.data.RequestRepository;
import com.sydero.affmlight.afts.data.TimeSheetLineRepository;
import com.sydero.affmlight.afts.data.TimeSheetRepository;
import com.sydero.affmlight.afts.result.FetchRequests;
import com.sydero.affmlight.afts.result.LineProgressCreator;
import com.sydero.affmlight.afts.result.LineProgressLoader;
import com.sydero.affmlight.afts.result.ProgressUpdater;
import com.sydero.affmlight.afts.result.RequestByCodeLoader;
import com.sydero.affmlight.afts.result.RequestListLoader;
import com.sydero.affmlight.afts.result.RequestLoader;
import com.sydero.affmlight.afts.result.RequestProgressListLoader;
import com.sydero.affmlight.afts.result.RequestProgressLoader;
import com.sydero.affmlight.afts.result.RequestProgressPairLoader;
import com.sydero.affmlight.afts.result.SaveRequestProgress;
import com.sydero.affmlight.afts.result.SortPreferenceSaver;
import com.sydero.affmlight.afts.result.TimeSheetLineLoader;
import com.sydero.affmlight.afts.result.TimeSheetLineSaver;
import com.sydero.affmlight.afts.result.TimeSheetLoader;
import com.sydero.affmlight.afts.view.RequestListViewModel;
import com.sydero.affmlight.afts.view.RequestProgressViewModel;
import com.sydero.affmlight.afts.view.TimeSheetLineDetailViewModel;
import com.sydero.affmlight.afts.view.RequestSortViewModel;
import com.sydero.affmlight.common.AppExecutors;
import com.sydero.affmlight.common.UseCaseExecutor;

/**
 * Builds the afts view models with their use cases over the repositories of ServiceLocator.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {

    /**
     * The casts hold because isAssignableFrom passed: modelClass is the built class or a supertype
     * of it, so the new instance is a T.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Built before any branch, so every view model gets an executor over the same AppExecutors
        // instance.
        UseCaseExecutor executor = UseCaseExecutor.getInstance(AppExecutors.getInstance());
        RequestRepository requestRepository = ServiceLocator.getRequestRepository();

        // isAssignableFrom also matches a supertype, so a request for a broader class gets the
        // first view model in this order that fits it; ViewModel.class itself yields a
        // RequestSortViewModel.
        if (modelClass.isAssignableFrom(RequestSortViewModel.class)) {
            return (T) new RequestSortViewModel(executor, new RequestListLoader(requestRepository));
        }
        if (modelClass.isAssignableFrom(RequestListViewModel.class)) {
            return (T) new RequestListViewModel(executor, new FetchRequests(requestRepository),
                    new SortPreferenceSaver(requestRepository));
        }

        // Fetched only after both request view models are ruled out, since neither of them uses
        // it.
        ProgressRepository progressRepository = ServiceLocator.getProgressRepository();

        if (modelClass.isAssignableFrom(RequestProgressViewModel.class)) {
            return (T) new RequestProgressViewModel(executor,
                    new RequestProgressListLoader(progressRepository, requestRepository),
                    new ProgressUpdater(progressRepository));
        }
        if (modelClass.isAssignableFrom(TimeSheetLineDetailViewModel.class)) {
            TimeSheetRepository sheetRepository = ServiceLocator.getTimeSheetRepository();
            TimeSheetLineRepository lineRepository = ServiceLocator.getTimeSheetLineRepository();
            // All use cases here share the repositories fetched above, except the offline save,
            // which gets the local instances directly.
            return (T) new TimeSheetLineDetailViewModel(executor,
                    new LineProgressLoader(lineRepository, sheetRepository, requestRepository, progressRepository),
                    new LineProgressCreator(sheetRepository, requestRepository, progressRepository),
                    new TimeSheetLineLoader(lineRepository),
                    new TimeSheetLineSaver(lineRepository, progressRepository),
                    new TimeSheetLoader(sheetRepository),
                    new RequestLoader(requestRepository),
                    new RequestByCodeLoader(requestRepository),
                    new RequestProgressPairLoader(progressRepository),
                    new ProgressUpdater(progressRepository),
                    new RequestProgressLoader(progressRepository),
                    // The offline save writes to the device only
                    new SaveRequestProgress(LocalTimeSheetLineRepository.getInstance(),
                            LocalRequestProgressRepository.getInstance()));
        }
        // Reached for any class none of the checks above matched.
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
