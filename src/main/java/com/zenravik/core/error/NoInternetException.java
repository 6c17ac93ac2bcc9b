/*
 * CommunicationException subclass with no extra fields. Each constructor passes its message and
 * cause up unchanged.
 */
package com.zenravik.core.error;

public class NoInternetException extends CommunicationException {
    public NoInternetException() {
    }

    public NoInternetException(String message) {
        super(message);
    }

    public NoInternetException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoInternetException(Throwable cause) {
        super(cause);
    }
}
