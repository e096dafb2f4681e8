/*
 * Turns an incoming share intent into a pending share on a messenger page. `startSharing` reads
 * the launching intent of the `MainActivity` given to `initializeSharing`. It selects the matching
 * tab in `MessengerManager`'s pages and hands the shared URI to that `MessengerFragment`.
 * `isSharing` and `whatsappNote` then read that fragment's sharing state: they remind the user
 * about the pending share and either return them to that tab or cancel it. The single instance
 * keeps the activity, tab layout and chosen fragment between these calls.
 */
package com.brarevex.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brarevex.R;
import com.brarevex.activities.MainActivity;
import com.brarevex.fragments.MessengerFragment;

import java.util.List;

public class SharingManager {
    static final String TAG = "SharingManager";
    private static SharingManager sSoleInstance = new SharingManager();
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean onShowFileChooser = false;
    /**
     * Set by `startSharing` to the last page whose title matched. It stays set after a share is
     * cancelled, so `isSharing` relies on the fragment's own `getSharing` state rather than on
     * this field alone.
     */
    private MessengerFragment mWhatsappFragment;
    private MainActivity mMainActivity;
    private TabLayout mTablayout;
    /**
     * private constructor.
     */
    private SharingManager() {

    }

    /**
     * Returns true whenever the activity's intent is `ACTION_SEND` with a non-null type, even if
     * no page matched. Returns false for any other intent. `initializeSharing` must have run
     * first, since both `mMainActivity` and `mTablayout` are dereferenced here.
     */
    public boolean startSharing() {
        Log.d(TAG, "startSharing: action: " + mMainActivity.getIntent().getAction());
        if (Intent.ACTION_SEND.equals(mMainActivity.getIntent().getAction()) && mMainActivity.getIntent().getType() != null) {
            Log.d(TAG, "startSharing: ACTION_SEND");
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mMainActivity);
            mFirebaseAnalytics.logEvent("sharing_start",null);
            // May be null when the share carries no stream extra. In that case the fragment
            // receives null below and `isSharing` stays false.
            Uri uri = mMainActivity.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);


            List<Fragment> pages = MessengerManager.getInstance().getPages();
            for (int i=0;i<pages.size();i++){
                // The page title is lowercased, but the resource string is used as it stands.
                // Every matching page gets its tab selected and its own dialog, and the last match
                // ends up in `mWhatsappFragment`. The cast assumes the matched page is a
                // `MessengerFragment`.
                if(MessengerManager.getInstance().getPageTitle(i).toString().toLowerCase().contains(mMainActivity.getString(R.string.MULTIMESSENGER_whatsapp_name))){
                    mWhatsappFragment = (MessengerFragment) pages.get(i);
                    TabLayout.Tab tab = mTablayout.getTabAt(i);
                    if(tab!=null) {
                        tab.select();
                        String message;

                        AlertDialog.Builder alert = new AlertDialog.Builder(mMainActivity, android.R.style.Theme_Material_Dialog_Alert);
                        // The dialog text depends on the fragment's login state: numbered steps
                        // when logged in, a single description otherwise. Both buttons only
                        // dismiss the dialog.
                        if (mWhatsappFragment.isLoggedIn()) {
                            message = "1. " + mMainActivity.getString(R.string.MULTIMESSENGER_share_alert_step_1) + "\n" +
                                    "2. " + mMainActivity.getString(R.string.MULTIMESSENGER_share_alert_step_2) + "\n" +
                                    "3. " + mMainActivity.getString(R.string.MULTIMESSENGER_share_alert_step_3);

                            alert.setTitle(mMainActivity.getString(R.string.MULTIMESSENGER_share_alert_title))
                                    .setMessage(message)
                                    // Specifying a listener allows you to take an action before dismissing the dialog.
                                    // The dialog is automatically dismissed when a dialog button is clicked.
                                    .setPositiveButton(mMainActivity.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setCancelable(false);

                        } else {
                            Log.d(TAG, "startSharing: not logged in");
                            message = mMainActivity.getString(R.string.MULTIMESSENGER_share_alert_descripton_logged_out);
                            alert.setTitle(mMainActivity.getString(R.string.MULTIMESSENGER_share_alert_title))
                                    .setMessage(message)
                                    // Specifying a listener allows you to take an action before dismissing the dialog.
                                    // The dialog is automatically dismissed when a dialog button is clicked.
                                    .setPositiveButton(mMainActivity.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setCancelable(false);
                        }
                        alert.create().show();

                        // Hands the URI over after the dialog is shown. This is the state
                        // `isSharing` and `whatsappNote` later read back.
                        mWhatsappFragment.setSharing(uri);
                    }
                }
            }
            // Reached when no page title matched, or when the matched fragment holds no URI. The
            // user is told with an informational dialog.
            if(!isSharing()){
                AlertDialog.Builder alert = new AlertDialog.Builder(mMainActivity, android.R.style.Theme_Material_Dialog_Alert);
                alert.setTitle(mMainActivity.getString(R.string.MULTIMESSENGER_share_whatsapp_title))
                        .setMessage(mMainActivity.getString(R.string.MULTIMESSENGER_share_whatsapp_descripton))
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(mMainActivity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setCancelable(false);
                alert.create().show();
            }
            // Clears action and type so that a later call with the same intent returns false
            // instead of starting the share again.
            mMainActivity.getIntent().setAction(null);
            mMainActivity.getIntent().setType(null);

            return true;
        }
        return false;
    }

    public boolean isSharing(){
        // True only while a fragment was chosen and still holds a URI. Cancelling in
        // `whatsappNote` clears the URI and makes this false.
        return (mWhatsappFragment != null && mWhatsappFragment.getSharing() != null);

    }

    /**
     * Does nothing unless a share is pending. Otherwise it logs `sharing_tab_out` with the given
     * string and asks the user to return to the sharing page or cancel the share.
     */
    public void whatsappNote(String uriString){
        if(isSharing()){
            Bundle bundle = new Bundle();
            bundle.putString("name",uriString);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mMainActivity);
            mFirebaseAnalytics.logEvent("sharing_tab_out",bundle);
            AlertDialog.Builder alert = new AlertDialog.Builder(mMainActivity, android.R.style.Theme_Material_Dialog_Alert);
            alert.setTitle(mMainActivity.getString(R.string.MULTIMESSENGER_share_whatsapp_title))
                    .setMessage(mMainActivity.getString(R.string.MULTIMESSENGER_share_whatsapp_descripton))
                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton(mMainActivity.getString(R.string.MULTIMESSENGER_share_whatsapp_move), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            List<Fragment> pages = MessengerManager.getInstance().getPages();
                            for(int i=0;i<pages.size();i++){
                                // Compares by reference, so only the exact fragment instance
                                // chosen in `startSharing` gets its tab selected. If that fragment
                                // is no longer among the pages, nothing is selected.
                                if(mWhatsappFragment == pages.get(i)){
                                    TabLayout.Tab  tab = mTablayout.getTabAt(i);
                                    if(tab!=null){
                                        tab.select();
                                    }
                                }
                            }
                        }
                    })
                    .setNegativeButton(mMainActivity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Dropping the URI ends the pending share, so later `whatsappNote`
                            // calls show nothing.
                            mWhatsappFragment.setSharing(null);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setCancelable(false);
            alert.create().show();
        }
    }
    public static SharingManager getInstance() {
        return sSoleInstance;
    }

    /**
     * initialize the SharingManager.
     *
     * @param tablayout view containing the page layouts
     */
    public void initializeSharing(MainActivity context, TabLayout tablayout) {
        // Both references are held for the lifetime of the single instance, and the other methods
        // use them without null checks.
        mMainActivity = context;
        mTablayout = tablayout;
    }

    public boolean isOnShowFileChooser() {
        return onShowFileChooser;
    }

    public void setShowFileChooser(boolean onShowFileChooser) {
        this.onShowFileChooser = onShowFileChooser;
    }

}
