/*
 * Unchecked exception whose no-argument form carries the NOT_IMPLEMENTED message.
 */
package com.tortevex.app.error;

public class NotImplementedException extends RuntimeException {

    public NotImplementedException() {
        super(NOT_IMPLEMENTED);
    }

    /**
     * A custom detail message replaces the default one.
     */
    public NotImplementedException(String detailMessage) {
        super(detailMessage);
    }

    public static final String NOT_IMPLEMENTED = "Not implemented";
}
