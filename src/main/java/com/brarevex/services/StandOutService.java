/*
 * Runs a floating overlay window through the StandOut library and lets a bound client move its
 * WebViews into it. A client binds, receives a MyBinder, and through it calls setWebviews to
 * reparent WebViews into the window's layout and setHighlightListener to switch the floating
 * icon's image; both read mView, so the window must already have been created. getParams loads the
 * shared preferences that createAndAttachView then reads, and while the stored hide-icon flag is
 * false a separate strip is added along the bottom of the screen. Dragging the window shows that
 * strip, a short tap opens MainActivity, and dropping onto the strip shrinks the window and stores
 * the hide-icon flag. A foreground notification offers a close button and opens MainActivity.
 */
package com.brarevex.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.brarevex.R;
import com.brarevex.activities.MainActivity;
import com.brarevex.listener.HighlightListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class StandOutService extends StandOutWindow {

    /**
     * Root of the inflated floating layout, assigned in createAndAttachView and used by the
     * highlight, WebView and drag code.
     */
    private View mView;
    /**
     * Full-width strip added straight to the WindowManager as the drop target for hiding the icon;
     * it is only built when the hide-icon flag was false at window creation.
     */
    private View mViewHide;
    private WindowManager mWindowManager;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mSharedPreferencesEditor;
    private HighlightListener mHighlightListener;

    /**
     * WebViews handed over by setWebviews, under the caller's keys; a repeated key replaces the
     * earlier entry.
     */
    private final Map<String, WebView> mWebviews = new HashMap<String, WebView>();

    /**
     * Time of the last ACTION_DOWN in milliseconds, used to tell a tap from a drag.
     */
    private long startClickTime;
    /**
     * Milliseconds: a press released sooner than this counts as a tap.
     */
    private static final int MAX_CLICK_DURATION = 200;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new MyBinder wrapping this same service instance, so every client
        // reaches the same window and WebView map.
        return new MyBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any exception from the library's start handling is swallowed, and START_STICKY asks the
        // system to recreate the service if it is killed.
        try {
            super.onStartCommand(intent, flags, startId);
        } catch (Exception e) {}
        return START_STICKY;
    }

    @Override
    public int getAppIcon(){
        return R.drawable.multimessenger_ic_launcher;
    }

    /**
     * set highlight listener
     */
    public void setHighlightListener(HighlightListener highlightListener) {
        //update highlight listener
        mHighlightListener = highlightListener;

        // mView exists only after createAndAttachView, so this must be called once the window is
        // shown; the icon is set right away so it matches the current state before any change
        // callback.
        ImageView imgFloatingIcon = mView.findViewById(R.id.floating_icon);

        //update highlight background
        if (mHighlightListener.isHighlighted()) {
            imgFloatingIcon.setImageResource(R.drawable.multimessenger_floating_button_highlighted);
        } else {
            imgFloatingIcon.setImageResource(R.drawable.multimessenger_floating_button);
        }

        //set call back when the highlight is changed
        mHighlightListener.setListener(new HighlightListener.ChangeListener() {
            @Override
            public void onChange() {
                // Posting to the main looper keeps the view update on the UI thread, whichever
                // thread calls onChange.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable(){
                    public void run(){
                        //apply the highlight bg here
                        if (mHighlightListener.isHighlighted()) {
                            imgFloatingIcon.setImageResource(R.drawable.multimessenger_floating_button_highlighted);
                        } else {
                            imgFloatingIcon.setImageResource(R.drawable.multimessenger_floating_button);
                        }
                    }
                });
            }
        });

    }

    /**
     * set webviews to service
     */
    public void setWebviews(final Map<String, WebView> webviews) {
        for (Map.Entry<String, WebView> entry : webviews.entrySet()) {
            // get webview and detach it from its parent
            WebView webView = entry.getValue();
            // The cast requires each WebView to have been created with a MutableContextWrapper;
            // its base context is then switched to this service.
            MutableContextWrapper mutableContext = (MutableContextWrapper) webView.getContext();
            mutableContext.setBaseContext(this);
            LinearLayout mLinearLayout = mView.findViewById(R.id.main_layout_simple);

            // A view can have only one parent, so it is detached first; getParent must be non-null
            // here.
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);

            // Each WebView is appended to the same layout, in the map's iteration order.
            mLinearLayout.addView(webView);
            // Kept, so getWebviews can hand them back
            mWebviews.put(entry.getKey(), webView);
        }
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        // With attachToRoot true, inflate adds the layout to frame and returns frame itself, which
        // becomes mView.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.multimessenger_standout, frame, true);

        // mSharedPreferences is only assigned in getParams, so this relies on getParams having run
        // first; when the hide-icon flag is already true no strip is built.
        if (!mSharedPreferences.getBoolean(getString(R.string.MULTIMESSENGER_shpref_standout_hide_icon), false)) {
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            mViewHide = (LinearLayout) inflater.inflate(R.layout.multimessenger_standout_hide, null);
            // From Android 8.0 (API 26) overlays must use TYPE_APPLICATION_OVERLAY, so older
            // versions fall back to TYPE_PHONE; both branches make a full-width, 180 px tall strip
            // at the bottom-left.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                // WindowType für Version kleiner 26
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        180,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        // FLAG_NOT_FOCUSABLE - this will skip all of keypresses and just deliver the x and y touch coordinates.
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                // add layout to window manager
                mWindowManager.addView(mViewHide, params);
            } else {
                // WindowType für Version größer 26
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        180,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        // FLAG_NOT_FOCUSABLE - this will skip all of keypresses and just deliver the x and y touch coordinates.
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                // add layout to window manager
                mWindowManager.addView(mViewHide, params);
            }
            // The strip stays hidden until a drag starts in onMove.
            mViewHide.setVisibility(View.GONE);
        }
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        // Picks the overlay type by API level, as for the hide strip, and also loads the
        // preferences that createAndAttachView and onMove use.
        int overlayWindowType;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            overlayWindowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            overlayWindowType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Create StandOutLayoutParams
        mSharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        mSharedPreferencesEditor = mSharedPreferences.edit();

        // With the hide-icon flag set the window is only 1x1 px; otherwise it sizes to its
        // content. Both cases pass x 0 and y Integer.MIN_VALUE.
        if (mSharedPreferences.getBoolean(getString(R.string.MULTIMESSENGER_shpref_standout_hide_icon), false)){
            return new StandOutLayoutParams(id,
                    1,
                    1,
                    0,
                    Integer.MIN_VALUE,
                    overlayWindowType);
        } else {

            return new StandOutLayoutParams(id,
                    StandOutLayoutParams.WRAP_CONTENT,
                    StandOutLayoutParams.WRAP_CONTENT,
                    0,
                    Integer.MIN_VALUE,
                    overlayWindowType);
        }
    }

    @Override
    public int getFlags(int id){
        // Adds to the library defaults: dragging the window body moves it, which is what drives
        // onMove, plus edge limits on and the focus indicator off.
        return super.getFlags(id)
                | StandOutFlags.FLAG_BODY_MOVE_ENABLE
                | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
                | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE;
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        return getString(R.string.MULTIMESSENGER_standout_message);
    }

    @Override
    public String getAppName() {
        return "StandOutService";
    }

    public Map<String, WebView> getWebviews() {
        return mWebviews;
    }


    @Override
    public String getPersistentNotificationTitle(int id) {
        return getString(R.string.MULTIMESSENGER_standout_title);
    }

    @Override
    public PendingIntent getPersistentNotificationIntent(int id) {
        Context context = getApplicationContext();
        return PendingIntent.getActivity(context, 0, new Intent(context, StandOutService.class), PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public Notification getPersistentNotification(int id) {
        getAppIcon();
        // The notification's timestamp is the moment it is built.
        long when = System.currentTimeMillis();
        Context c = getApplicationContext();
        String contentTitle = getPersistentNotificationTitle(id);
        String contentText = getPersistentNotificationMessage(id);
        // The ACTION_MAIN action and launcher category make this intent differ from closeIntent,
        // so although both use request code 0 they yield two separate PendingIntents.
        Intent notificationIntent = new Intent(c, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);


        //notification small view
        RemoteViews notificationview = new RemoteViews(getPackageName(), R.layout.multimessenger_floatingnotification);
        notificationview.setTextViewText(R.id.content_title, contentTitle);
        notificationview.setTextViewText(R.id.content_text, contentText);

        Intent closeIntent = new Intent(StandOutService.this, MainActivity.class);
        closeIntent.putExtra("exit_from_service", true);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, so
        // exit_from_service is present whenever the close button fires.
        PendingIntent closeApp = PendingIntent.getActivity(StandOutService.this, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationview.setOnClickPendingIntent(R.id.close, closeApp);


        PendingIntent contentIntent = PendingIntent.getActivity(c, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // Posted on the standout channel id; VISIBILITY_SECRET keeps the notification off the lock
        // screen.
        Notification notification = new NotificationCompat.Builder( getApplicationContext(), getString(R.string.MULTIMESSENGER_notificationchannel_standout_id))
                .setSmallIcon( R.drawable.ic_stat_notify_tm600 )
                .setCustomContentView(notificationview)
                .setContentIntent( contentIntent )
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setWhen(when)
                .build();

        return notification;
    }

    @Override
    public void onMove(int id, Window window, View view, MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startClickTime = Calendar.getInstance().getTimeInMillis();
                break;

            case MotionEvent.ACTION_MOVE:
                // Every move shows the strip and tints it by whether the finger's raw screen y
                // lies below the strip's top edge, giving one colour over the drop area and
                // another elsewhere.
                mViewHide.setVisibility(View.VISIBLE);
                int[] location2 = new int[2];
                mViewHide.getLocationOnScreen(  location2 );
                int y_2 = location2[1];

                // Example: on a 1920 px tall screen the 180 px strip starts at y 1740, so a finger
                // at rawY 1800 gets the first colour and one at 1000 the second.
                if (y_2 < event.getRawY()) {

                    mViewHide.setBackgroundColor(Color.parseColor("#9942f4b0"));
                } else {
                    mViewHide.setBackgroundColor(Color.parseColor("#99ff0000"));
                }

                break;

            case MotionEvent.ACTION_UP:
                // Presses released within 200 ms open MainActivity with hide_icon; the drop check
                // below runs for taps too, so a quick tap released over the strip also hides the
                // icon.
                if (Calendar.getInstance().getTimeInMillis()-startClickTime < MAX_CLICK_DURATION){
                    // start main activity
                    Intent jumpIntent = new Intent(StandOutService.this, MainActivity.class);
                    jumpIntent.putExtra("hide_icon", true);

                    int flags;
                    // From Android 12 (API 31) a PendingIntent must declare its mutability, so
                    // FLAG_IMMUTABLE is added there.
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                    } else {
                        flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    }
                    // Request code 1: with the close button's code 0 the two intents would match,
                    // and FLAG_UPDATE_CURRENT would replace the close button's extras.
                    PendingIntent pending = PendingIntent.getActivity(StandOutService.this, 1, jumpIntent, flags);
                    try {
                        // Perform the operation associated with our pendingIntent
                        pending.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
                // The release point is compared against the strip's top edge the same way as
                // during ACTION_MOVE.
                int[] location = new int[2];
                mViewHide.getLocationOnScreen(  location );
                int y_1 = location[1];

                if (y_1 < event.getRawY() ) {
                    // icon was dropped on the hide area: shrink it and remember to keep it hidden
                    mView.setLayoutParams(new FrameLayout.LayoutParams(1,1));
                    try {
                        // removeView throws IllegalArgumentException when the strip is not
                        // attached; catching it lets the flag still be saved.
                        mWindowManager.removeView(mViewHide);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    mSharedPreferencesEditor.putBoolean(getString(R.string.MULTIMESSENGER_shpref_standout_hide_icon), true);
                    // apply writes asynchronously; the next getParams and createAndAttachView read
                    // the flag, giving a 1x1 window and no strip.
                    mSharedPreferencesEditor.apply();
                }
                // Hidden after every release, whether or not the strip was removed.
                mViewHide.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Removes the hide area and returns false so the window is not kept open.
     */
    @Override
    public boolean onClose(int id, Window window) {
        // The parent check skips removeView for a strip that was never added or was already
        // removed by a drop.
        if(mViewHide != null && mViewHide.getParent() != null){
            mWindowManager.removeView(mViewHide);
        }
        return false;
    }

    public static class MyBinder extends Binder {
        /**
         * Null after the no-argument constructor until setService is called; every delegating
         * method needs it set.
         */
        private StandOutService mService;

        private final Map<String, WebView> mWebviews = new HashMap<String, WebView>();

        public MyBinder (){}

        public MyBinder(StandOutService service){
            mService = service;
        }

        /**
         * Hands back the service's own map object, so the client and the service see the same
         * entries.
         */
        public Map<String, WebView> getWebviews() {
            return mService.getWebviews();
        }

        public void setWebviews(Map<String, WebView> webviews) {
            mService.setWebviews(webviews);
        }

        public void setHighlightListener(HighlightListener highlightListener) {
            mService.setHighlightListener(highlightListener);
        }


        public StandOutService getService(){
            return mService;
        }

        public void setService(StandOutService service){
            mService = service;
        }

    }
}
