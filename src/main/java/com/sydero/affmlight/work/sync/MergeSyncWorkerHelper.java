/*
 * A process-wide holder of the sync worker classes for the enabled modules, together with the
 * WorkManager that runs them. initialize must be called first, because getInstance returns
 * whatever initialize stored last. schedulePeriodicSync registers one unique periodic work per
 * class. initializeCache runs every class once as one unique group of parallel works and reports
 * its progress as a Resource. enqueueAndObserve runs a single worker and exposes that worker's
 * WorkInfo.
 */
package com.sydero.affmlight.work.sync;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.sydero.affmlight.attachment.Resource;
import com.sydero.affmlight.work.BaseWorker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Runs the workers of the user's modules on WorkManager: periodically, all at once to fill the
 * local cache after login, and one at a time on demand.
 */
public class MergeSyncWorkerHelper {

    /**
     * The unique name for the cache run, so a new run replaces an earlier one instead of running
     * beside it.
     */
    private static final String CACHE_WORK = "initializeCache";

    /**
     * Static, and overwritten by every call to initialize.
     */
    private static MergeSyncWorkerHelper instance;

    /**
     * Kept by reference, so the caller's list decides which workers run.
     */
    private final List<Class<? extends BaseWorker>> workerClasses;
    private final WorkManager workManager;

    private MergeSyncWorkerHelper(List<Class<? extends BaseWorker>> workerClasses, WorkManager workManager) {
        this.workerClasses = workerClasses;
        this.workManager = workManager;
    }

    /**
     * Each call replaces the instance, so it holds the workers of the modules stored last.
     */
    public static void initialize(List<Class<? extends BaseWorker>> workerClasses, Context context) {
        try {
            // Nothing has initialised WorkManager when the manifest lacks its initializer
            // provider (and under Robolectric, which starts no providers).
            WorkManager.initialize(context.getApplicationContext(), new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
            // The provider or an earlier call did it.
        }
        instance = new MergeSyncWorkerHelper(workerClasses, WorkManager.getInstance(context));
    }

    /**
     * Null before the first initialize.
     */
    public static MergeSyncWorkerHelper getInstance() {
        return instance;
    }

    /**
     * Succeeded, failed or cancelled.
     */
    public static boolean isFinished(WorkInfo workInfo) {
        // A null info counts as not finished.
        return workInfo != null && workInfo.getState().isFinished();
    }

    /**
     * One periodic work per worker, kept when already scheduled. The first run comes after one
     * period, since login fills the cache itself.
     */
    public void schedulePeriodicSync() {
        // Periodic runs wait for any network connection, and WorkManager holds them until one is
        // available.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        for (Class<? extends BaseWorker> workerClass : workerClasses) {
            // MIN_PERIODIC_INTERVAL_MILLIS is WorkManager's shortest allowed period, fifteen
            // minutes, used here both as the interval and as the initial delay.
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(workerClass,
                    PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
                    .setConstraints(constraints)
                    .setInitialDelay(PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
                    .build();
            // Named after the class, so each worker has at most one periodic work. KEEP leaves an
            // existing schedule untouched even if this request differs from it.
            workManager.enqueueUniquePeriodicWork(workerClass.getName(), ExistingPeriodicWorkPolicy.KEEP, request);
        }
    }

    /**
     * Runs every worker once, side by side, replacing a run still going. The result is LOADING
     * until each of them has finished, succeeded or not, then SUCCESS.
     */
    public LiveData<Resource<?>> initializeCache() {
        List<OneTimeWorkRequest> requests = new ArrayList<>();
        Set<UUID> ids = new HashSet<>();
        for (Class<? extends BaseWorker> workerClass : workerClasses) {
            // Each call creates fresh request ids, and toResource later counts only these ids.
            OneTimeWorkRequest request = OneTimeWorkRequest.from(workerClass);
            requests.add(request);
            ids.add(request.getId());
        }
        // WorkManager refuses an empty list; with no workers the result is SUCCESS at once.
        if (!requests.isEmpty()) {
            // REPLACE cancels an unfinished earlier run under the same name. Its works can still
            // show up in the observed list, which toResource filters out by id.
            workManager.beginUniqueWork(CACHE_WORK, ExistingWorkPolicy.REPLACE, requests).enqueue();
        }
        // The LiveData covers every work under CACHE_WORK, and each change is mapped to LOADING or
        // SUCCESS for this run only.
        return Transformations.map(workManager.getWorkInfosForUniqueWorkLiveData(CACHE_WORK),
                workInfos -> toResource(workInfos, ids));
    }

    public LiveData<WorkInfo> enqueueAndObserve(Class<? extends Worker> workerClass) {
        // Not unique: calling this twice for the same class runs two works side by side.
        OneTimeWorkRequest request = OneTimeWorkRequest.from(workerClass);
        workManager.enqueue(request);
        // Observes only this request. The caller decides when the state is final, for example with
        // isFinished.
        return workManager.getWorkInfoByIdLiveData(request.getId());
    }

    /**
     * Counts only this run's works: the list may still hold an earlier run's.
     */
    private static Resource<?> toResource(List<WorkInfo> workInfos, Set<UUID> ids) {
        int finished = 0;
        for (WorkInfo workInfo : workInfos) {
            if (ids.contains(workInfo.getId()) && isFinished(workInfo)) {
                finished++;
            }
        }
        // Example: with three workers and two finished, 2 != 3 gives LOADING. When the third ends,
        // 3 == 3 gives SUCCESS carrying the count 3.
        return finished == ids.size() ? Resource.success(finished) : Resource.loading();
    }
}
