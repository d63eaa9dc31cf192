/*
 * Loads a request and then the progress records stored for it, and returns both together. The
 * request is looked up first, and the loaded request's own id, not the parameter, keys the
 * progress query. A missing request therefore ends the run with an error before any progress is
 * read.
 */
package com.sydero.affmlight.afts.result;

import com.sydero.affmlight.afts.data.ProgressRepository;
import com.sydero.affmlight.afts.data.RequestRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.AFTSRequest;
import com.sydero.affmlight.model.AFTSRequestProgress;

import java.util.List;

public class RequestProgressListLoader extends UseCase<RequestProgressListLoader.Params, RequestProgressListLoader.Result> {

    private final ProgressRepository progressRepository;
    private final RequestRepository requestRepository;

    public RequestProgressListLoader(ProgressRepository progressRepository,
                                     RequestRepository requestRepository) {

        this.progressRepository = progressRepository;
        this.requestRepository = requestRepository;
    }

    @Override
    protected Resource<Result> run(Params params) {

        AFTSRequest request;
        List<AFTSRequestProgress> progressList;

        long requestId = params.getRequestId();

        try {
            request = requestRepository.getById(requestId);
            // This line runs only after getById returned a request, and it uses that request's id.
            progressList = progressRepository.getByRequestId(request.getId());
        } catch (NotFoundException e) {
            // A missing request returns its NotFoundException as the error, with no partial
            // result.
            return Resource.error(e);
        }

        return Resource.success(new Result(request, progressList));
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
     * Pairs the request with its progress list, so a caller gets both from one run.
     */
    public static class Result {

        private final AFTSRequest request;
        private final List<AFTSRequestProgress> progressList;

        public Result(AFTSRequest request, List<AFTSRequestProgress> progressList) {
            this.request = request;
            this.progressList = progressList;
        }

        public AFTSRequest getRequest() {
            return request;
        }

        public List<AFTSRequestProgress> getProgressList() {
            return progressList;
        }
    }
}
