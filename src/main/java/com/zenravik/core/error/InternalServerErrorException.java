/*
 * Subclass of CommunicationException that adds no state, so it can be caught through that base.
 * Its constructors forward message and cause, and the no-argument one leaves both null.
 */
package com.zenravik.core.error;

public class InternalServerErrorException extends CommunicationException {
    public InternalServerErrorException() {
    }

    public InternalServerErrorException(String message) {
        super(message);
    }

    public InternalServerErrorException(String message, Throwable cause) {
        super(message, cause);
    }

    public InternalServerErrorException(Throwable cause) {
        super(cause);
    }
}
