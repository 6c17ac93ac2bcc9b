/*
 * Holds a fixed, possibly null, reference that is serialized along with it and returned unchanged
 * by every get call.
 */
package com.zenravik.core.value;

import java.io.Serializable;

import javax.annotation.Nullable;

public class PersistentReference<T extends Serializable> implements Serializable, Reference<T> {

    @Nullable
    private T reference;

    public PersistentReference(@Nullable T reference) {
        this.reference = reference;
    }

    @Override
    public final T get() {

        return reference;
    }
}
