/*
 * Stores TimeSheetLine rows through Model, using one shared instance created on first use.
 * Failures are not thrown here: save and update return null when the write reports false, and
 * delete ignores its result.
 */
package com.sydero.affmlight.afts.data;

import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.TimeSheetLine;

public class LocalTimeSheetLineRepository implements TimeSheetLineRepository {
    private static LocalTimeSheetLineRepository instance;

    private LocalTimeSheetLineRepository() {}

    public static LocalTimeSheetLineRepository getInstance() {
        if (instance == null) {
            instance = new LocalTimeSheetLineRepository();
        }
        return instance;
    }

    @Override
    public TimeSheetLine getById(long timeSheetLineId) throws NotFoundException {
        com.google.common.base.Optional<TimeSheetLine> optional = Model.getOptional(TimeSheetLine.class, "AFTS_TimeSheetLine_ID = ?",
                Long.valueOf(timeSheetLineId));
        if (!optional.isPresent()) {
            throw new NotFoundException();
        }
        return optional.get();
    }

    @Override
    public TimeSheetLine save(TimeSheetLine line) {
        // A false insert returns null instead of throwing, so callers must check for null.
        if (line.insert()) {
            return line;
        }
        return null;
    }

    @Override
    public void delete(TimeSheetLine line) {
        // The boolean from delete is discarded, so a failed delete goes unnoticed.
        line.delete();
    }

    @Override
    public TimeSheetLine update(TimeSheetLine line) {
        // Returns null when the update reports false, the same way save does.
        if (line.update()) {
            return line;
        }
        return null;
    }
}
