/*
 * Loads one time sheet line by id and returns it alone, without its sheet, request or progress. A
 * missing line returns the repository's NotFoundException as an error result.
 */
package com.sydero.affmlight.afts.result;

import com.sydero.affmlight.afts.data.TimeSheetLineRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.TimeSheetLine;

public class TimeSheetLineLoader extends UseCase<TimeSheetLineLoader.Params, TimeSheetLineLoader.Result> {

    private final TimeSheetLineRepository lineRepository;

    public TimeSheetLineLoader(TimeSheetLineRepository lineRepository) {
        this.lineRepository = lineRepository;
    }

    @Override
    protected Resource<Result> run(Params params) {

        TimeSheetLine line;

        try {
            // Only NotFoundException is caught here. Other exceptions from the repository pass out
            // of run.
            line = lineRepository.getById(params.getLineId());
        } catch (NotFoundException e) {
            return Resource.error(e);
        }

        return Resource.success(new Result(line));
    }

    /**
     * Carries the id of the line to load.
     */
    public static class Params implements UseCase.Params {

        private final long lineId;

        public Params(long lineId) {
            this.lineId = lineId;
        }

        public long getLineId() {
            return lineId;
        }
    }

    /**
     * Holds the loaded line.
     */
    public static class Result {

        private final TimeSheetLine line;

        public Result(TimeSheetLine line) {
            this.line = line;
        }

        public TimeSheetLine getLine() {
            return line;
        }
    }
}
