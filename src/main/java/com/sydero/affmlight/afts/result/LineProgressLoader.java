/*
 * Loads an existing time sheet line together with its time sheet, its request and a progress
 * record. The line, sheet and request are fetched in that order, each lookup using ids from the
 * line. The first one that is missing ends the run with an error result. Progress comes from the
 * line's own record, else from the request's latest record, else from a new unsaved record built
 * from the line, the request and the sheet's date.
 */
package com.sydero.affmlight.afts.result;

import android.util.Log;

import com.sydero.affmlight.afts.data.ProgressRepository;
import com.sydero.affmlight.afts.data.RequestRepository;
import com.sydero.affmlight.afts.data.TimeSheetLineRepository;
import com.sydero.affmlight.afts.data.TimeSheetRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.AFTSRequest;
import com.sydero.affmlight.model.AFTSRequestProgress;
import com.sydero.affmlight.model.TimeSheet;
import com.sydero.affmlight.model.TimeSheetLine;

public class LineProgressLoader extends UseCase<LineProgressLoader.Params, LineProgressLoader.Result> {

    private static final String TAG = LineProgressLoader.class.getName();
    private final TimeSheetLineRepository lineRepository;
    private final TimeSheetRepository sheetRepository;
    private final RequestRepository requestRepository;
    private final ProgressRepository progressRepository;

    public LineProgressLoader(TimeSheetLineRepository timeSheetLineRepository,
                              TimeSheetRepository timeSheetRepository,
                              RequestRepository requestRepository,
                              ProgressRepository progressRepository) {

        this.lineRepository = timeSheetLineRepository;
        this.sheetRepository = timeSheetRepository;
        this.requestRepository = requestRepository;
        this.progressRepository = progressRepository;
    }

    @Override
    protected Resource<Result> run(Params params) {

        TimeSheetLine line;
        TimeSheet sheet;

        AFTSRequest request;
        AFTSRequestProgress progress;

        // The line's sheet id and request id drive the next two lookups, so nothing else can be
        // loaded without the line.
        try {
            line = lineRepository.getById(params.getLineId());
        } catch (NotFoundException ex) {
            return Resource.error(ex);
        }

        try {
            sheet = sheetRepository.getTimeSheetById(line.getAFTS_TimeSheet_ID());
        } catch (NotFoundException ex) {
            return Resource.error(ex);
        }

        try {
            request = requestRepository.getById(line.getR_Request_ID());
        } catch (NotFoundException ex) {
            return Resource.error(ex);
        }

        // This fallback is used only when neither progress lookup succeeds. It links itself to
        // this line and takes the sheet's date.
        progress = new AFTSRequestProgress();
        progress.setAFTS_TimeSheetLine_ID(line.getId());
        progress.setR_Request_ID(request.getR_Request_ID());
        progress.setDateDoc(sheet.getDateDoc());

        // Prefer the line's own progress, then the latest progress of the request
        try{
            progress = progressRepository.getByTimeSheetLineId(line.getId());
        } catch (NotFoundException e) {
            // Reached only when the line has no progress record of its own.
            try {
                progress = progressRepository.getLatestByRequestId(request.getR_Request_ID());
            } catch (NotFoundException ex) {
                // progress is initalised already
                Log.e(TAG, "executeUseCase: ", e);
            }
        } catch (Exception e) {
            // Any other exception from the line progress lookup is logged, and the run still
            // succeeds with the fallback record.
            Log.e(TAG, "executeUseCase: ", e);
        }

        // A success here carries the line, sheet and request, because a missing one already
        // returned an error above.
        return Resource.success(new Result(line, sheet, request, progress));
    }

    /**
     * Identifies the line to load by its id alone.
     */
    public static final class Params implements UseCase.Params {

        private final long lineId;

        public Params(long lineId) {

            this.lineId = lineId;
        }

        public long getLineId() {
            return lineId;
        }
    }

    public static final class Result {

        private final TimeSheetLine line;
        private final TimeSheet sheet;
        private final AFTSRequest request;
        private final AFTSRequestProgress progress;

        public Result(TimeSheetLine line, TimeSheet sheet, AFTSRequest request, AFTSRequestProgress progress) {
            this.line = line;
            this.sheet = sheet;
            this.request = request;
            this.progress = progress;
        }

        public AFTSRequest getRequest() {
            return request;
        }

        public AFTSRequestProgress getProgress() {
            return progress;
        }

        public TimeSheet getSheet() {
            return sheet;
        }

        public TimeSheetLine getLine() {
            return line;
        }
    }
}
