package com.tortevex.app.di;

import android.content.Context;

import com.tortevex.app.RCApplication;
import com.tortevex.app.data.error.ErrorStringsProvider;
import com.tortevex.app.data.error.ErrorStringsProviderImpl;
import com.tortevex.app.sharedprefs.CarInfoManager;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class ApplicationModule {
    private final Context appContext;

    public ApplicationModule(final Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Hands out the application's own instance, so injected users and the static callers of
     * RCApplication.getCarManager() see the same cars.
     */
    @Provides
    @Singleton
    public CarInfoManager provideCarInfoManager() {
        return RCApplication.getCarManager();
    }

    @Provides
    @Singleton
    public ErrorStringsProvider providerErrorStringProvider() {
        return new ErrorStringsProviderImpl(appContext);
    }

}
