/*
 * Loads the progress records stored for a request id and wraps the list in a success result. No
 * exception is caught here, so this method builds no error result itself.
 */
package com.sydero.affmlight.afts.result;

import com.sydero.affmlight.afts.data.ProgressRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.model.AFTSRequestProgress;

import java.util.List;

public class ProgressListLoader extends UseCase<ProgressListLoader.Params, ProgressListLoader.Result> {

    private final ProgressRepository progressRepository;

    public ProgressListLoader(ProgressRepository progressRepository) {
        this.progressRepository = progressRepository;
    }

    @Override
    protected Resource<Result> run(Params params) {

        List<AFTSRequestProgress> progressList;

        long requestId = params.getRequestId();

        // The id goes to the repository unchecked, and the returned list is passed on unfiltered.
        progressList = progressRepository.getByRequestId(requestId);

        return Resource.success(new Result(progressList));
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
     * Holds the list exactly as the repository returned it.
     */
    public static class Result {

        private final List<AFTSRequestProgress> progressList;

        public Result(List<AFTSRequestProgress> progressList) {
            this.progressList = progressList;
        }
    }
}
