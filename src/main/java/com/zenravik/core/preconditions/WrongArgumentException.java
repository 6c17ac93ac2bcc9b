/*
 * Thrown by checkArgument, checkHexString, the empty-collection check and a failed
 * compoundOrCheck. NullArgumentException and EmptyStringException extend it, so catching it also
 * catches both of them.
 */
package com.zenravik.core.preconditions;

/**
 * Precondition exception thrown when the provided argument is wrong.
 */
public class WrongArgumentException extends PreconditionException {
    public WrongArgumentException(String message) {
        super(message);
    }

    public WrongArgumentException() {
    }

    public WrongArgumentException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrongArgumentException(Throwable cause) {
        super(cause);
    }
}
