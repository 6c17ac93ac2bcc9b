/*
 * Single shared instance standing for a value that carries no information.
 */
package com.zenravik.core.value;

public final class Unit {

    private Unit() {
    }

    public static final Unit INSTANCE = new Unit();
}
