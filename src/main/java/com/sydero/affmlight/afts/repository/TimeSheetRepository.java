/*
 * Looks up a time sheet by ID in the local repository and, when that throws NotFoundException, in
 * the remote one, without storing the remote result locally. getInstance builds one shared
 * instance on the first call and ignores its arguments after that; the constructor is private.
 */
package com.sydero.affmlight.afts.repository;

import com.sydero.affmlight.exception.NotFoundException;
import com.sydero.affmlight.model.TimeSheet;

public class TimeSheetRepository implements com.sydero.affmlight.afts.data.TimeSheetRepository {

    private static TimeSheetRepository instance;

    public static TimeSheetRepository getInstance(com.sydero.affmlight.afts.data.TimeSheetRepository local, com.sydero.affmlight.afts.data.TimeSheetRepository remote) {
        if (instance == null) {
            instance = new TimeSheetRepository(local, remote);
        }
        return instance;
    }

    private final com.sydero.affmlight.afts.data.TimeSheetRepository local;
    private final com.sydero.affmlight.afts.data.TimeSheetRepository remote;

    private TimeSheetRepository(com.sydero.affmlight.afts.data.TimeSheetRepository local, com.sydero.affmlight.afts.data.TimeSheetRepository remote) {
        this.local = local;
        this.remote = remote;
    }

    @Override
    public TimeSheet getTimeSheetById(long id) throws NotFoundException {
        try {
            return local.getTimeSheetById(id);
        } catch (NotFoundException e) {
            // A NotFoundException from remote propagates to the caller.
            return remote.getTimeSheetById(id);
        }
    }
}
