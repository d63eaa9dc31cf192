/*
 * Checked exception base that carries a detail message; ServiceException extends it.
 */
package com.sydero.affmlight.exception;

public class AppException extends Exception {
    public AppException(String detailMessage) {
        super(detailMessage);
    }
}
