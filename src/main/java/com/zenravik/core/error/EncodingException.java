/*
 * Unchecked exception outside the CommunicationException family. Its four constructors just
 * forward an optional message and cause to RuntimeException.
 */
package com.zenravik.core.error;

public class EncodingException extends RuntimeException {
    public EncodingException() {
    }

    public EncodingException(String message) {
        super(message);
    }

    public EncodingException(String message, Throwable cause) {
        super(message, cause);
    }

    public EncodingException(Throwable cause) {
        super(cause);
    }
}
