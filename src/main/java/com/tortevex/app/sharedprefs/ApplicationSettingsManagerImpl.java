/*
 * Holds the app settings in memory and persists them through SharedPrefsManager on each update.
 */
package com.tortevex.app.sharedprefs;

import android.content.Context;

import com.tortevex.app.model.ApplicationSettings;

import timber.log.Timber;

public class ApplicationSettingsManagerImpl implements ApplicationSettingsManager {

    /**
     * Null until setAppSettings is first called.
     */
    private ApplicationSettings settings = null;

    @Override
    public ApplicationSettings getAppSettings() {
        return settings;
    }

    @Override
    public void setAppSettings(Context context, ApplicationSettings settings) {

        // Assigned before the save call, so the save runs with the new value already in place.
        this.settings = settings;

        SharedPrefsManager.saveApplicationSettings(context);

        Timber.d("DATA UPDATED!");
    }
}
