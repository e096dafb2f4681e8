/*
 * Wraps Firebase Remote Config as a lazily created singleton that starts one fetch-and-activate
 * when first built and reports the outcome two ways: through a LiveData and through one-shot
 * callbacks. configFetched and fetchSuccess record the finished fetch, so callbacks registered
 * afterwards run at once with the stored result, while earlier ones wait in a list that the
 * completion listener drains. The getters read the currently active values by key.
 */
package com.brarevex.utilitys;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;

public class FirebaseRemoteConfigUtil {

    private static final String TAG = "FirebaseRConfigUtil";
    private static FirebaseRemoteConfigUtil mInstance;

    public static final String INTERSTITIALS_ON="INTERSTITIALS_ON";
    private static final String CONFIG_FULLSCREEN_ON="FULLSCREEN_ON";
    public static final String CONFIG_FULLSCREEN_PROBABILITY="FULLSCREEN_PROBABILITY";
    public static final String MAIN_ACTIVITY_FULLSCREEN="MAIN_ACTIVITY_FULLSCREEN";

    private final FirebaseRemoteConfig mFirebaseRemoteConfig;
    private final MutableLiveData<Boolean> configLoadedLd=new MutableLiveData<>();
    private boolean configFetched=false, fetchSuccess=false;
    List<ConfigLoadedCb> configLoadedCbList=new ArrayList<>();

    private FirebaseRemoteConfigUtil(){
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Sets one hour as the minimum between network fetches; within that window
        // fetchAndActivate can be served from cached values.
        mFirebaseRemoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build());
        fetchParams();
    }

    public static FirebaseRemoteConfigUtil getInstance() {
        if (mInstance != null) return mInstance;
        mInstance = new FirebaseRemoteConfigUtil();
        return mInstance;
    }

    private void fetchParams(){
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                Log.e(TAG, "onComplete: ");
                if (task.isSuccessful()) Log.d(TAG, "Config params updated: "+task.getResult());
                else Log.e(TAG, "onComplete: Fetch failed: ", task.getException());

                // postValue lets observers receive the result from any thread. fetchSuccess is set
                // before the loop because each queued callback receives it.
                configLoadedLd.postValue(task.isSuccessful());
                configFetched=true;
                fetchSuccess=task.isSuccessful();

                // Each waiting callback fires once and then the list is cleared. configFetched is
                // already true at this point, so later registrations take the immediate branch
                // instead of joining this list.
                for (ConfigLoadedCb cb : configLoadedCbList) {
                    cb.onFetch(fetchSuccess);
                }
                configLoadedCbList.clear();
            }
        });
    }

    public int getFullscreenProbability() {
        // Remote Config stores the value as a long, and the cast keeps only its low 32 bits.
        return (int) mFirebaseRemoteConfig.getLong(CONFIG_FULLSCREEN_PROBABILITY);
    }

    public boolean fullscreenOn(){
        return (mFirebaseRemoteConfig.getBoolean(CONFIG_FULLSCREEN_ON));
    }

    public interface ConfigLoadedCb {
        void onFetch(boolean success);
    }

    public void addOnConfigLoadedCb(ConfigLoadedCb cb) {
        // A callback registered after the fetch has finished gets the stored result synchronously,
        // on the caller's thread.
        if (configFetched) cb.onFetch(fetchSuccess);
        else configLoadedCbList.add(cb);
    }

    public boolean mainActivityFullscreen(){
        return (mFirebaseRemoteConfig.getBoolean(MAIN_ACTIVITY_FULLSCREEN));
    }

    public boolean interstitialsOn(){
        return (mFirebaseRemoteConfig.getBoolean(INTERSTITIALS_ON));
    }

    public LiveData<Boolean> configLoaded() {
        return configLoadedLd;
    }

}
