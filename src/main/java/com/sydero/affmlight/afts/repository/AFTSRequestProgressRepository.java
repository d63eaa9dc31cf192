/*
 * Combines a local and a remote progress repository behind one interface. Single-record lookups
 * try local first and, on NotFoundException, fetch from remote and store the result locally. List
 * queries first reload every remote record into local storage when the last reload is more than
 * thirty minutes old, then answer from local. Writes go to remote first and the object it returns
 * is written locally, so a remote exception leaves local untouched. getInstance keeps one shared
 * instance, but the constructor is public.
 */
package com.sydero.affmlight.afts.repository;

import com.sydero.affmlight.afts.data.ProgressRepository;
import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.AFTSRequestProgress;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class AFTSRequestProgressRepository implements ProgressRepository {

    private final ProgressRepository local;
    private final ProgressRepository remote;

    /**
     * Starts at 0, so the first list query always counts as stale, because the current time minus
     * 0 far exceeds thirty minutes.
     */
    private long lastRefreshTime;

    /**
     * Set on the first getInstance call; later calls return it and ignore their arguments.
     */
    private static ProgressRepository instance;

    // Local cache is refreshed from the remote source after this age.
    private static final long STALE_AFTER_MILLIS = TimeUnit.MINUTES.toMillis(30L);

    public static ProgressRepository getInstance(ProgressRepository local, ProgressRepository remote) {
        if (instance == null) {
            instance = new AFTSRequestProgressRepository(local, remote);
        }
        return instance;
    }

    public AFTSRequestProgressRepository(ProgressRepository local, ProgressRepository remote) {
        this.local = local;
        this.remote = remote;
    }

    /**
     * Strictly greater than: at exactly thirty minutes the cache still counts as fresh.
     */
    private boolean isStale() {
        long ageInMillis = System.currentTimeMillis() - lastRefreshTime;
        return ageInMillis > STALE_AFTER_MILLIS;
    }

    /**
     * The refresh time is stamped only after every remote record is inserted. If remote.getAll or
     * an insert throws, the time is unchanged and the next list query tries again.
     */
    private void flushPending() {
        List<AFTSRequestProgress> progressList = remote.getAll();
        for (AFTSRequestProgress progress : progressList) {
            progress.insert();
        }
        markRefreshed();
    }

    private void markRefreshed() {
        lastRefreshTime = System.currentTimeMillis();
    }

    @Override
    public AFTSRequestProgress getById(long id) throws NotFoundException {
        try {
            return local.getById(id);
        } catch (NotFoundException e) {
            // If remote also throws NotFoundException, it propagates to the caller.
            AFTSRequestProgress requestProgress = remote.getById(id);
            requestProgress.insert();
            return requestProgress;
        }
    }

    @Override
    public List<AFTSRequestProgress> getAll() {
        if (isStale()) {
            flushPending();
        }
        return local.getAll();
    }

    @Override
    public List<AFTSRequestProgress> getByRequestId(long id) {
        if (isStale()) {
            flushPending();
        }
        return local.getByRequestId(id);
    }

    @Override
    public AFTSRequestProgress save(AFTSRequestProgress requestProgress) {
        // A progress with no progressOnRequest is returned unchanged and stored nowhere.
        if (requestProgress.getProgressOnRequest() == null) {
            return requestProgress;
        }
        requestProgress = remote.save(requestProgress);
        return local.save(requestProgress);
    }

    @Override
    public AFTSRequestProgress getByRequestAndDate(long requestId, long date) throws NotFoundException {
        try {
            return local.getByRequestAndDate(requestId, date);
        } catch (NotFoundException e) {
            AFTSRequestProgress requestProgress = remote.getByRequestAndDate(requestId, date);
            requestProgress.insert();
            return requestProgress;
        }
    }

    @Override
    public AFTSRequestProgress update(AFTSRequestProgress requestProgress) {
        // The object remote returns, not the argument, is what gets stored locally.
        requestProgress = remote.update(requestProgress);
        return local.update(requestProgress);
    }

    @Override
    public AFTSRequestProgress getByTimeSheetLineId(long id) throws NotFoundException {
        AFTSRequestProgress requestProgress;
        try {
            requestProgress = local.getByTimeSheetLineId(id);
        } catch (NotFoundException e) {
            requestProgress = remote.getByTimeSheetLineId(id);
            local.save(requestProgress);
        }
        return requestProgress;
    }

    @Override
    public AFTSRequestProgress getLatestByRequestId(long requestId) throws NotFoundException {
        try {
            return local.getLatestByRequestId(requestId);
        } catch (NotFoundException e) {
            AFTSRequestProgress requestProgress = remote.getLatestByRequestId(requestId);
            requestProgress.insert();
            return requestProgress;
        }
    }

    @Override
    public void delete(AFTSRequestProgress requestProgress) throws HttpException, IOException, JSONException {
        // Remote goes first; if it throws, the local record stays.
        remote.delete(requestProgress);
        local.delete(requestProgress);
    }
}
