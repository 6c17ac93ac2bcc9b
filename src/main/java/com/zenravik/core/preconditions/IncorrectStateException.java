package com.zenravik.core.preconditions;

/**
 * Precondition exception thrown when a precondition for a method call to proceed is that
 * the class is in some state which the class is not in.
 */
public class IncorrectStateException extends PreconditionException {
    /**
     * A sibling of WrongArgumentException, not a subtype. compoundOrCheck still swallows it as a
     * failed check, because both derive from PreconditionException.
     */
    public IncorrectStateException() {
    }

    public IncorrectStateException(String message) {
        super(message);
    }

    public IncorrectStateException(String message, Throwable cause) {
        super(message, cause);
    }

    public IncorrectStateException(Throwable cause) {
        super(cause);
    }
}
