/*
 * Carries one request outcome: a Status plus either data or an error. The factories fill in the
 * field that matches the status and leave the rest null, with loading setting neither; the public
 * constructor allows any combination.
 */
package com.sydero.affmlight.common;

/**
 * Generic result wrapper. Contains the result of a request
 * along with useful information like status, error and data.
 */
public class Resource<T> {
    private final Status status;
    private final T data;
    private final Throwable error;

    public Resource(T data, Throwable error, Status status) {
        this.data = data;
        this.error = error;
        this.status = status;
    }

    public static <T> Resource<T> error(Throwable error) {
        return new Resource<>(null, error, Status.ERROR);
    }

    public static <T> Resource<T> loading() {
        return new Resource<>(null, null, Status.LOADING);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(data, null, Status.SUCCESS);
    }

    public T getData() {
        return data;
    }

    public Throwable getError() {
        return error;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Checks the status only, so success(null) still counts as a success.
     */
    public boolean isSuccess() {
        return Status.SUCCESS == status;
    }
}
