/*
 * Base activity for running work that needs runtime permissions. A caller wraps the work in a
 * DangerousAction, and performDangerousAction runs it at once when every permission is held.
 * Otherwise it parks the action and asks for only the missing permissions, and
 * onRequestPermissionsResult later runs or rejects the parked action. Only one action can be
 * parked at a time.
 */
package com.brarevex.activities.permission;

import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs actions that need dangerous permissions: asks for the missing ones at run time and
 * explains a denial with the action's title and message.
 */
public class PermissionActivity extends AppCompatActivity {
    /**
     * Results carrying a different request code belong to other requests and are passed over.
     */
    private static final int PERMISSION_REQUEST_CODE = 4711;
    private DangerousAction mPendingAction;

    public void performDangerousAction(DangerousAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : action.mPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onPermissionGranted();
            return;
        }
        // Stored before asking because the answer comes back later in onRequestPermissionsResult;
        // a second call before then replaces the stored action.
        mPendingAction = action;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE || mPendingAction == null) {
            return;
        }
        DangerousAction action = mPendingAction;
        // Cleared before running the action, so the action may start another request without that
        // request being wiped out afterwards.
        mPendingAction = null;
        // An empty result array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0;
        // Any single denial fails the whole action; for example, [GRANTED, DENIED] leaves granted
        // false.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            action.onPermissionGranted();
        } else {
            new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                    .setTitle(action.mDeniedTitle)
                    .setMessage(action.mDeniedMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            // Called right after show, without waiting for the dialog; OK only dismisses it.
            action.onPermissionDenied();
        }
    }

    /**
     * An action needing one or several permissions; the two string ids explain a denial.
     */
    public abstract static class DangerousAction {
        private final String[] mPermissions;
        private final int mDeniedTitle;
        private final int mDeniedMessage;

        public DangerousAction(String permission, int deniedTitle, int deniedMessage) {
            this(new String[]{permission}, deniedTitle, deniedMessage);
        }

        public DangerousAction(String[] permissions, int deniedTitle, int deniedMessage) {
            mPermissions = permissions;
            mDeniedTitle = deniedTitle;
            mDeniedMessage = deniedMessage;
        }

        public abstract void onPermissionGranted();

        public abstract void onPermissionDenied();
    }
}
