package com.sydero.affmlight.afts.result;

import com.sydero.affmlight.afts.data.ProgressRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.model.AFTSRequestProgress;

/**
 * Looks up the progress of a request on a date.
 */
public class RequestProgressPairLoader extends UseCase<RequestProgressPairLoader.Params, RequestProgressPairLoader.Result> {

    private final ProgressRepository progressRepository;

    public RequestProgressPairLoader(ProgressRepository progressRepository) {
        this.progressRepository = progressRepository;
    }

    @Override
    protected Resource<Result> run(Params params) {

        AFTSRequestProgress progress;

        try {
            // The request id goes first and the date second. Any exception, not only a failed
            // lookup, becomes an error result.
            progress = progressRepository.getByRequestAndDate(params.getRequestId(), params.getDateDoc());
        } catch (Exception e) {
            return Resource.error(e);
        }

        return Resource.success(new Result(progress));
    }

    public static class Params implements UseCase.Params {

        private final long dateDoc;
        private final long requestId;

        /**
         * The date comes first here, which is the reverse of the repository call's order.
         */
        public Params(long dateDoc, long requestId) {

            this.dateDoc = dateDoc;
            this.requestId = requestId;
        }

        public long getDateDoc() {
            return dateDoc;
        }

        public long getRequestId() {
            return requestId;
        }
    }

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
