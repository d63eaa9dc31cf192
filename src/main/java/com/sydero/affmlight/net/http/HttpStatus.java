/*
 * Names the HTTP status codes the app tells apart, each with its reason text. fromCode maps any
 * int onto one of these constants, and isSuccess and toString derive only from the stored code and
 * reason.
 */
package com.sydero.affmlight.net.http;

public enum HttpStatus {

    NOT_MODIFIED(301, "Not Modified"),
    BAD_REQUEST(400, "Bad Request"),
    INVALID_CREDENTIALS(401, "Invalid Credentials"),
    PAYMENT_REQUIRED(402, "Payment Required"),
    FORBIDDEN(403, "Forbidden"),
    NOT_FOUND(404, "Not Found"),
    CONFLICT(409, "Conflict"),
    UN_PROCESSABLE_ENTITY(422, "Un Processable Entity"),
    OK(200, "Ok"),
    CREATED(201, "Created"),
    ACCEPTED(202, "Accepted"),
    NO_CONTENT(204, "No Content"),
    SERVER_ERROR(500, "Server Error");

    final int code;
    final String reason;

    HttpStatus(int code, String reason){
        this.code = code;
        this.reason = reason;
    }

    /**
     * A listed code matches exactly; any other code falls back by range, so 2xx becomes OK, 3xx
     * and 4xx become BAD_REQUEST, and everything else, including 1xx, 5xx and negatives, becomes
     * SERVER_ERROR. For example, 418 gives BAD_REQUEST and 503 gives SERVER_ERROR.
     */
    public static HttpStatus fromCode(int code){
        HttpStatus[] values = HttpStatus.values();

        for(HttpStatus status :values){
            if(status.code == code){
                return status;
            }
        }

        //edge cases
        if(code >= 200 && code < 300){
            return OK;
        } else if(code >= 300 && code < 500){
            return BAD_REQUEST;
        } else {
            return SERVER_ERROR;
        }
    }

    /**
     * Judged from the constant's own code, so only OK, CREATED, ACCEPTED and NO_CONTENT count as
     * success.
     */
    public boolean isSuccess() {
        return (this.code >= 200 && this.code < 300);
    }


    @Override
    public String toString() {
        return this.code + " : " + this.reason;
    }
}
