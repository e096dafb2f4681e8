/*
 * Hosts a MyWebView inside Compose. WebViewBrowser builds and configures the view once in the
 * AndroidView factory, loads model.initialUrl, sends back presses to the model and passes
 * fullscreen enter and exit requests to the caller's callbacks. FullscreenWebView creates a
 * FrameLayout and stores it in model.fullscreenFrameLayout, filling the screen only while
 * model.fullscreen is true. Both composables read BrowserViewModel state, so the back handler and
 * the fullscreen sizing follow its observed values on recomposition, while the WebView's setup is
 * never repeated.
 */
package com.brarevex.activities.home.components

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.firebase.crashlytics.FirebaseCrashlytics

private const val TAG = "AndroidWebView"

@Composable
fun WebViewBrowser(modifier: Modifier = Modifier, model: BrowserViewModel,
                   onEnterFullScreen : (view : View) -> Unit,
                   onExitFullScreen : () -> Unit) {
    // The handler is enabled only while canGoBack is true, so with no page history the back press
    // falls through to the next handler in the dispatcher.
    BackHandler(model.canGoBack.value) {
        model.goBack()
    }

    // The factory runs when the view is first created, so every setting, listener and the initial
    // load happen a single time; the update block only logs and changes nothing on recomposition.
    AndroidView(factory = { context ->
        val containerLayout = LinearLayout(context)
        val webView = MyWebView(context, model)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.allowContentAccess = true

        Log.d(TAG, "AndroidWebView: create webview")
        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webView.isFocusableInTouchMode = false

        // configuration to allow popup
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.javaScriptCanOpenWindowsAutomatically = false

        webView.settings.builtInZoomControls = false
        webView.settings.displayZoomControls = false
        webView.settings.loadWithOverviewMode = true

        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT

        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        // allow media without user's tap
        webView.settings.mediaPlaybackRequiresUserGesture = false

        webView.setOnRequestFullscreen { view ->
            Log.d(TAG, "AndroidWebView: onRequestFullscreen")
            // The view MyWebView hands over is passed on as is; where it is shown is left to the
            // caller.
            onEnterFullScreen(view)
        }
        webView.setOnExitFullscreen {
            Log.d(TAG, "AndroidWebView: onExitFullscreen")
            onExitFullScreen()
        }

        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            var headers : Map<String, String> = mapOf(Pair("User-Agent", userAgent))
            try {
                // A null or empty cookie adds no Cookie header, so headers then holds only
                // User-Agent; if the lookup throws, the error is logged and headers keeps its
                // earlier value.
                val cookie = CookieManager.getInstance().getCookie(url)
                if (cookie != null && cookie.length > 0) {
                    headers = headers + Pair("Cookie", cookie)
                }
            } catch (ex: Exception) {
                Log.e(TAG,"AndroidWebView: getCookie error", ex)
            }
        }

        webView.settings.setNeedInitialFocus(false)

        webView.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                Log.d(TAG, "AndroidWebView: onFocusChangeListener " + hasFocus)

                if (webView == v && hasFocus) {
                    // this should never happen
                    Log.e(TAG, "AndroidWebView: onFocusChangeListener: webView == v")
                }

                // Only gaining focus is handled; losing focus is just logged above.
                if (hasFocus) {
                    try {
                        val focusedElem = webView.findFocus()
                        Log.d(TAG, "AndroidWebView: focusedElem=" + focusedElem)
                        // Focus is cleared only when the focused view is a WebView that does not
                        // report itself as a text editor, so a text input keeps focus and can
                        // still get keyboard input.
                        if (focusedElem is WebView && webView != v && !focusedElem.onCheckIsTextEditor()) {
                            Log.d(TAG, "AndroidWebView: clearFocus")
                            focusedElem.clearFocus()
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "onFocusChangeListener: ", e)
                    }
                }
            }
        })

        webView.accessibilityDelegate = object : View.AccessibilityDelegate() {
            // Returning false keeps a child's accessibility event from being passed up the view
            // hierarchy; the event is recorded only in the local log and the Crashlytics log.
            override fun onRequestSendAccessibilityEvent(
                host: ViewGroup,
                child: View,
                event: AccessibilityEvent
            ): Boolean {
                Log.d(TAG, "onRequestSendAccessibilityEvent: $event")
                FirebaseCrashlytics.getInstance().log("onRequestSendAccessibilityEvent: $event")
                return false
            }

            // super is not called, so the host's own accessibility events are logged but not
            // dispatched.
            override fun sendAccessibilityEvent(host: View, eventType: Int) {
                Log.d(TAG, "sendAccessibilityEvent: $eventType")
                FirebaseCrashlytics.getInstance().log("sendAccessibilityEvent $eventType")
            }
        }

        webView.loadUrl(model.initialUrl)

        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)
        containerLayout.layoutParams = layoutParams
        containerLayout.addView(
            webView,
            layoutParams
        )
        containerLayout
    }, modifier = modifier, update = { view ->
        Log.d(TAG, "AndroidWebView: update")
    })
}

@Composable
fun FullscreenWebView(model: BrowserViewModel) {
    // The factory stores its FrameLayout in the model so code holding the model can reach it. When
    // not fullscreen, the layout stays in the composition at zero size instead of being removed,
    // so that stored reference stays attached to the screen.
    AndroidView(factory = { context ->
        val fullscreenFrameLayout : FrameLayout = FrameLayout(context)
        model.fullscreenFrameLayout.value = fullscreenFrameLayout
        fullscreenFrameLayout
    }, modifier = if (model.fullscreen.value) { Modifier.fillMaxSize() } else { Modifier.size(0.dp) })
}
