/*
 * Common read-only access to a held value through one get method.
 */
package com.zenravik.core.value;

public interface Reference<T> {

    T get();
}
