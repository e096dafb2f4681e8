/*
 * Handles the end of a remote config fetchAndActivate started by RemoteConfigFetchListener,
 * reading the AD_BANNER flag through the activity that listener holds.
 */
package com.brarevex.activities;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class RemoteConfigActivateListener implements OnCompleteListener<Boolean> {

    RemoteConfigFetchListener fetchListener;

    RemoteConfigActivateListener (RemoteConfigFetchListener fetchListener) {
        this.fetchListener = fetchListener;
    }

    @Override
    public void onComplete(@NonNull Task<Boolean> task) {
        // The banner flag is read but not applied
        fetchListener.mainActivity.mFirebaseRemoteConfig.getBoolean("AD_BANNER");
    }
}
