package com.brarevex.application;

import android.app.Application;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.brarevex.R;
import com.brarevex.manager.AppOpenManager;

/**
 * The application named in the manifest. It gives Remote Config its defaults and holds the one
 * app open manager that MainActivity asks for the splash screen.
 */
public class MyApplication extends Application {

    private static AppOpenManager mAppOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        mAppOpenManager = new AppOpenManager(this, firebaseRemoteConfig);
    }

    public static AppOpenManager getAppOpenManager() {
        return mAppOpenManager;
    }
}
