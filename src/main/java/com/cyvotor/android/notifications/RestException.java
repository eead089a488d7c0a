package com.cyvotor.android.notifications;

/**
 * A failed REST call. The status is the HTTP code, or 0 when the server could not be reached.
 */
public class RestException extends Exception {

    private final int httpStatusCode;

    public RestException(int httpStatusCode, String message) {
        super(message);
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
