/*
 * A WebView that, on construction, wires itself to a BrowserViewModel in both directions. Its
 * clients push navigation state and load progress into the model, and it installs itself as the
 * model's callbacks so that model calls reach this view. Fullscreen video is passed out through
 * two replaceable listeners that start as no-ops.
 */
package com.brarevex.activities.home.components

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The Browser's web view. It reports url, progress and whether it can go back to the model, serves
 * the model's goBack and loadUrl, and hands video fullscreen views to the listeners.
 */
@SuppressLint("ViewConstructor")
class MyWebView(context: Context, model: BrowserViewModel) : WebView(context) {
    private var onRequestFullscreen: (View) -> Unit = {}
    private var onExitFullscreen: () -> Unit = {}

    init {
        webViewClient = object : WebViewClient() {
            override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                // A null url is stored as the empty string, so the state is never null.
                model.currentUrl.value = url ?: ""
                model.canGoBack.value = view.canGoBack()
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Scales 0..100 to 0..1; for example, 45 becomes 0.45.
                model.loadProgress.floatValue = newProgress / 100f
            }

            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                onRequestFullscreen(view)
            }

            override fun onHideCustomView() {
                onExitFullscreen()
            }
        }
        // Overwrites whatever callbacks the model held, so the most recently built view is the one
        // the model drives.
        model.callbacks = object : BrowserControllerCallbacks {
            override fun goBack() {
                this@MyWebView.goBack()
            }

            override fun onLoadUrl(url: String) {
                loadUrl(url)
            }
        }
    }

    fun setOnRequestFullscreen(listener: (View) -> Unit) {
        onRequestFullscreen = listener
    }

    fun setOnExitFullscreen(listener: () -> Unit) {
        onExitFullscreen = listener
    }
}
