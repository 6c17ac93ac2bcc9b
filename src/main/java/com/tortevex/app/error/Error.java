/*
 * Wraps a Throwable as a non-null error value. Instances are made only through fromThrowable, and
 * toString reports the wrapped message using the default locale.
 */
package com.tortevex.app.error;

import android.support.annotation.NonNull;

import java.util.Locale;

public class Error {
    @NonNull
    private final Throwable reason;

    private Error(@NonNull Throwable reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        // A null message is formatted as the text null.
        return String.format(Locale.getDefault(), "Error(Message: '%s')", reason.getMessage());
    }

    @NonNull
    public Throwable getReason() {
        return reason;
    }

    public static Error fromThrowable(Throwable throwable) {
        return new Error(throwable);
    }
}
