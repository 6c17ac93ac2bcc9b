/*
 * Supplies new values on demand and can be serialized with its owner.
 */
package com.zenravik.core.value;

import java.io.Serializable;

public interface Creator<T> extends Serializable {

    T create();
}
