/*
 * Unchecked base for InternalServerErrorException, NoInternetException,
 * UnauthorisedAccessException and WrongClientRequestException, so one catch handles all four. Its
 * constructors only forward message and cause.
 */
package com.zenravik.core.error;

public class CommunicationException extends RuntimeException {
    public CommunicationException() {
    }

    public CommunicationException(String message) {
        super(message);
    }

    public CommunicationException(String message, Throwable cause) {
        super(message, cause);
    }

    public CommunicationException(Throwable cause) {
        super(cause);
    }
}
