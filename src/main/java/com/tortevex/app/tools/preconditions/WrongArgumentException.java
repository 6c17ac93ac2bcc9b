package com.tortevex.app.tools.preconditions;

/**
 * Thrown to indicate that a method has been passed an illegal argument.
 */
public class WrongArgumentException extends TorteVexPreconditionException {

    public WrongArgumentException(String message) {
        super(message);
    }

    /**
     * Leaves the message null; checkArgument(boolean) throws this form.
     */
    public WrongArgumentException() {
    }

    public WrongArgumentException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrongArgumentException(Throwable cause) {
        super(cause);
    }

}
