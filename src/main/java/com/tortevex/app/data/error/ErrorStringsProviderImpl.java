/*
 * Answers each error message by looking it up in the app's string resources through the held
 * Context on every call. Nothing is cached, so the text follows that Context's current
 * configuration, such as its locale.
 */
package com.tortevex.app.data.error;

import android.content.Context;

import com.tortevex.chiptuning.R;

public class ErrorStringsProviderImpl implements ErrorStringsProvider {

    private final Context context;

    public ErrorStringsProviderImpl(Context context) {
        this.context = context;
    }

    @Override
    public String getNoServiceAvailable() {
        return context.getString(R.string.server_error_message_code_9999);
    }

    @Override
    public String getNoInternetConnectionAvailable() {
        return context.getString(R.string.no_internet_avaible);
    }
}
