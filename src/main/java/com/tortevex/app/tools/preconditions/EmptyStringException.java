package com.tortevex.app.tools.preconditions;

/**
 * Thrown to indicate that a character sequence is empty. Also can be used as a substitute for
 * WrongArgumentException().
 */
public final class EmptyStringException extends WrongArgumentException {

    public EmptyStringException(String message) {
        super(message);
    }

    public EmptyStringException() {
        super();
    }

    public EmptyStringException(String message, Throwable cause) {

        super(message, cause);
    }

    public EmptyStringException(Throwable cause) {
        super(cause);
    }

}
