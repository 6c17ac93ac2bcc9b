/*
 * Returns a new default ApplicationSettings on every read and discards every write, so nothing is
 * kept or persisted.
 */
package com.tortevex.app.sharedprefs;

import android.content.Context;

import com.tortevex.app.model.ApplicationSettings;

public class ApplicationSettingsManagerMock implements ApplicationSettingsManager {

    @Override
    public ApplicationSettings getAppSettings() {
        return new ApplicationSettings();
    }

    @Override
    public void setAppSettings(Context context, ApplicationSettings settings) {
        // do nothing
    }
}
