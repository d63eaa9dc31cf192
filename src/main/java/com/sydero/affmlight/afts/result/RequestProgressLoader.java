package com.sydero.affmlight.afts.result;

import com.sydero.affmlight.afts.data.ProgressRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.AFTSRequestProgress;

/**
 * Loads one progress record.
 */
public class RequestProgressLoader extends UseCase<RequestProgressLoader.Params, RequestProgressLoader.Result> {

    private final ProgressRepository progressRepository;

    public RequestProgressLoader(ProgressRepository progressRepository) {
        this.progressRepository = progressRepository;
    }

    @Override
    protected Resource<Result> run(Params params) {

        AFTSRequestProgress progress;

        long progressId = params.getProgressId();

        try {
            // The id from getProgressId() is passed as a request id, so the result is that
            // request's latest progress.
            progress = progressRepository.getLatestByRequestId(progressId);
        } catch (NotFoundException e) {
            // If nothing is found, an error result is returned. Other exceptions are not caught
            // here.
            return Resource.error(e);
        }

        return Resource.success(new Result(progress));
    }

    public static class Params implements UseCase.Params {

        private final long progressId;

        public Params(long progressId) {
            this.progressId = progressId;
        }

        public long getProgressId() {
            return progressId;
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
