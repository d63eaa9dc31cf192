/*
 * Writes a time sheet line and then its progress record, in that order, so that a newly inserted
 * line's id can be copied onto the progress before it is stored. The line is inserted or updated
 * according to its isIsNew flag, and the progress likewise by its own flag. A failure in either
 * write returns an error result. If the progress write fails, the line has already been written.
 */
package com.sydero.affmlight.afts.result;

import com.sydero.affmlight.afts.data.ProgressRepository;
import com.sydero.affmlight.afts.data.TimeSheetLineRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.model.AFTSRequestProgress;
import com.sydero.affmlight.model.TimeSheetLine;

public class TimeSheetLineSaver extends UseCase<TimeSheetLineSaver.Params, TimeSheetLineSaver.Result> {

    private final TimeSheetLineRepository lineRepository;
    private final ProgressRepository progressRepository;

    public TimeSheetLineSaver(TimeSheetLineRepository lineRepository, ProgressRepository progressRepository) {
        this.lineRepository = lineRepository;
        this.progressRepository = progressRepository;
    }

    @Override
    protected Resource<Result> run(Params params) {

        TimeSheetLine line = params.getLine();
        TimeSheetLine savedLine;
        // Records which branch ran: 0 for insert, 1 for update. It stays -1 only when the write
        // threw, and run has then already returned.
        int savePath = -1;

        AFTSRequestProgress progress = params.getProgress();
        AFTSRequestProgress savedProgress = null;

        try {

            if (line.isIsNew()) {
                savedLine = lineRepository.save(line);
                savePath = 0;
            } else {
                savedLine = lineRepository.update(line);
                savePath = 1;
            }

        } catch (Exception e) {

            return Resource.error(e);
        }

        // A newly saved line gets its own new progress record
        if (!savedLine.getId().equals(progress.getAFTS_TimeSheetLine_ID())) {
            if (savePath == 0) {
                progress.setAFTS_TimeSheetLine_ID(savedLine.getId());
                progress.setIsNew(Boolean.TRUE);
            }
        }

        try {

            // The flag may have just been set above; otherwise the caller's flag decides between
            // insert and update.
            if (progress.isIsNew()) {
                savedProgress = progressRepository.save(progress);
            } else {
                savedProgress = progressRepository.update(progress);
            }

        } catch (Exception e) {
            return Resource.error(e);
        }

        return Resource.success(new Result(savedLine, savedProgress));
    }

    public static class Params implements UseCase.Params {

        private final TimeSheetLine line;
        private final AFTSRequestProgress progress;

        public Params(TimeSheetLine line, AFTSRequestProgress progress) {

            this.line = line;
            this.progress = progress;
        }

        public AFTSRequestProgress getProgress() {
            return progress;
        }

        public TimeSheetLine getLine() {
            return line;
        }
    }

    public static class Result {

        public Result(TimeSheetLine line, AFTSRequestProgress progress) {

        }
    }
}
