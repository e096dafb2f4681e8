/*
 * Runs the floating chat window through a process-wide singleton. openFloating shows a
 * StandOutService window via StandOutWindow and binds to the service; on connection, webviews move
 * between the service and WebviewManager and the highlight listener gets MessengerManager's
 * highlight list. closeFloating closes the windows, unbinds and stops the service. The static
 * helpers decide when to open or close, using bIgnoreFloating and bFloatingStart, and
 * initializeFloating must run first because the other methods use mContext.
 */
package com.brarevex.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brarevex.R;
import com.brarevex.fragments.MessengerFragment;
import com.brarevex.listener.HighlightListener;
import com.brarevex.services.StandOutService;

import java.util.List;

import wei.mark.standout.StandOutWindow;

public class FloatingManager {
    public static  int    ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    static final String TAG = "FloatingManager";
    private static FloatingManager sSoleInstance = new FloatingManager();
    private final WebviewManager mWebviewManager = WebviewManager.getInstance();
    private final HighlightListener mHighlightListener = HighlightListener.getInstance();

    /**
     * Seeded from the current time in seconds and raised by one after each open, so each window
     * gets a new id.
     */
    private int iWindowId = (int) (System.currentTimeMillis() / 1000);

    private Context                     mContext;

    /**
     * One-shot: while set, startStandoutIfEnabled opens nothing and the next resumeFloating clears
     * it instead of closing.
     */
    private boolean bIgnoreFloating    = false;
    /**
     * Cleared by closeFloating and set by openFloating; onServiceConnected reads it to tell
     * whether a close has run since the open.
     */
    private boolean bFloatingStart     = true;
    /**
     * True only from onServiceConnected until an unbind or disconnect; closeFloating unbinds only
     * while it holds.
     */
    private boolean bFloatingServiceBind = false;

    protected ServiceConnection mServerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected: (StandOutService) ");
            StandOutService.MyBinder myBinder = (StandOutService.MyBinder) service;
            bFloatingServiceBind = true;
            // A service already holding webviews gives them to WebviewManager; an empty one gets
            // the manager's webviews and listener, unless a close has run, in which case the
            // window closes and the flag is reset.
            if(!myBinder.getWebviews().isEmpty()) {
                mWebviewManager.addWebviews(myBinder.getWebviews());
            }
            else {
                if (bFloatingStart) {
                    myBinder.setWebviews(mWebviewManager.getWebviews());
                    mHighlightListener.setHighlighted(MessengerManager.getInstance().getPageHighlights());
                    myBinder.setHighlightListener(mHighlightListener);
                } else {
                    closeFloating();
                    bFloatingStart = true;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: (StandOutService)");
            bFloatingServiceBind = false;
        }
    };

    private FloatingManager() {

    }

    public void initializeFloating(Activity mainActivity) {
        mContext = mainActivity.getApplicationContext();
    }

    public void openFloating() {
        Log.d(TAG, "openFloating: ");
        StandOutWindow.show(mContext, StandOutService.class, iWindowId);

        Intent intent = StandOutWindow.getShowIntent(mContext, StandOutService.class, iWindowId);

        mContext.bindService(intent, mServerConn, Context.BIND_AUTO_CREATE);

        // Raised after the show and bind, so closeFloating builds its intent with the next id, not
        // the one just shown.
        iWindowId += 1;

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Bundle params = null;
        mFirebaseAnalytics.logEvent("openFloating", params);

        setFloatingStart(true);
    }

    public void closeFloating() {
        try {
            // Before initializeFloating this returns from the method, so bFloatingStart is left
            // unchanged.
            if (mContext == null) return;
            StandOutWindow.closeAll(mContext, StandOutService.class);

            Intent intent = StandOutWindow.getShowIntent(mContext, StandOutService.class, iWindowId);
            if (bFloatingServiceBind) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                Bundle params = null;
                mFirebaseAnalytics.logEvent("closeFloating", params);
                try {
                    // unbindService throws if the connection is not registered; the failure is
                    // logged and the flag still reset.
                    mContext.unbindService(mServerConn);
                }catch (Exception e) {
                    Log.e(TAG, "closeFloating: ", e);
                }
                bFloatingServiceBind = false;
            }

            // Runs whether or not a binding was recorded.
            mContext.stopService(intent);
        }
        catch (Exception e) {
            Log.e(TAG, "closeFloating: ", e);
        }

        setFloatingStart(false);
    }

    public static void startStandoutIfEnabled(Context applicationContext) {
        Log.d(TAG, "startStandoutIfEnabled: ");

        FloatingManager fm = FloatingManager.getInstance();
        if(fm.isIgnoreFloating()) {
            Log.d(TAG, "startStandoutIfEnabled: ignore -> return");
            return;
        }

        boolean isOneMessengerLoggedIn = false;
        List<Fragment> pages = MessengerManager.getInstance().getPages();
        for (int i = 0; i < pages.size(); i++) {
            // The cast requires every page to be a MessengerFragment; the flag only records
            // whether any page is logged in.
            MessengerFragment messengerFragment = (MessengerFragment) pages.get(i);

            if (messengerFragment.isLoggedIn()) {
                isOneMessengerLoggedIn = true;

            }

        }

        boolean canDrawOverlays;
        // Before API 23 overlay permission is granted at install, so it counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canDrawOverlays = Settings.canDrawOverlays(applicationContext);
        } else {
            canDrawOverlays = true;
        }

        final SharedPreferences sharedPref = applicationContext.getSharedPreferences(applicationContext.getString(R.string.app_name), Context.MODE_PRIVATE);
        Log.d(TAG, "startStandoutIfEnabled: isOneMessengerLoggedIn: " + isOneMessengerLoggedIn + ", messengers: " + MessengerManager.getInstance().getCount() + ", canDrawOverlays:" + canDrawOverlays);

        // Opens only with at least one messenger, overlay drawing allowed, one messenger logged
        // in, and the standout preference on, which defaults to true.
        if (MessengerManager.getInstance().getCount() > 0 && canDrawOverlays && isOneMessengerLoggedIn && sharedPref.getBoolean(applicationContext.getString(R.string.MULTIMESSENGER_shpref_standout), true)) {
            getInstance().openFloating();
            getInstance().setFloatingStart(true);
        }

    }

    public static void resumeFloating() {
        Log.d(TAG, "resumeFloating: isIgnoreFloating: " + getInstance().isIgnoreFloating());
        // The ignore flag spares one close and is then consumed.
        if (getInstance().isIgnoreFloating()) {
            getInstance().setIgnoreFloating(false);
        } else {
            getInstance().closeFloating();
            getInstance().setFloatingStart(false);
        }
    }

    public static FloatingManager getInstance() {
        return sSoleInstance;
    }

    public boolean isFloatingStart() {
        return bFloatingStart;
    }

    public boolean isIgnoreFloating() {
        return bIgnoreFloating;
    }

    public void setFloatingStart(boolean bFloatingStart) {
        this.bFloatingStart = bFloatingStart;
    }

    public void setIgnoreFloating(boolean bIgnoreFloating) {
        this.bIgnoreFloating = bIgnoreFloating;
    }
}
