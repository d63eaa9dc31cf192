/*
 * Stores and reads AFTSRequestProgress rows through the Model helper, with lookups by progress id,
 * request id, date and time-sheet line. Single lookups turn an absent Optional into
 * NotFoundException. Writes turn a false result from insert, update or delete into
 * Model.PersistenceException, so a caller sees either success or an exception. getByRequestAndDate
 * falls back to getLatestByRequestId, which sorts by DateDoc descending and takes the first row.
 * All callers share one instance from getInstance.
 */
package com.sydero.affmlight.afts.data;

import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.model.AFTSRequestProgress;

import java.util.List;

public class LocalRequestProgressRepository implements ProgressRepository {
    /**
     * Created on the first getInstance call and reused after that; the class keeps no other state.
     */
    private static LocalRequestProgressRepository instance;

    private LocalRequestProgressRepository() {}

    public static LocalRequestProgressRepository getInstance() {
        if (instance == null) {
            instance = new LocalRequestProgressRepository();
        }
        return instance;
    }

    @Override
    public AFTSRequestProgress getById(long progressId) throws NotFoundException {
        com.google.common.base.Optional<AFTSRequestProgress> optional = Model.getOptional(AFTSRequestProgress.class, "AFTS_RequestProgress_ID = ?",
                Long.valueOf(progressId));
        if (!optional.isPresent()) {
            throw new NotFoundException();
        }
        return optional.get();
    }

    @Override
    public List<AFTSRequestProgress> getAll() {
        return Model.getAll(AFTSRequestProgress.class);
    }

    @Override
    public List<AFTSRequestProgress> getByRequestId(long requestId) {
        // Rows of the request come back sorted by DateDoc ascending, oldest first.
        return Model.getAll(AFTSRequestProgress.class, "R_Request_ID = ?", null, "DateDoc ASC",
                new Object[]{Long.valueOf(requestId)});
    }

    @Override
    public AFTSRequestProgress save(AFTSRequestProgress progress) {
        // insert signals failure with false rather than an exception, so this check keeps a caller
        // from ever getting back a progress that was not stored.
        if (!progress.insert()) {
            throw new Model.PersistenceException(
                    String.format("Failed to save %s with id: %S", progress.getClass(), progress.getId()));
        }
        return progress;
    }

    @Override
    public AFTSRequestProgress getByRequestAndDate(long requestId, long dateDoc) throws NotFoundException {
        com.google.common.base.Optional<AFTSRequestProgress> optional = Model.getOptional(AFTSRequestProgress.class, "R_Request_ID = ? AND DateDoc = ?",
                Long.valueOf(requestId), Long.valueOf(dateDoc));
        if (optional.isPresent()) {
            return optional.get();
        }
        // No progress on that date: fall back to the latest one of the request
        return getLatestByRequestId(requestId);
    }

    @Override
    public AFTSRequestProgress update(AFTSRequestProgress progress) {
        if (!progress.update()) {
            throw new Model.PersistenceException(
                    String.format("Failed to update %s with id: %S", progress.getClass(), progress.getId()));
        }
        return progress;
    }

    @Override
    public AFTSRequestProgress getByTimeSheetLineId(long timeSheetLineId) throws NotFoundException {
        com.google.common.base.Optional<AFTSRequestProgress> optional = Model.getOptional(AFTSRequestProgress.class, "AFTS_TimeSheetLine_ID = ?",
                Long.valueOf(timeSheetLineId));
        if (!optional.isPresent()) {
            throw new NotFoundException();
        }
        return optional.get();
    }

    @Override
    public AFTSRequestProgress getLatestByRequestId(long requestId) throws NotFoundException {
        // DateDoc DESC puts the newest row first, so the single match returned is the latest
        // progress of the request.
        com.google.common.base.Optional<AFTSRequestProgress> optional = Model.getOptional(AFTSRequestProgress.class, "R_Request_ID = ?", "DateDoc DESC",
                new Object[]{Long.valueOf(requestId)});
        if (!optional.isPresent()) {
            throw new NotFoundException();
        }
        return optional.get();
    }

    @Override
    public void delete(AFTSRequestProgress progress) {
        // delete reports failure with false; turning that into an exception keeps a silent
        // non-delete from passing as success.
        if (!progress.delete()) {
            throw new Model.PersistenceException("Failed to delete AFTSRequestProgress");
        }
    }
}
