/*
 * Checked exception for service failures; its message passes unchanged to AppException.
 */
package com.sydero.affmlight.exception;

public class ServiceException extends AppException {
    public ServiceException(String detailMessage) {
        super(detailMessage);
    }
}
