/*
 * Interface exposing two boolean configuration flags: isProduction and isDebug.
 */
package com.zenravik.core.config;

public interface CoreConfig {
    boolean isProduction();

    boolean isDebug();
}
