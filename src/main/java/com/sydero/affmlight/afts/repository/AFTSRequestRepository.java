/*
 * Puts a remote and a local request repository behind one interface. Lookups by ID or document
 * number try local and fall back to remote without caching the result. getAll prefers remote,
 * copies its results into local, and on any exception returns the local list. search asks remote
 * only once per distinct text during this instance's lifetime, and later calls with the same text
 * are answered locally. Saves go to remote, then local.
 */
package com.sydero.affmlight.afts.repository;

import android.util.Log;

import com.sydero.affmlight.afts.data.RequestRepository;
import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.AFTSRequest;
import com.sydero.affmlight.model.SortType;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class AFTSRequestRepository implements RequestRepository {

    private static final String TAG = AFTSRequestRepository.class.getName();

    private final RequestRepository local;
    private final RequestRepository remote;

    // Search texts already fetched from the remote source
    private final Set<CacheKey> requestedKeys;

    /**
     * Built on the first getInstance call; later calls ignore their arguments.
     */
    private static RequestRepository instance;

    public static RequestRepository getInstance(RequestRepository local, RequestRepository remote) {
        if (instance == null) {
            instance = new AFTSRequestRepository(local, remote);
        }
        return instance;
    }

    AFTSRequestRepository(RequestRepository local, RequestRepository remote) {
        this.requestedKeys = new HashSet<>();
        this.local = local;
        this.remote = remote;
    }

    @Override
    public AFTSRequest getById(long id) throws NotFoundException {
        try {
            return local.getById(id);
        } catch (NotFoundException e) {
            return remote.getById(id);
        }
    }

    @Override
    public List<AFTSRequest> getAll() throws Exception {
        try {
            List<AFTSRequest> requestList = remote.getAll();
            updateCache(requestList);
            return requestList;
        } catch (Exception e) {
            // Covers any exception from remote.getAll. updateCache catches its own errors per
            // request, so it does not trigger this fallback.
            return local.getAll();
        }
    }

    @Override
    public SortType saveSortType(SortType sortType) {
        return local.saveSortType(sortType);
    }

    @Override
    public List<AFTSRequest> search(String text) throws HttpException, IOException, JSONException {
        // Keys compare by text, and a null text also works as a key.
        CacheKey cacheKey = new CacheKey(text);
        if (requestedKeys.contains(cacheKey)) {
            return local.search(text);
        }
        List<AFTSRequest> requests = remote.search(text);
        updateCache(requests);
        // Recorded only after the remote search returns. If it throws, the text is not recorded
        // and the next call goes to remote again.
        requestedKeys.add(cacheKey);

        return requests;
    }

    @Override
    public AFTSRequest getByDocumentNo(String documentNo) throws NotFoundException {
        try {
            return local.getByDocumentNo(documentNo);
        } catch (NotFoundException e) {
            return remote.getByDocumentNo(documentNo);
        }
    }

    @Override
    public List<AFTSRequest> getBySortType(String sortType) {
        // Answered from local only; remote is never asked.
        return local.getBySortType(sortType);
    }

    @Override
    public AFTSRequest save(AFTSRequest request) {
        // The remote result replaces the argument; local's return value is ignored.
        request = remote.save(request);
        local.save(request);
        return request;
    }

    /**
     * A failing local save is logged and skipped, so one bad record does not stop the rest.
     */
    private void updateCache(List<AFTSRequest> requests) {
        for (AFTSRequest request : requests) {
            try {
                local.save(request);
            } catch (Exception e) {
                Log.e(TAG, "updateCache: ", e);
            }
        }
    }

    /**
     * Two keys are equal when their texts are equal, with null equal to null. hashCode agrees with
     * this, so HashSet lookups match.
     */
    private static final class CacheKey {
        private final String value;

        private CacheKey(String value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            else if (obj != null && CacheKey.class == obj.getClass()) {
                CacheKey other = (CacheKey) obj;
                return com.google.common.base.Objects.equal(value, other.value);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return com.google.common.base.Objects.hashCode(value);
        }
    }
}
