/*
 * Waits for a remote config fetch to finish and, only on success, starts fetchAndActivate on the
 * activity's config, passing itself to RemoteConfigActivateListener for the result.
 */
package com.brarevex.activities;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class RemoteConfigFetchListener implements OnCompleteListener<Void> {

    MainActivity mainActivity;

    RemoteConfigFetchListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            mainActivity.mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(new RemoteConfigActivateListener(this));
        }
    }
}
