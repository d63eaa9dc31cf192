/*
 * Saves a time sheet line and its progress record through the two repositories it is given;
 * ViewModelFactory supplies the local ones. run saves or updates the line first, then saves or
 * updates the progress. For a new line, the progress is tied to the saved line's id and marked
 * new. The first exception from either step ends the run as an error resource, so the line can
 * already be stored while its progress is not. On success the output carries both stored ids.
 */
package com.sydero.affmlight.afts.result;

import com.sydero.affmlight.afts.data.ProgressRepository;
import com.sydero.affmlight.afts.data.TimeSheetLineRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.model.AFTSRequestProgress;
import com.sydero.affmlight.model.TimeSheetLine;

/**
 * Stores a line and its progress on the device only, for a later upload by SaveTimeSheetLineWorker.
 * The line goes first because a new line's id is needed for its progress.
 */
public class SaveRequestProgress extends UseCase<SaveRequestProgress.SaveProgressInput, SaveRequestProgress.SaveProgressOutput> {

    private final TimeSheetLineRepository lineRepository;
    private final ProgressRepository progressRepository;

    public SaveRequestProgress(TimeSheetLineRepository lineRepository, ProgressRepository progressRepository) {
        this.lineRepository = lineRepository;
        this.progressRepository = progressRepository;
    }

    @Override
    protected Resource<SaveProgressOutput> run(SaveProgressInput input) {

        TimeSheetLine line = input.getLine();
        AFTSRequestProgress progress = input.getProgress();

        try {
            if (line.isIsNew()) {
                // Reassigned from save's return value, so the getId calls below read the stored
                // line's id.
                line = lineRepository.save(line);
                // A new line gets its own new progress record, as in TimeSheetLineSaver
                progress.setAFTS_TimeSheetLine_ID(line.getId());
                // Forced to new even if the caller passed an existing progress, so it is saved
                // below, not updated.
                progress.setIsNew(Boolean.TRUE);
            } else {
                line = lineRepository.update(line);
            }

            if (progress.isIsNew()) {
                progress = progressRepository.save(progress);
            } else {
                progress = progressRepository.update(progress);
            }
        } catch (Exception e) {
            return Resource.error(e);
        }

        // Both ids come from the objects the repositories returned, not from the input.
        return Resource.success(new SaveProgressOutput(line.getId(), progress.getId()));
    }

    public static class SaveProgressInput implements UseCase.Params {

        private final TimeSheetLine line;
        private final AFTSRequestProgress progress;

        public SaveProgressInput(TimeSheetLine line, AFTSRequestProgress progress) {
            this.line = line;
            this.progress = progress;
        }

        public TimeSheetLine getLine() {
            return line;
        }

        public AFTSRequestProgress getProgress() {
            return progress;
        }
    }

    public static class SaveProgressOutput {

        private final long lineId;
        private final long progressId;

        public SaveProgressOutput(long lineId, long progressId) {
            this.lineId = lineId;
            this.progressId = progressId;
        }

        public long getLineId() {
            return lineId;
        }

        public long getProgressId() {
            return progressId;
        }
    }
}
