package com.zenravik.core.value;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds a reference to an object that can be fetched lazily.
 * The reference is cached.
 *
 * @param <T> type of lazily loaded object
 */
public class LazyReference<T> implements Serializable, Reference<T> {

    @Nonnull
    private final Creator<T> creator;
    @Nullable
    private transient T reference;

    public LazyReference(@Nonnull Creator<T> creator) {
        this.creator = creator;
    }

    @Override
    @Nonnull
    public final T get() {

        // If create() returns null, every later call runs the creator again.
        if (reference == null) {

            reference = creator.create();
        }

        return reference;
    }
}
