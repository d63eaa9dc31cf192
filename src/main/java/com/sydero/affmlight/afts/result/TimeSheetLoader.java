/*
 * Loads a time sheet by id and returns it in a success result, or the repository's
 * NotFoundException as an error result.
 */
package com.sydero.affmlight.afts.result;

import com.sydero.affmlight.afts.data.TimeSheetRepository;
import com.sydero.affmlight.common.Resource;
import com.sydero.affmlight.common.UseCase;
import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.TimeSheet;

public class TimeSheetLoader extends UseCase<TimeSheetLoader.Params, TimeSheetLoader.Result> {

    private final TimeSheetRepository sheetRepository;

    public TimeSheetLoader(TimeSheetRepository sheetRepository) {
        this.sheetRepository = sheetRepository;
    }

    @Override
    protected Resource<Result> run(Params params) {

        TimeSheet sheet;

        try {
            // The id is passed as given, and other exception types are not caught here.
            sheet = sheetRepository.getTimeSheetById(params.getSheetId());
        } catch (NotFoundException e) {
            return Resource.error(e);
        }

        return Resource.success(new Result(sheet));
    }

    /**
     * Carries the id of the sheet to load.
     */
    public static class Params implements UseCase.Params {

        private final long sheetId;

        public Params(long sheetId) {

            this.sheetId = sheetId;
        }

        public long getSheetId() {
            return sheetId;
        }
    }

    /**
     * Holds the loaded sheet.
     */
    public static class Result {

        private final TimeSheet sheet;

        public Result(TimeSheet sheet) {
            this.sheet = sheet;
        }

        public TimeSheet getSheet() {
            return sheet;
        }
    }
}
