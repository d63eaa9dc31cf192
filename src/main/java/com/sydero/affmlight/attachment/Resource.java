/*
 * Immutable result wrapper pairing a Status with optional data, a message and the causing
 * exception. Static factories fix which fields are set for each state, so callers branch on status
 * and read only the fields that state fills.
 */
package com.sydero.affmlight.attachment;

public class Resource<T> {

    public final String message;
    public final T data;
    public final Status status;
    public final Exception exception;

    private Resource(Status status, T data, String message, Exception error) {
        this.message = message;
        this.data = data;
        this.status = status;
        this.exception = error;
    }

    public static<T> Resource<T> error(Exception error) {
        // Reads the exception's message, so a null error fails here rather than yielding a
        // Resource.
        return new Resource<>(Status.ERROR, null, error.getMessage(), error);
    }

    public static<T> Resource<T> errorWithMessage(String message) {
        // The exception stays null, so callers must test status rather than exception to detect
        // failure.
        return new Resource<>(Status.ERROR, null, message, null);
    }

    public static<T> Resource<T> loading() {
        return new Resource<>(Status.LOADING, null, null, null);
    }

    public static<T> Resource<T> recentlySynced(T data) {
        return new Resource<>(Status.RECENTLY_SYNCED, data, null, null);
    }

    public static<T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null, null);
    }


}
