package com.zenravik.core.util.array;

import java.util.Arrays;

import javax.annotation.Nullable;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * Concatenates two arrays
     *
     * @param a The first array
     * @param b The second array
     * @return Array containing a.length + b.length elements. The first part contains the elements of a and the second
     * part the elements of b. If one of the arrays is null, the other one is returned.
     */
    @Nullable
    public static <T> T[] concat(@Nullable T[] a, @Nullable T[] b) {

        // A null array yields the other argument itself, not a copy, so the caller may end up
        // sharing that array.
        if (a == null)
            return b;
        else if (b == null)
            return a;

        // copyOf keeps the runtime component type of a, so the result has a's element type even
        // when b's differs.
        Object[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);

        //noinspection unchecked
        return (T[]) c;
    }
}
