/*
 * Wraps an AdMob banner AdView in Compose and lays a close button over it. The Box stacks its
 * children, so the close button sits above the ad. Closing and failure are only passed on to the
 * caller through onClose and onAdFailed, so the caller must remove the banner itself.
 */
package com.brarevex.activities.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * Shared content for the close IconButton. Accessibility services read its content description
 * aloud.
 */
val closeAdIcon = @Composable {
    Icon(
        Icons.Default.Close,
        contentDescription = "Close Ad"
    )
}

/**
 * A banner with a close button at its top end. Fullscreen, it fills the screen. A banner that
 * fails to load calls onAdFailed.
 */
@Composable
fun ClosableAdBanner(adUnitId: String, isFullScreen: Boolean, onClose: () -> Unit, onAdFailed: () -> Unit) {
    Box(modifier = if (isFullScreen) Modifier.fillMaxSize() else Modifier.fillMaxWidth()) {
        // The factory runs only when the view is first created, so the ad loads once, and a new
        // adUnitId given on recomposition does not reach an AdView that already exists.
        AndroidView(modifier = Modifier.fillMaxWidth().align(Alignment.Center), factory = { context ->
            AdView(context).apply {
                // The size and unit id are set before loadAd, because the AdView needs both before
                // it can send a request.
                setAdSize(AdSize.BANNER)
                setAdUnitId(adUnitId)
                adListener = object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Only failures are reported. A successful load calls back to nothing
                        // here.
                        onAdFailed()
                    }
                }
                loadAd(AdRequest.Builder().build())
            }
        })
        // It is declared after the AndroidView so the Box draws it on top, in the top-end corner.
        IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopEnd), content = closeAdIcon)
    }
}
