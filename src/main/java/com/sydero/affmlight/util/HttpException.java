/*
 * Exception types for HTTP status codes and two ways to use them. fromStatusCode builds the
 * matching subclass for a code. The checkStatusCode family throws for the specific codes and for
 * 5xx, returns true for other 2xx and false for other 4xx. The localized variants take message
 * text from Android string resources instead of fixed English.
 */
package com.sydero.affmlight.util;

import android.content.Context;

import com.sydero.affmlight.R;

public class HttpException extends Exception {

    /**
     * Only the message reaches Exception; the status code argument lets subclasses pass their code
     * explicitly.
     */
    public HttpException(int statusCode, String message) {
        super(message);
    }

    public static class NotModifiedException extends HttpException {
        NotModifiedException() {
            super(304, "Not modified");
        }
    }

    public static class PreconditionFailedException extends HttpException {
        PreconditionFailedException(String message) {
            super(412, message);
        }
    }

    public static class ServerErrorException extends HttpException {
        ServerErrorException(int statusCode, String message) {
            super(statusCode, message);
        }
    }

    public static class UnauthorizedException extends HttpException {
        UnauthorizedException() {
            super(401, "Invalid username or password.");
        }

        /**
         * Uses the localized string resource instead of the fixed English message.
         */
        UnauthorizedException(Context context) {
            super(401, context.getString(R.string.invalid_username_password));
        }
    }

    public static class ForbiddenException extends HttpException {
        ForbiddenException() {
            super(403, "Too many failed login attempts and/or blocked IP. Try again later");
        }

        ForbiddenException(Context context) {
            super(403, context.getString(R.string.http_forbidden));
        }
    }

    public static class PaymentRequiredException extends HttpException {
        PaymentRequiredException() {
            super(402, "Quotum exceeded. Contact your system administrator.");
        }

        PaymentRequiredException(Context context) {
            super(402, context.getString(R.string.http_payment_required));
        }
    }

    public static class ConflictException extends HttpException {
        ConflictException() {
            super(409, "Server conflict");
        }
    }

    public static class UnprocessableEntityException extends HttpException {
        UnprocessableEntityException() {
            super(422, "Server could not process the request");
        }
    }

    public static HttpException fromStatusCode(int statusCode) {
        // The default message names the code, e.g. "HTTP Status code: 404".
        return fromStatusCodeWithMessage(statusCode, "HTTP Status code: " + statusCode);
    }

    public static HttpException fromStatusCodeWithMessage(int statusCode, String message) {

        int statusClass = statusCode / 100;
        // The six listed codes map to their own subclass, each with its fixed message; any other
        // code, including 412 and 5xx, gets a plain HttpException carrying the given message.
        switch (statusCode) {
            case 304:
                return new NotModifiedException();

            case 401:
                return new UnauthorizedException();

            case 402:
                return new PaymentRequiredException();

            case 403:
                return new ForbiddenException();

            case 409:
                return new ConflictException();

            case 422:
                return new UnprocessableEntityException();

            default:
                return new HttpException(statusCode, message);
        }
    }

    public static boolean checkStatusCode(int statusCode) throws HttpException {
        // Same checks as checkStatusCodeWithMessage, with a default message naming the code.
        return checkStatusCodeWithMessage(statusCode, "HTTP Status code: " + statusCode);
    }

    public static boolean checkStatusCodeLocalized(int statusCode, Context context) throws HttpException {
        return checkStatusCodeLocalizedWithMessage(statusCode, "HTTP Status code: " + statusCode, context);
    }

    public static boolean checkStatusCodeWithMessage(int statusCode, String message) throws HttpException {

        int statusClass = statusCode / 100;
        // Specific codes are matched first and always throw; only then does the status class
        // decide the result.
        switch (statusCode) {
            case 304:
                throw new NotModifiedException();

            case 401:
                throw new UnauthorizedException();

            case 402:
                throw new PaymentRequiredException();

            case 403:
                throw new ForbiddenException();

            case 409:
                throw new ConflictException();

            case 422:
                throw new UnprocessableEntityException();

            default:
                // Class is code / 100: 200 or 204 return true, 404 returns false, 500 or 503 throw
                // ServerErrorException, and anything else, such as 302 or 100, throws a plain
                // HttpException with the given message.
                switch (statusClass) {
                    case 2:
                        return true;

                    case 4:
                        return false;

                    case 5:
                        throw new ServerErrorException(statusCode, "Could not connect to server.");

                    default:
                        throw new HttpException(statusCode, message);
                }
        }
    }

    @Deprecated
    public static boolean checkStatusCodeLocalizedWithMessage(int statusCode, String message, Context context) throws HttpException {


        int statusClass = statusCode / 100;
        // Same mapping as checkStatusCodeWithMessage, but 401, 402, 403 and 5xx take their
        // messages from string resources through the context.
        switch (statusCode) {
            case 304:
                throw new NotModifiedException();

            case 401:
                throw new UnauthorizedException(context);

            case 402:
                throw new PaymentRequiredException(context);

            case 403:
                throw new ForbiddenException(context);

            case 409:
                throw new ConflictException();

            case 422:
                throw new UnprocessableEntityException();

            default:
                switch (statusClass) {
                    case 2:
                        return true;

                    case 4:
                        return false;

                    case 5:
                        throw new ServerErrorException(statusCode, context.getString(R.string.could_not_connect));

                    default:
                        throw new HttpException(statusCode, message);
                }
        }
    }
}
