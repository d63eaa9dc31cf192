/*
 * Pairs a stored search-result row with its User, which is either passed in when a page is fetched
 * or loaded from storage on demand.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.data.BPResultRecord;

/**
 * One hit of a business partner search: a contact, at position SeqNo of its search.
 */
public class BPResult extends BPResultRecord {
    private User user;

    public BPResult(Cursor cursor) {
        super(cursor);
    }

    /**
     * Package-private, so only this package creates new results. It copies both ids from the user
     * and keeps the user object, so getUser needs no reload.
     */
    BPResult(long BPSearch_ID, User user, long seqNo) {
        super();
        setBPSearch_ID(BPSearch_ID);
        setC_BPartner_ID(user.getC_BPartner_ID());
        setAD_User_ID(user.getAD_User_ID());
        setSeqNo(seqNo);
        this.user = user;
    }

    /**
     * Loaded from storage on first use when the result was read from storage.
     */
    public User getUser() {
        if (user == null) {
            user = new User(getAD_User_ID());
        }
        return user;
    }
}
