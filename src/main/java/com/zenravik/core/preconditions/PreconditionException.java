/*
 * Its four constructors mirror RuntimeException's and pass message and cause straight through.
 * Subclasses such as WrongArgumentException and IncorrectStateException are caught through this
 * type in compoundOrCheck.
 */
package com.zenravik.core.preconditions;

/**
 * Base class for the precondition exceptions.
 */
public class PreconditionException extends RuntimeException {
    public PreconditionException() {
        super();
    }

    public PreconditionException(String message) {
        super(message);
    }

    public PreconditionException(String message, Throwable cause) {
        super(message, cause);
    }

    public PreconditionException(Throwable cause) {
        super(cause);
    }
}
