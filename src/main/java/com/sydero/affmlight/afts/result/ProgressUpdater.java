/*
 * Saves a progress record, but skips the write when a stored record with the same id already holds
 * the same progress value. Any exception becomes an error result, including a failed lookup of
 * that stored record or a null progress.
 */
package com.sydero.affmlight.afts.result;

import com.sydero.affmlight.afts.data.ProgressRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.model.AFTSRequestProgress;
import com.sydero.affmlight.util.Validator;

public class ProgressUpdater extends UseCase<ProgressUpdater.Params, ProgressUpdater.Result> {

    private final ProgressRepository progressRepository;

    public ProgressUpdater(ProgressRepository progressRepository) {
        this.progressRepository = progressRepository;
    }

    @Override
    protected Resource<Result> run(Params params) {

        AFTSRequestProgress progress = params.getProgress();

        try {

            // A record whose id fails the Validator check counts as new and is saved straight
            // away.
            Long progressId = params.getProgress().getId();

            if (Validator.isNotNullOrZero(progress.getId())) {
                // Existing progress is only saved again when its value changed
                AFTSRequestProgress dupe = progressRepository.getById(progressId);
                // The saved record replaces the input only when a write happens, otherwise the
                // input object is passed on. For example, stored 40 and input 40 skip the save,
                // while stored 40 and input 55 save it. A null stored value throws here and
                // becomes an error result.
                if (!dupe.getProgressOnRequest().equals(progress.getProgressOnRequest())) {
                    progress = progressRepository.save(progress);
                }
            } else {
                progress = progressRepository.save(progress);
            }

        } catch (Exception e) {
            return Resource.error(e);
        }

        return Resource.success(new Result(progress));
    }

    public static class Params implements UseCase.Params {

        /**
         * This field is public and no constructor sets it, so the caller must assign it before
         * running. A null value throws inside the try and becomes an error result.
         */
        public AFTSRequestProgress progress;

        public AFTSRequestProgress getProgress() {
            return progress;
        }
    }

    public static class Result {

        public Result(AFTSRequestProgress progress) {
        }
    }
}
