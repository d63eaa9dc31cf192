/*
 * Callback pair: a typed result on success, or an exception with an error value.
 */
package com.sydero.affmlight.task;

public interface CompletionListener<T, E> {
    void onComplete(T result);

    void onFailure(Exception e, E error);
}
