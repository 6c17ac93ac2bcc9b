package com.zenravik.core.value;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * Represents a value which is fetched when required. The value can be nullable.
 *
 * @param <T> type of lazily loaded object
 */
public interface ValueGetter<T> extends Serializable {

    /**
     * Callers must handle null, since the value is fetched only when required and may be absent.
     */
    @Nullable
    T get();
}
