/*
 * Checked exception raised by the state checks in TorteVexPreconditions. Its constructors pass the
 * message and cause unchanged to TorteVexPreconditionException, so callers can catch it there
 * together with argument failures.
 */
package com.tortevex.app.tools.preconditions;

/**
 * Thrown to indicate an incorrect internal state.
 */
public class IncorrectStateException extends TorteVexPreconditionException {

    public IncorrectStateException() {
        super();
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
