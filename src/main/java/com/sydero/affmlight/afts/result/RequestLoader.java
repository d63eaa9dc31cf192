/*
 * Loads one request by its id and returns it in a success result, or the repository's
 * NotFoundException as an error result. Each run writes an error-level log entry before the
 * lookup.
 */
package com.sydero.affmlight.afts.result;

import android.util.Log;

import com.sydero.affmlight.afts.data.RequestRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.AFTSRequest;

public class RequestLoader extends UseCase<RequestLoader.Params, RequestLoader.Result> {

    private final RequestRepository requestRepository;

    public RequestLoader(RequestRepository requestRepository) {
        this.requestRepository = requestRepository;
    }

    @Override
    protected Resource<Result> run(Params params) {
        final String TAG = RequestLoader.class.getCanonicalName();
        Log.e(TAG, "executeUseCase: triggeredByObservable");
        AFTSRequest request;

        long requestId = params.getRequestId();

        try {
            // The id is not checked: 0 or a negative value goes to the repository as is, and a
            // miss there becomes the error result below.
            request = requestRepository.getById(requestId);
        } catch (NotFoundException e) {
            return Resource.error(e);
        }

        return Resource.success(new Result(request));
    }

    public static class Params implements UseCase.Params {

        private final long requestId;

        public Params(long requestId) {
            this.requestId = requestId;
        }

        public long getRequestId() {
            return requestId;
        }
    }

    /**
     * Holds the loaded request. On the error path no Result is built.
     */
    public static class Result {

        private final AFTSRequest request;

        public Result(AFTSRequest request) {
            this.request = request;
        }

        public AFTSRequest getRequest() {
            return request;
        }
    }
}
