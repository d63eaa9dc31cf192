/*
 * Puts a local and a remote time sheet line repository behind the shared line interface. getById
 * reads locally and, when the line is missing, fetches it remotely and inserts it locally. save
 * and update flag the line as updated, try remote, and always write locally, keeping the argument
 * if the remote call throws. delete removes the line locally before remotely. The private
 * constructor leaves getInstance as the only way to get an instance, built on the first call.
 */
package com.sydero.affmlight.afts.repository;

import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.util.HttpException;

import java.io.IOException;

import org.json.JSONException;

public class TimeSheetLineRepository implements com.sydero.affmlight.afts.data.TimeSheetLineRepository {

    private final com.sydero.affmlight.afts.data.TimeSheetLineRepository local;
    private final com.sydero.affmlight.afts.data.TimeSheetLineRepository remote;

    private static TimeSheetLineRepository instance;

    public static TimeSheetLineRepository getInstance(com.sydero.affmlight.afts.data.TimeSheetLineRepository local, com.sydero.affmlight.afts.data.TimeSheetLineRepository remote) {
        if (instance == null) {
            instance = new TimeSheetLineRepository(local, remote);
        }
        return instance;
    }

    private TimeSheetLineRepository(com.sydero.affmlight.afts.data.TimeSheetLineRepository local, com.sydero.affmlight.afts.data.TimeSheetLineRepository remote) {
        this.local = local;
        this.remote = remote;
    }

    @Override
    public TimeSheetLine getById(long id) throws NotFoundException {
        try {
            return local.getById(id);
        } catch (NotFoundException e) {
            TimeSheetLine line = remote.getById(id);
            line.insert();
            return line;
        }
    }

    @Override
    public TimeSheetLine save(com.sydero.affmlight.model.TimeSheetLine line) throws HttpException, IOException, JSONException {
        // Set before the remote call, so the line sent to remote carries the flag, and so does the
        // locally saved argument if remote throws.
        line.setIsUpdated(true);
        try {
            line = remote.save(line);
        } catch (Exception e) {
            // a failed remote save still keeps the line locally
        }
        local.save(line);
        return line;
    }

    @Override
    public void delete(com.sydero.affmlight.model.TimeSheetLine line) {
        // Local is removed first, so if the remote delete throws, the line is already gone
        // locally.
        local.delete(line);
        remote.delete(line);
    }

    @Override
    public TimeSheetLine update(com.sydero.affmlight.model.TimeSheetLine line) throws HttpException, IOException, JSONException {
        line.setIsUpdated(true);
        try {
            line = remote.update(line);
        } catch (Exception e) {
            // a failed remote update still keeps the line locally
        }
        // The result of an update is stored with local.save, not local.update.
        local.save(line);
        return line;
    }
}
