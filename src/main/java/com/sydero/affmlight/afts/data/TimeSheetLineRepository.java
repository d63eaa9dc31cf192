package com.sydero.affmlight.afts.data;

import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.util.ApiException;

import java.io.IOException;

import org.json.JSONException;

public interface TimeSheetLineRepository {
    TimeSheetLine getById(long timeSheetLineId) throws NotFoundException;

    TimeSheetLine create(TimeSheetLine line) throws ApiException, IOException, JSONException;

    void delete(TimeSheetLine line);

    TimeSheetLine update(TimeSheetLine line) throws ApiException, IOException, JSONException;
}
