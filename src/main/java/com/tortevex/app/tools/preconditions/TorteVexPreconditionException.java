/*
 * Common checked base for precondition failures. Because it extends Exception rather than
 * RuntimeException, every method that throws it must declare it or catch it.
 */
package com.tortevex.app.tools.preconditions;

/**
 * Generic exception for validation errors.
 */
public class TorteVexPreconditionException extends Exception {

    public TorteVexPreconditionException() {
        super();
    }

    public TorteVexPreconditionException(String message) {
        super(message);
    }

    public TorteVexPreconditionException(String message, Throwable cause) {
        super(message, cause);
    }

    public TorteVexPreconditionException(Throwable cause) {
        super(cause);
    }

}
