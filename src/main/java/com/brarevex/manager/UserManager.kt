/*
 * Decides which premium features the user has by combining billing flags with a promo code bound
 * to the device and kept in shared preferences, and exposes the results as Compose states and
 * plain properties. getInstance builds one instance per process. updateUserPrivilege recomputes
 * promo status and feature flags, and after a new purchase it saves the enabled features and
 * applies them to open WebViews. Listeners are notified once and then dropped, so a caller must
 * register again before each update it wants to hear about.
 */
package com.brarevex.manager

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.webkit.WebView
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import com.brarevex.R
import com.brarevex.manager.billing.BillingManager
import com.brarevex.webview.client.webview.BaseWebviewClient
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Calendar
import java.util.HashMap

class UserManager private constructor(private val mContext: Context) {
    /**
     * Keyed by name, so registering under an existing name replaces the earlier listener.
     */
    private val mUserUpdatesListeners: MutableMap<String, UserUpdatesListener> = HashMap()
    private val mSharedPreferences: SharedPreferences =
        mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE)
    /**
     * True only while the stored promo code matches this device and is less than a year old; it
     * also unlocks every billed feature.
     */
    private val mPromoUser = mutableStateOf(false)
    private val billingManager: BillingManager = BillingManager.getInstance(mContext)
    /**
     * Recomputed whenever either the billing ads state or the promo state changes, so either one
     * alone is enough for ad-free use.
     */
    val adFree: State<Boolean> = derivedStateOf { billingManager.disableAdsState().value || mPromoUser.value }
    /**
     * The zoom, linebreak and font size flags stay true until updateUserPrivilege first applies
     * the billing and promo rules.
     */
    private var mDisplayLinebreak = true
    var isDisplayZoom = true
        private set
    var isDisplayFontsize = true
        private set
    val displayPasswordProtect: State<Boolean> = derivedStateOf { billingManager.passwordProtectEnabledState().value || mPromoUser.value }

    val isAdfree: Boolean
        get() = adFree.value

    fun setOnEventListener(name: String, listener: UserUpdatesListener) {
        mUserUpdatesListeners[name] = listener
    }

    val isPromoUser: Boolean
        get() = mPromoUser.value

    /**
     * With newProduct false only the flags are recomputed; with true, enabled zoom and linebreak
     * are also saved to preferences and pushed to open WebViews.
     */
    fun updateUserPrivilege(billingManager: BillingManager, newProduct: Boolean) {
        // A promo code is valid for one year when it matches this device's id
        mPromoUser.value = try {
            val android_id = Settings.Secure.getString(
                mContext.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            val promostring = mSharedPreferences.getString(
                mContext.getString(R.string.MULTIMESSENGER_shpref_promo),
                ""
            )
            // A missing or empty stored code gives no promo status.
            if (!promostring.isNullOrEmpty()) {
                val data = Base64.decode(promostring, Base64.DEFAULT)
                val secondhalf = String(data, Charset.forName("UTF-8"))
                // The decoded text has two extra characters at each end; for example "xxABCDyy"
                // yields "ABCD", which must equal this device's ANDROID_ID.
                val code = secondhalf.substring(2, secondhalf.length - 2)
                if (code == android_id) {
                    val promo_time = mSharedPreferences.getLong(
                        mContext.getString(R.string.MULTIMESSENGER_shpref_promo_time), 0
                    )
                    val now = System.currentTimeMillis()
                    val cal = Calendar.getInstance()
                    // The code is valid for one calendar year from its stored time. If no time was
                    // saved, the default 0 makes it expire one year after the epoch, so the check
                    // fails.
                    cal.timeInMillis = promo_time
                    cal.add(Calendar.YEAR, 1)
                    now < cal.timeInMillis
                } else {
                    false
                }
            } else {
                false
            }
        } catch (e: UnsupportedEncodingException) {
            Log.e(TAG, "onCreate: ", e)
            false
        }
        // Uses the promo value computed just above, so each feature is on when billing grants it
        // or the promo is active.
        isDisplayZoom = billingManager.shouldDisplayZoom() || mPromoUser.value
        mDisplayLinebreak = billingManager.shouldDisplayLinebreak() || mPromoUser.value
        isDisplayFontsize =
            billingManager.shouldDisplayFontsize() || mPromoUser.value
        val editor = mSharedPreferences.edit()
        val mWebviewManager = WebviewManager.getInstance()
        // Turns on built-in zoom controls in every WebView the manager holds, not only in ones
        // created later.
        if (isDisplayZoom && newProduct) {
            editor.putBoolean(
                mContext.getString(R.string.MULTIMESSENGER_shpref_zoom),
                true
            )
            editor.apply()
            val webviewList: Map<String, WebView> = mWebviewManager.webviews!!
            for ((key, value) in webviewList) {
                value.settings.builtInZoomControls = true
            }
        }
        if (isDisplayLinebreak && newProduct) {
            editor.putBoolean(
                mContext.getString(R.string.MULTIMESSENGER_shpref_linebreak),
                true
            )
            editor.apply()
            val webViewClientList: Map<String, BaseWebviewClient> =
                mWebviewManager.webviewClients!!
            // Each client gets the WebView stored under the same key and runs loadNormalJS on it
            // again.
            for ((key1, _client) in webViewClientList) {
                val webView = mWebviewManager.getWebview(key1)
                val client: BaseWebviewClient = _client
                client.loadNormalJS(webView)
            }
        }
        // Each listener is called once and then removed through the iterator, which avoids a
        // concurrent modification error while the map is walked.
        val iterator = mUserUpdatesListeners.iterator()
        while (iterator.hasNext()) {
            val pair = iterator.next()
            val listener = pair.value
            listener.onUserUpdate()
            iterator.remove()
            /*
                    This map is no longer needed as it only
                    needs to be called when the update is performed.
                    After it is handled we can free it from memory.
                */
        }
    }

    val isDisplayLinebreak: Boolean
        get() = mDisplayLinebreak

    companion object {
        private const val TAG = "UserManager"

        @Volatile
        private var cachedInstance: UserManager? = null
        /**
         * Double-checked locking: once the volatile field is set, the lock is skipped, and the
         * second check inside synchronized stops two threads from each building an instance. Only
         * the first caller's context is kept.
         */
        fun getInstance(context: Context): UserManager {
            var instance = cachedInstance
            if (instance == null) {
                synchronized(this) {
                    instance = cachedInstance
                    if (instance == null) {
                        instance = UserManager(context)
                        cachedInstance = instance
                    }
                }
            }
            return instance!!
        }
    }
}
