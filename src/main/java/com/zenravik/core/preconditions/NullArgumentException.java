package com.zenravik.core.preconditions;

/**
 * Precondition exception thrown when a null argument is passed where it is not expected.
 */
public class NullArgumentException extends WrongArgumentException {
    /**
     * Subtype of WrongArgumentException, so argument-failure handlers and compoundOrCheck also
     * treat a null as a wrong argument.
     */
    public NullArgumentException(String message) {

        super(message);
    }

    public NullArgumentException() {
    }

    public NullArgumentException(String message, Throwable cause) {
        super(message, cause);
    }

    public NullArgumentException(Throwable cause) {
        super(cause);
    }
}
