/*
 * Contract returning two error message strings: one for an unavailable service, one for a missing
 * internet connection.
 */
package com.tortevex.app.data.error;

public interface ErrorStringsProvider {

    String getNoServiceAvailable();

    String getNoInternetConnectionAvailable();
}
