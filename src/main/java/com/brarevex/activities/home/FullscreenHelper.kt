/*
 * Switches an Activity's window into and out of immersive fullscreen. On API 30 and above it uses
 * WindowInsetsController, and below that it uses the systemUiVisibility flags. The V2 pair uses
 * only the flags on every API level, keeps the screen on while fullscreen and toggles the
 * framework action bar. checkFullscreenOn waits for remote config to load before it reports
 * whether the fullscreen banner is on. Each function catches any exception and only prints it, so
 * callers never see an error, and a change may be only partly applied.
 */
package com.brarevex.activities.home

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager

import com.brarevex.utilitys.BaseUtility
import com.brarevex.utilitys.FirebaseRemoteConfigUtil

fun setFullscreen(activity: Activity){
    try {
        // From API 28, content may extend into the display cutout on the short edges, so the notch
        // area is not left blank.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            activity.window?.attributes?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        // On API 30 and above, content stops fitting inside the system windows so it draws behind
        // them. Both bars are then hidden, and a swipe shows them only briefly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.window?.setDecorFitsSystemWindows(false)
            activity.window?.insetsController?.let { controller ->
                controller.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Below API 30, the non-sticky IMMERSIVE flag means a swipe brings the bars back, and
            // they stay until this function is called again.
            activity.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
    } catch (e: Exception){
        e.printStackTrace()
    }
}

fun leaveFullscreen(activity: Activity){
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            // Undoes the short-edges cutout mode that setFullscreen sets.
            activity.window?.attributes?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.window?.setDecorFitsSystemWindows(true)
            activity.window?.insetsController?.let { controller ->
                controller.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                // BEHAVIOR_DEFAULT is only used from API 31, so on API 30 the swipe behavior set
                // by setFullscreen stays in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_DEFAULT
                }
            }
        } else {
            // The LAYOUT_* flags are kept, so content still lays out behind the now visible bars.
            // Only the hide flags are dropped, since SYSTEM_UI_FLAG_VISIBLE adds no bits.
            activity.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_VISIBLE)
        }
    } catch (e: Exception){
        e.printStackTrace()
    }


}

/**
 * The result arrives through a callback, only after remote config has loaded, and its value comes
 * from BaseUtility.bannerFullscreenOn.
 */
fun checkFullscreenOn(context: Context, result: (fullscreenOn: Boolean) -> Unit) {
    FirebaseRemoteConfigUtil.getInstance().addOnConfigLoadedCb {
        result.invoke(BaseUtility.bannerFullscreenOn(context))
    }
}

fun setFullscreenV2(activity: Activity){
    try {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // With IMMERSIVE_STICKY, a swipe shows the bars only for a moment, and they hide again by
        // themselves.
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        // actionBar is null when the activity has no framework action bar, and then nothing is
        // hidden.
        activity.actionBar?.hide()
    } catch (e: Exception){
        e.printStackTrace()
    }
}

fun leaveFullscreenV2(activity: Activity){
    try {
        // Clears the keep-screen-on flag that setFullscreenV2 added. LAYOUT_FULLSCREEN stays, so
        // content still extends behind the status bar.
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        activity.actionBar?.show()
    } catch (e: Exception){
        e.printStackTrace()
    }
}
