/*
 * Hosts the launcher-style home of the app, building a catalogue of messengers from the JSON map
 * and a list of open sessions from MessengerManager, then sharing one HomeViewModel with every
 * Compose screen in its navigation graph (home, messenger picker, intro, search, browser). While
 * resumed it listens for local message broadcasts and runs the consent flow, which starts the
 * Mobile Ads SDK at most once and preloads an interstitial. Opening a messenger can be routed
 * through an ad countdown dialog and an interstitial before the messenger is actually opened.
 */
package com.brarevex.activities.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.internal.LinkedTreeMap
import com.brarevex.activities.home.components.BrowserViewModel
import com.brarevex.activities.home.screens.Browser
import com.brarevex.activities.home.screens.Home
import com.brarevex.activities.home.screens.IntroScreen
import com.brarevex.activities.home.screens.SelectMessengersScreen
import com.brarevex.activities.home.screens.Search
import com.brarevex.activities.ui.theme.BrarevexTheme
import com.brarevex.manager.FloatingManager
import com.brarevex.manager.InterstitialAdLoader
import com.brarevex.manager.MessengerManager
import com.brarevex.manager.UserManager
import com.brarevex.models.Message
import com.brarevex.utilitys.JsonUtility
import java.io.Serializable
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

class HomeActivity : ComponentActivity() {

    private lateinit var consentInformation: ConsentInformation
    /**
     * Maps a messenger name to its attributes, of which only "url" is read here. Assigned at the
     * very start of onCreate; the view model and settings callbacks dereference it with !!, so
     * they rely on that ordering.
     */
    private var mJsonMap: LinkedHashMap<String, LinkedTreeMap<String, String>>? = null
    /**
     * Null until onCreate builds the view model; the receiver and the ads callback use ?. so
     * anything arriving before then is silently dropped.
     */
    private var mViewModel: HomeViewModel? = null
    /**
     * Registered only between onResume and onPause, so a broadcast sent while the activity is
     * paused never reaches the view model.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let { data ->
                val action = data.action ?: return
                when (action) {
                    ACTION_SET_MESSAGES -> {
                        // A missing name becomes an empty string instead of discarding the
                        // broadcast.
                        val messengerName = data.getStringExtra("messengerName") ?: ""
                        // Pairs with setMessages in the companion, which puts the list in as a
                        // Serializable extra.
                        val messages = data.getSerializableExtra("messages") as List<Message>
                        mViewModel?.setMessages(messengerName, messages)
                    }
                }
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mJsonMap = JsonUtility(this).messenger

        // we need to make two list, one for the messengers and one for the active session
        val messengerList = mutableListOf<Messenger>()
        // LinkedHashMap iterates in insertion order, so messengerList keeps the order of the JSON
        // entries.
        mJsonMap!!.let{ messengers ->
            messengers.forEach { (k, v) ->
                val mainUrl = v["url"]
                // Entries without a usable url are left out, since a messenger cannot be
                // opened without one.
                if (mainUrl == null || mainUrl.isEmpty()) return@forEach

                messengerList.add(Messenger(k, mainUrl))
            }
        }

        // Follows the order of pageTitles, whose entries are used as keys into the JSON map; e.g.
        // titles [A, B] where only A has a url yield a one-element list.
        val activeMessengerList = mutableListOf<Messenger>()
        // Open sessions whose title has no entry or no url in the JSON map are skipped, so
        // the active list can be shorter than pageTitles.
        MessengerManager.getInstance().pageTitles.forEach { messenger ->
            val mainUrl = mJsonMap?.get(messenger)?.get("url") ?: return@forEach
            activeMessengerList.add(Messenger(messenger, mainUrl))
        }

        // The add callback hands over the JSON map so the new session can be resolved by name; the
        // remove callback needs only the name.
        val landingScreenViewModel = HomeViewModel(
            messengerList,
            activeMessengerList,
            { addActiveMessenger(this, it.name, mJsonMap!!) },
            { removeMessenger(this, it.name) }
        )
        mViewModel = landingScreenViewModel
        // getTopWebsites runs off the main thread; its result is written to the Compose state back
        // on the UI thread, and on failure the trace is printed and topWebsites keeps its previous
        // value.
        Thread {
            try {
                val result = getTopWebsites(this)
                runOnUiThread {
                    try {
                        landingScreenViewModel.topWebsites.value = result
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()

        // Recording fullScreenOn lets the Home screen's leaveFullscreen callback know there is
        // something to undo.
        checkFullscreenOn(this) { active ->
            if (active) {
                landingScreenViewModel.fullScreenOn.value = true
                setFullscreen(this)
            }
        }

        // Decided once per creation; when every open session was dropped for lacking a url, the
        // intro is shown as well.
        val showIntro = activeMessengerList.isEmpty()
        val userManager = UserManager.getInstance(this)
        setContent {
            val scope = rememberCoroutineScope()
            // A non-null value is what makes the ad countdown dialog appear below; it is held in
            // remembered state so it survives recomposition.
            val pendingMessenger = remember { mutableStateOf<Messenger?>(null) }
            val context = this@HomeActivity
            // Example: not ad-free and canShowAd true, so the messenger is parked in
            // pendingMessenger and opens only after the interstitial closes; if either check fails
            // it opens at once.
            val onOpenMessenger = { messenger: Messenger ->
                if (!userManager.adFree.value && InterstitialAdLoader.getInstance().canShowAd(this)) {
                    pendingMessenger.value = messenger
                } else {
                    openMessenger(context, messenger.name)
                }
            }

            // Instead of finishing the activity, Back launches the device home screen through
            // ACTION_MAIN with CATEGORY_HOME, after calling
            // FloatingManager.startStandoutIfEnabled.
            BackHandler(enabled = true) {
                val intent = Intent()
                intent.action = Intent.ACTION_MAIN
                intent.addCategory(Intent.CATEGORY_HOME)
                FloatingManager.startStandoutIfEnabled(this)
                startActivity(intent)
            }

            BrarevexTheme {
                // A surface container using the 'background' color from the theme
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    val navController = rememberNavController()
                    // The start destination is fixed when the graph is first built; leaving the
                    // intro later is done by navigation, not by this flag.
                    NavHost(navController, startDestination = if (showIntro) "/intro" else "/") {
                        composable("/") {
                            // URLs are passed through Uri.encode before going into the route query
                            // so characters such as ? or & cannot break argument parsing. Password
                            // handling branches on Feature.passwordProtection: with it a new
                            // password is created, without it the input screen opens with remove =
                            // true.
                            Home(
                                viewModel = landingScreenViewModel,
                                openMessengers = { navController.navigate("/messengers") },
                                openMessenger = onOpenMessenger,
                                openSettings = { openSettings(context, mJsonMap!!) },
                                openSearch = { navController.navigate("/search") },
                                openUrl = { url ->
                                    navController.navigate("/browser?url=${Uri.encode(url)}")
                                },
                                onChangePassword = {
                                    if (hasFeature(context, Feature.passwordProtection))
                                        openCreatePasswordActivity(context)
                                    else
                                        openInputPasswordActivity(context, remove = true)
                                },
                                onLock = {
                                    openInputPasswordActivity(context, remove = true)
                                },
                                leaveFullscreen = {
                                    if (landingScreenViewModel.fullScreenOn.value) {
                                        // Guarded by fullScreenOn so repeated calls do nothing,
                                        // and the flag is cleared straight after.
                                        leaveFullscreen(this@HomeActivity)
                                        landingScreenViewModel.fullScreenOn.value = false
                                    }
                                }
                            )
                        }
                        composable("/messengers") {
                            // Shares the same view model, so selections made here are visible on
                            // Home after popping back.
                            SelectMessengersScreen(landingScreenViewModel) { navController.popBackStack() }
                        }
                        composable("/intro") {
                            IntroScreen(landingScreenViewModel) {
                                // Removing /intro inclusively means Back from Home does not return
                                // to the intro.
                                navController.navigate("/") {
                                    popUpTo("/intro") { inclusive = true }
                                }
                            }
                        }
                        // Opening search without a query yields an empty string through the
                        // default.
                        composable(
                            "/search?query={query}",
                            arguments = listOf(navArgument("query") { defaultValue = "" })
                        ) { backStackEntry ->
                            val query = backStackEntry.arguments?.getString("query") ?: ""
                            // popUpTo("/search") inclusive drops the search entry, so Back from
                            // the browser returns to whatever was below search.
                            Search(query, { navController.popBackStack() }) { url ->
                                navController.navigate("/browser?url=${Uri.encode(url)}") {
                                    popUpTo("/search") {
                                        inclusive = true
                                    }
                                }
                            }
                        }
                        // A missing url argument falls back to about:blank.
                        composable(
                            "/browser?url={url}",
                            arguments = listOf(navArgument("url") { defaultValue = "about:blank" })
                        ) { backStackEntry ->
                            val browserViewModel = viewModel<BrowserViewModel>()
                            val url = backStackEntry.arguments?.getString("url") ?: "about:blank"
                            Browser(
                                goBack = { navController.popBackStack() },
                                initialUrl = url,
                                browserViewModel
                            )
                        }
                    }
                }

                // Reading into a local val lets the dismiss callback keep the messenger after
                // pendingMessenger is cleared.
                val messenger = pendingMessenger.value
                if (messenger != null) {
                    // Clearing pendingMessenger first closes the dialog; the messenger itself is
                    // opened only from onAdClosed, after the interstitial ends.
                    AdCountDownDialog(onDismiss = {
                        pendingMessenger.value = null
                        InterstitialAdLoader.getInstance()
                            .showAd(this@HomeActivity, object :
                                InterstitialAdLoader.OnAdListener {
                                override fun onAdClosed() {
                                    openMessenger(this@HomeActivity, messenger.name)
                                }
                            })
                    })
                }
            }
        }
    }

    /**
     * checkConsent runs on every onResume and can reach initializeMobileAdsSdk twice per run, so
     * getAndSet lets only the very first call through for this activity instance.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)

    private fun initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            Log.d(TAG, "initializeMobileAdsSdk: already called")
            return
        }
        Log.d(TAG, "initializing MobileAdsSdk")

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this) { initializationStatus ->
            Log.d(TAG, "initializeMobileAdsSdk: " + initializationStatus.adapterStatusMap)
            // Ad-free users get neither the canLoadAd flag nor a preloaded interstitial.
            if (!UserManager.getInstance(this).adFree.value) {
                mViewModel?.canLoadAd?.value = true
                InterstitialAdLoader.getInstance().loadAd(this)
            }
        }
    }

    /**
     * Requests a consent info update, shows the consent form if one is required, and starts the
     * ads SDK whenever canRequestAds allows it, both immediately and after the update finishes.
     */
    private fun checkConsent() {
        Log.d(TAG, "checkConsent: ")

        // Set tag for under age of consent. false means users are not under age
        // of consent.
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false).build()

        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        Log.d(TAG, "checkConsent: required: " + consentInformation.isConsentFormAvailable)
        // On success the form step runs, and the SDK check below the error log still happens even
        // if showing the form failed; a failed update is only logged.
        consentInformation.requestConsentInfoUpdate(this, params, {

            // The consent information state was updated.
            // You are now ready to check if a form is available.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                this
            ) { loadAndShowError ->
                if (loadAndShowError != null) {
                    // Consent gathering failed.
                    Log.w(
                        TAG, String.format(
                            "loadAndShowError: %s: %s",
                            loadAndShowError.errorCode, loadAndShowError.message
                        )
                    )
                }

                // Reaching here again after the immediate path at the end is harmless thanks to
                // the atomic flag.
                if (consentInformation.canRequestAds()) {
                    initializeMobileAdsSdk()
                }
            }
        }, { requestConsentError ->
            // Consent gathering failed.
            Log.w(
                TAG, String.format(
                    "requestConsentError: %s: %s",
                    requestConsentError.errorCode, requestConsentError.message
                )
            )
        })

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            // Uses consent stored from an earlier session so ads can start without waiting for the
            // update request.
            initializeMobileAdsSdk()
        }
    }

    override fun onResume() {
        super.onResume()
        // No floating window while Home is in front, as in MainActivity; a locked app asks first.
        FloatingManager.resumeFloating()
        // A locked app opens the password input screen with false on every resume.
        if (isLocked(this)) openInputPasswordActivity(this, false)
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(receiver, IntentFilter(ACTION_SET_MESSAGES))

        // Any exception thrown by the consent flow is reported to Crashlytics and swallowed so
        // onResume completes.
        try {
            // consent flow
            checkConsent()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun onPause() {
        super.onPause()
        // Mirrors the registration in onResume; without it the receiver would stay registered
        // while paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    companion object {
        private const val TAG = "HomeActivity"
        private const val ACTION_SET_MESSAGES = "ACTION_SET_MESSAGES"

        /**
         * Delivered only to a HomeActivity that is currently resumed. The list must be
         * Serializable at runtime, otherwise the cast throws ClassCastException before anything is
         * sent.
         */
        fun setMessages(context: Context, messengerName: String, messages: List<Message>) {
            val intent = Intent(ACTION_SET_MESSAGES)
            intent.putExtra("messengerName", messengerName)
            intent.putExtra("messages", messages as Serializable)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
