/*
 * Declares the operations on request progress records. The reads find records by id, by request,
 * by request and date, by time sheet line, or the latest one for a request. The writes are save,
 * update and delete. Reads of a single record throw NotFoundException when nothing matches, and
 * delete alone declares HTTP, I/O and JSON failures.
 */
package com.sydero.affmlight.afts.data;

import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.AFTSRequestProgress;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public interface ProgressRepository {
    AFTSRequestProgress getById(long progressId) throws NotFoundException;

    List<AFTSRequestProgress> getAll();

    List<AFTSRequestProgress> getByRequestId(long requestId);

    AFTSRequestProgress save(AFTSRequestProgress progress);

    AFTSRequestProgress getByRequestAndDate(long requestId, long dateDoc) throws NotFoundException;

    AFTSRequestProgress update(AFTSRequestProgress progress);

    AFTSRequestProgress getByTimeSheetLineId(long timeSheetLineId) throws NotFoundException;

    AFTSRequestProgress getLatestByRequestId(long requestId) throws NotFoundException;

    void delete(AFTSRequestProgress progress) throws HttpException, IOException, JSONException;
}
