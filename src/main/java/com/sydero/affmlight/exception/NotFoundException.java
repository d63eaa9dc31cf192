/*
 * Service exception whose message is always the fixed text "Not found."
 */
package com.sydero.affmlight.exception;

public class NotFoundException extends ServiceException {
    public NotFoundException() {
        super("Not found.");
    }
}
