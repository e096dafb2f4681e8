/*
 * Keeps one shared registry of `WebView` instances and their `BaseWebviewClient`s under string
 * keys. `removeWebview` stops the client's loop, destroys the view and drops both entries for that
 * key.
 */
package com.brarevex.manager;

import android.webkit.WebView;

import com.brarevex.webview.client.webview.BaseWebviewClient;

import java.util.HashMap;
import java.util.Map;

public class WebviewManager {
    private static WebviewManager sSoleInstance = new WebviewManager();

    /**
     * private constructor.
     */
    private WebviewManager() {

    }

    /**
     * Both maps are returned directly by the getters. Callers therefore change the registry
     * itself.
     */
    Map<String, WebView> mWebviews = new HashMap<String, WebView>();
    Map<String, BaseWebviewClient> mWebviewClients = new HashMap<String, BaseWebviewClient>();

    public void addWebview(WebView webview, String key) {
        mWebviews.put(key, webview);
    }

    public void addWebviewClient(BaseWebviewClient webviewClient, String key) {
        mWebviewClients.put(key, webviewClient);
    }

    public WebView getWebview(String key) {
        return mWebviews.get(key);
    }

    public void removeWebview(String key) {
        WebView localWebview = mWebviews.get(key);
        if (localWebview != null) {
            try {
                BaseWebviewClient webViewClient = mWebviewClients.get(key);
                // If no client is registered under the key, the exception is caught and printed,
                // and the view is still destroyed.
                webViewClient.stopJSESLoop();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            localWebview.removeAllViews();
            localWebview.destroy();
            // Removing both entries keeps the maps in step. An unknown key changes nothing.
            mWebviews.remove(key);
            mWebviewClients.remove(key);
        }
    }

    public static WebviewManager getInstance() {
        return sSoleInstance;
    }

    public void addWebviews(Map<String, WebView> webviews) {
        // Replaces the view map with the given map itself, not a merged copy. Registered clients
        // stay as they were.
        mWebviews = webviews;
    }

    public Map<String, BaseWebviewClient> getWebviewClients() {
        return  mWebviewClients;
    }

    public Map<String, WebView> getWebviews() {
        return  mWebviews;
    }
}
