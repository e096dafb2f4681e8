/*
 * Bridge that the page's scripts call into. A download the page fetched itself goes to
 * MainActivity.downloadFile. A message report goes to the web view client registered in
 * WebviewManager under this fragment's name. Both calls hop to the UI thread before they touch the
 * activity or a client.
 */
package com.brarevex.webview.javabridge;

import android.webkit.JavascriptInterface;

import com.brarevex.activities.MainActivity;
import com.brarevex.fragments.MessengerFragment;
import com.brarevex.manager.WebviewManager;
import com.brarevex.webview.client.webview.BaseWebviewClient;

/**
 * The page's "NativeInterface". Its methods run on a background thread and hand over to the UI
 * thread.
 */
public class BaseJavabridge {
    protected final MessengerFragment mMessengerFragment;
    protected final MainActivity mMainActivity;

    public BaseJavabridge(MessengerFragment messengerFragment, MainActivity mainActivity) {
        mMessengerFragment = messengerFragment;
        mMainActivity = mainActivity;
    }

    /**
     * A download the page fetched itself, as a data URL ("data:<type>;base64,...").
     */
    @JavascriptInterface
    public void saveDownload(String dataUrl, String link) {
        // Expects a data URL with ':' before its first ';'; the MIME type is the text between
        // them, so "data:application/pdf;base64,..." gives application/pdf. The link is passed on
        // unchanged.
        String mimeType = dataUrl.substring(dataUrl.indexOf(':') + 1, dataUrl.indexOf(';'));
        mMainActivity.runOnUiThread(() -> mMainActivity.downloadFile(dataUrl, mimeType, link));
    }

    /**
     * The essential script's report of login state and new messages, for the page's client.
     */
    @JavascriptInterface
    public void reportMessages(String json) {
        mMainActivity.runOnUiThread(() -> {
            // The client is looked up when the posted task runs, not when the page called. A tab
            // removed or cleared in between finds null, and its report is dropped.
            BaseWebviewClient client = WebviewManager.getInstance().getWebviewClients().get(mMessengerFragment.getName());
            if (client != null) {
                client.onReport(json);
            }
        });
    }
}
