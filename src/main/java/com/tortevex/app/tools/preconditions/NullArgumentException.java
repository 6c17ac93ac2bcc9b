package com.tortevex.app.tools.preconditions;

/**
 * Thrown to indicate that a method has been passed a null reference, but does not support
 * null arguments. Also can be used as substitute for WrongArgumentException().
 */
public class NullArgumentException extends WrongArgumentException {

    public NullArgumentException(String message) {
        super(message);
    }

    public NullArgumentException() {
        super();
    }

    public NullArgumentException(String message, Throwable cause) {

        super(message, cause);
    }

    public NullArgumentException(Throwable cause) {
        super(cause);
    }

}
