/*
 * Supplies a value on request that may be null, and is serializable.
 */
package com.zenravik.core.value;

import java.io.Serializable;

import javax.annotation.Nullable;

public interface NullableValueGetter<T> extends Serializable {

    @Nullable
    T get();
}
