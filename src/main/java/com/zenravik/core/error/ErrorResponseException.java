/*
 * Unchecked exception that carries an optional error code alongside its message. getErrorCode
 * returns null when the object was built with the no-argument or cause-only constructor.
 */
package com.zenravik.core.error;

public class ErrorResponseException extends RuntimeException {

    private final String errorCode;

    public ErrorResponseException() {
        this.errorCode = null;
    }

    public ErrorResponseException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorResponseException(Throwable cause) {
        super(cause);
        this.errorCode = null;
    }

    public String getErrorCode() {
        return errorCode;
    }

}
