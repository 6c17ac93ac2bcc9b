/*
 * CommunicationException subclass that adds nothing but its type, so callers can catch it on its
 * own or through the shared base.
 */
package com.zenravik.core.error;

public class WrongClientRequestException extends CommunicationException {
    public WrongClientRequestException() {
    }

    public WrongClientRequestException(String message) {
        super(message);
    }

    public WrongClientRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrongClientRequestException(Throwable cause) {
        super(cause);
    }
}
