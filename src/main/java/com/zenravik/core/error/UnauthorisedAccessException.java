/*
 * Unchecked CommunicationException subclass. Only its type sets it apart from its sibling
 * exceptions, since its constructors just forward message and cause.
 */
package com.zenravik.core.error;

public class UnauthorisedAccessException extends CommunicationException {
    public UnauthorisedAccessException() {
    }

    public UnauthorisedAccessException(String message) {
        super(message);
    }

    public UnauthorisedAccessException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnauthorisedAccessException(Throwable cause) {
        super(cause);
    }
}
