/*
 * Checked exception carrying only a message, which callers must catch or declare.
 */
package com.tortevex.app.model;

public class TorteVexException extends Exception {

    private static final long serialVersionUID = -2470143661014053113L;

    public TorteVexException(String message) {
        super(message);
    }

}
