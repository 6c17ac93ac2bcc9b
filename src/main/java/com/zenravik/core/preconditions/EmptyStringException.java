/*
 * Final subclass of WrongArgumentException, thrown by Preconditions.checkNotEmpty for a
 * zero-length CharSequence. It can be caught as WrongArgumentException or as
 * PreconditionException.
 */
package com.zenravik.core.preconditions;

public final class EmptyStringException extends WrongArgumentException {
    public EmptyStringException(String message) {
        super(message);
    }

    public EmptyStringException() {
    }

    public EmptyStringException(String message, Throwable cause) {
        super(message, cause);
    }

    public EmptyStringException(Throwable cause) {
        super(cause);
    }
}
