package com.sydero.affmlight.afts.result;

import com.sydero.affmlight.afts.data.ProgressRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.model.AFTSRequestProgress;

/**
 * Looks up the progress for a request and a time sheet.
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
            // The request id goes first and the time-sheet id second. Any exception, not only a
            // failed lookup, becomes an error result.
            progress = progressRepository.getByRequestAndDate(params.getRequestId(), params.getTimeSheetId());
        } catch (Exception e) {
            return Resource.error(e);
        }

        return Resource.success(new Result(progress));
    }

    public static class Params implements UseCase.Params {

        private final long timeSheetId;
        private final long requestId;

        /**
         * The time-sheet id comes first here, which is the reverse of the repository call's order.
         */
        public Params(long timeSheetId, long requestId) {

            this.timeSheetId = timeSheetId;
            this.requestId = requestId;
        }

        public long getTimeSheetId() {
            return timeSheetId;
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
