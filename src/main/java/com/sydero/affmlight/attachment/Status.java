/*
 * States a Resource can report for an attachment transfer.
 */
package com.sydero.affmlight.attachment;

public enum  Status {
    LOADING,
    SUCCESS,
    ERROR,
    RECENTLY_SYNCED,
}
