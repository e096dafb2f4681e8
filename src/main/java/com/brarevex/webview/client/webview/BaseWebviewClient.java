package com.brarevex.webview.client.webview;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarevex.R;
import com.brarevex.activities.MainActivity;
import com.brarevex.activities.home.HomeActivity;
import com.brarevex.fragments.MessengerFragment;
import com.brarevex.listener.HighlightListener;
import com.brarevex.manager.MessengerManager;
import com.brarevex.manager.WebviewManager;
import com.brarevex.models.Message;
import com.brarevex.utilitys.downloader.DownloaderUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Injects the messenger's scripts: the normal script once per loaded page, the essential script
 * every few seconds (the JSES loop). The essential script reports through the bridge, and the
 * report becomes the tab highlight, the notification, Home's message list and the login state.
 */
public class BaseWebviewClient extends WebViewClient {
    private static final String TAG = "BaseWebviewClient";
    private static final long JSES_INTERVAL = 3000;

    protected DownloaderUtility mJavascriptNormal, mJavascriptEssential;
    protected final List<String> mDedicatedUrls;
    protected final String mName;
    protected final MainActivity mMainActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mJSESLoop;
    private int mLastCount = 0;

    public BaseWebviewClient(DownloaderUtility javascriptNormal, DownloaderUtility javascriptEssential,
                             List<String> dedicatedUrls, String name, MainActivity mainActivity) {
        mJavascriptNormal = javascriptNormal;
        mJavascriptEssential = javascriptEssential;
        mDedicatedUrls = dedicatedUrls;
        mName = name;
        mMainActivity = mainActivity;
    }

    /**
     * Links outside the dedicated URLs open outside the WebView. Without dedicated URLs every
     * link stays.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mDedicatedUrls.isEmpty()) {
            return false;
        }
        for (String dedicatedUrl : mDedicatedUrls) {
            if (url.contains(dedicatedUrl)) {
                return false;
            }
        }
        try {
            mMainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "shouldOverrideUrlLoading: ", e);
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        loadNormalJS(view);
        startJSESLoop(view);
    }

    /**
     * Injects the normal script, telling it the user's line break setting.
     */
    public void loadNormalJS(WebView view) {
        String javascript = mJavascriptNormal.getJavascript();
        if (view == null || javascript == null) {
            return;
        }
        boolean linebreak = mMainActivity.getSharedPreferences().getBoolean(
                mMainActivity.getString(R.string.MULTIMESSENGER_shpref_linebreak), false);
        view.evaluateJavascript("window.MULTIMESSENGER_LINEBREAK = " + linebreak + ";\n" + javascript, null);
    }

    public void setDownloader(DownloaderUtility javascriptNormal, DownloaderUtility javascriptEssential) {
        mJavascriptNormal = javascriptNormal;
        mJavascriptEssential = javascriptEssential;
    }

    /**
     * Injects the current scripts again into the messenger's page.
     */
    public void refreshJS() {
        WebView view = WebviewManager.getInstance().getWebview(mName);
        loadNormalJS(view);
        startJSESLoop(view);
    }

    private void startJSESLoop(WebView view) {
        stopJSESLoop();
        if (view == null) {
            return;
        }
        mJSESLoop = new Runnable() {
            @Override
            public void run() {
                String javascript = mJavascriptEssential.getJavascript();
                if (javascript != null) {
                    view.evaluateJavascript(javascript, null);
                }
                mHandler.postDelayed(this, JSES_INTERVAL);
            }
        };
        mHandler.post(mJSESLoop);
    }

    public void stopJSESLoop() {
        if (mJSESLoop != null) {
            mHandler.removeCallbacks(mJSESLoop);
            mJSESLoop = null;
        }
    }

    /**
     * Takes the page's report {"loggedIn":bool,"count":unread,"messages":[{title,status,url}]}.
     * More unread messages than last time highlight the tab and, unless it is muted, post a
     * notification whose tap opens this tab.
     */
    public void onReport(String json) {
        int index = MessengerManager.getInstance().getPageTitles().indexOf(mName);
        if (index == -1) {
            return;
        }
        MessengerFragment fragment = (MessengerFragment) MessengerManager.getInstance().getPages().get(index);
        JSONArray messages;
        int count;
        try {
            JSONObject report = new JSONObject(json);
            fragment.setLoggedIn(report.optBoolean("loggedIn"));
            count = report.optInt("count");
            messages = report.optJSONArray("messages");
            if (messages == null) {
                messages = new JSONArray();
            }
        } catch (JSONException e) {
            Log.e(TAG, "onReport: " + json, e);
            return;
        }
        ArrayList<Message> messageList = new Gson().fromJson(messages.toString(),
                new TypeToken<ArrayList<Message>>() {
                }.getType());
        HomeActivity.Companion.setMessages(mMainActivity, mName, messageList);

        if (count > mLastCount) {
            MessengerManager.getInstance().setPageHighlighted(index, true);
            mMainActivity.showTabIcon(mName);
            HighlightListener.getInstance().setHighlighted(MessengerManager.getInstance().getPageHighlights());
            if (!MessengerManager.getInstance().getPageMute(index)) {
                String text = messages.length() > 0 ? messages.optJSONObject(0).optString("title") : String.valueOf(count);
                notifyMessages(fragment.getNotificationId(), text);
            }
        }
        mLastCount = count;
    }

    private void notifyMessages(int notificationId, String text) {
        Intent intent = new Intent(mMainActivity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(MainActivity.ACTION_OPEN_MESSENGER);
        intent.putExtra(MainActivity.EXTRA_MESSENGER_NAME, mName);
        intent.putExtra(mMainActivity.getString(R.string.MULTIMESSENGER_key_notification_intent), mName);
        PendingIntent pendingIntent = PendingIntent.getActivity(mMainActivity, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(mMainActivity,
                mMainActivity.getString(R.string.MULTIMESSENGER_notificationchannel_message_id))
                .setSmallIcon(R.drawable.ic_stat_notify_tm600_mail)
                .setContentTitle(mName)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) mMainActivity.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(notificationId, notification);
    }
}
