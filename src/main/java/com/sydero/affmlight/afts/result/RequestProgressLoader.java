/*
 * Asks the progress repository for the most recent record of a request id and wraps it in a
 * success result. When the repository reports none, its NotFoundException becomes an error result
 * instead.
 */
package com.sydero.affmlight.afts.result;

import com.sydero.affmlight.afts.data.ProgressRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.AFTSRequestProgress;

/**
 * Loads the latest progress record of a request.
 */
public class RequestProgressLoader extends UseCase<RequestProgressLoader.Params, RequestProgressLoader.Result> {

    private final ProgressRepository progressRepository;

    public RequestProgressLoader(ProgressRepository progressRepository) {
        this.progressRepository = progressRepository;
    }

    @Override
    protected Resource<Result> run(Params params) {

        AFTSRequestProgress progress;

        // The id is passed through unchecked.
        long requestId = params.getRequestId();

        try {
            // The result is the request's latest progress.
            progress = progressRepository.getLatestByRequestId(requestId);
        } catch (NotFoundException e) {
            // Unlike the line loaders, no default record is built here. A request with no progress
            // gives an error, not an empty record.
            return Resource.error(e);
        }

        return Resource.success(new Result(progress));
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
     * Holds the record that was found. It is built only on the success path.
     */
    public static class Result {

        private final AFTSRequestProgress progress;

        public Result(AFTSRequestProgress progress) {
            this.progress = progress;
        }

        public AFTSRequestProgress getProgress() {
            return progress;
        }
    }
}
