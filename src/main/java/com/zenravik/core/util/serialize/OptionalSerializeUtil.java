/*
 * Converts Optional and OptionalInt values to plain Serializable objects and back, storing an
 * empty optional as null. Calls must be paired by type: deserializeInt casts to Integer, so it
 * expects what the OptionalInt serialize produced, and deserialize casts unchecked to the caller's
 * T.
 */
package com.zenravik.core.util.serialize;

import com.annimon.stream.Optional;
import com.annimon.stream.OptionalInt;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class OptionalSerializeUtil {

    private OptionalSerializeUtil() {
    }

    @Nullable
    public static <T extends Serializable> Serializable serialize(@Nonnull Optional<T> o) {
        return o.isPresent() ? o.get() : null;
    }

    @Nullable
    public static Serializable serialize(@Nonnull OptionalInt o) {
        return o.isPresent() ? o.getAsInt() : null;
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> Optional<T> deserialize(@Nullable Serializable o) {
        return Optional.ofNullable((T) o);
    }

    @Nonnull
    public static OptionalInt deserializeInt(@Nullable Serializable o) {
        return o == null ? OptionalInt.empty() : OptionalInt.of((Integer) o);
    }
}
