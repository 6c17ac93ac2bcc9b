/*
 * Contract for reading the app settings and replacing them, with a Context passed for persisting.
 */
package com.tortevex.app.sharedprefs;

import android.content.Context;

import com.tortevex.app.model.ApplicationSettings;

public interface ApplicationSettingsManager {

    ApplicationSettings getAppSettings();

    void setAppSettings(Context context, ApplicationSettings settings);
}
