package com.brarevex.activities.home.components

import android.widget.FrameLayout
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

/**
 * Holds the browser screen's state as Compose state, so readers recompose when the URL, progress,
 * fullscreen or back state changes. Navigation calls go through callbacks, so goBack and loadUrl
 * do nothing until callbacks is assigned.
 */
class BrowserViewModel: ViewModel() {
    var initialUrl: String = ""
    val currentUrl: MutableState<String> = mutableStateOf("about:blank")
    val loadProgress: MutableFloatState = mutableFloatStateOf(0f)
    val fullscreen: MutableState<Boolean> = mutableStateOf(false)
    val fullscreenFrameLayout: MutableState<FrameLayout?> = mutableStateOf(null)
    val canGoBack: MutableState<Boolean> = mutableStateOf(false)
    var callbacks: BrowserControllerCallbacks? = null

    fun goBack() {
        callbacks?.goBack()
    }
    fun loadUrl(url: String) {
        callbacks?.onLoadUrl(url)
    }
}
