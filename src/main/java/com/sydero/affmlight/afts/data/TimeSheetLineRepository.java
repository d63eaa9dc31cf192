/*
 * Contract for fetching, saving, updating and deleting TimeSheetLine objects. getById throws
 * NotFoundException when the line is absent. A failed save or update is either thrown or, in the
 * local implementation, returned as null, and delete reports no failure.
 */
package com.sydero.affmlight.afts.data;

import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;

import org.json.JSONException;

public interface TimeSheetLineRepository {
    TimeSheetLine getById(long timeSheetLineId) throws NotFoundException;

    TimeSheetLine save(TimeSheetLine line) throws HttpException, IOException, JSONException;

    void delete(TimeSheetLine line);

    TimeSheetLine update(TimeSheetLine line) throws HttpException, IOException, JSONException;
}
