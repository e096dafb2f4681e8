/*
 * Robolectric tests of MainActivity's messenger tabs, driven through the process-wide singletons
 * the app itself uses: MessengerManager for titles, mutes and highlights, WebviewManager for web
 * views and their clients, and HighlightListener for Home. Each test saves tab titles and mutes to
 * preferences, builds MainActivity, and then acts as a page would, through the shadows of the web
 * views: the bridge, the download listener, the chrome client or the web view client. Nothing else
 * resets these singletons, so reset and close clear them. Idling the main looper runs the posted
 * UI work before each assertion.
 */
package com.brarevex

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.util.Base64
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.brarevex.activities.MainActivity
import com.brarevex.activities.home.HomeActivity
import com.brarevex.activities.home.openMessenger
import com.brarevex.activities.home.removeMessenger
import com.brarevex.fragments.MessengerFragment
import com.brarevex.listener.HighlightListener
import com.brarevex.manager.MessengerManager
import com.brarevex.manager.SharingManager
import com.brarevex.manager.WebviewManager
import com.brarevex.utilitys.BaseUtility
import com.brarevex.utilitys.JsonUtility
import com.brarevex.webview.client.webview.WhatsappWebviewClient
import com.brarevex.webview.javabridge.BaseJavabridge
import com.google.android.material.tabs.TabLayout
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class MessengerTabsTest {
    /**
     * An empty Compose rule starts no activity. It only lets a test wait for, and query, the
     * Compose screen of a HomeActivity launched separately.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val manager = MessengerManager.getInstance()
    /**
     * Set by launch and torn down by close. A test that destroys the activity itself sets this to
     * null, so that close does not drive it again.
     */
    private var main: ActivityController<MainActivity>? = null
    /**
     * Set only by tests that open Home; close closes it.
     */
    private var home: ActivityScenario<HomeActivity>? = null

    /** The tabs live in process-wide singletons: each test starts and ends without any. */
    private fun clearTabs() {
        // Walks a copy of the titles, so each removal never runs over the live list.
        manager.pageTitles.toList().forEach { manager.removeFragmentByTitle(it) }
        // Clearing these as well means a later test finds no web view or client left under the
        // same name.
        WebviewManager.getInstance().webviews.clear()
        WebviewManager.getInstance().webviewClients.clear()
    }

    @Before
    fun reset() {
        clearTabs()
        HighlightListener.getInstance().setHighlighted(ArrayList())
        // a new process: Home not opened yet, no download or picker pending
        for (flag in listOf("homeOpened", "downloadingFile")) {
            // Both are static fields of MainActivity reached by reflection; setBoolean with a null
            // target works only on static fields. The names must match the fields, or
            // getDeclaredField throws NoSuchFieldException.
            MainActivity::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(null, false)
        }
        SharingManager.getInstance().setShowFileChooser(false)
        // Granted up front so that reports can post notifications, which notifications() then
        // reads from the shadow NotificationManager.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun close() {
        home?.close()
        // Walks the lifecycle down so the activity is destroyed before the singletons are cleared.
        main?.pause()?.stop()?.destroy()
        clearTabs()
    }

    /**
     * Runs every task already due on the paused main looper. Tasks delayed into the future stay
     * queued, which is why some tests advance the clock with idleFor instead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Launches MainActivity with these messengers saved as tabs. */
    private fun launch(vararg titles: String, mutes: String? = null, intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        // Titles become a JSON array of quoted strings: titles A and B give ["A","B"]. Without
        // mutes every tab gets false, giving [false,false]. commit writes synchronously, so
        // MainActivity reads the values when it is created.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
            .putString(MainActivity.CURRENT_PAGE_TITLES, titles.joinToString(",", "[", "]") { "\"$it\"" })
            .putString(MainActivity.CURRENT_PAGE_MUTES, mutes ?: titles.joinToString(",", "[", "]") { "false" })
            .commit()
        // setup runs create, start, post-create, resume and visible; idle then lets the work they
        // posted finish.
        main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return main!!.get()
    }

    private fun tabs(activity: MainActivity) = activity.requireViewById<TabLayout>(R.id.tabLayoutMessenger)

    /**
     * The resource id the tab's custom view used to create its icon background, taken from the
     * drawable's shadow.
     */
    private fun iconOf(activity: MainActivity, position: Int) =
        shadowOf(tabs(activity).getTabAt(position)!!.customView!!.requireViewById<ImageView>(R.id.icon).background).createdFromResId

    /**
     * Finds the fragment at the title's index, which relies on pages and pageTitles staying in
     * step.
     */
    private fun fragment(name: String) = manager.pages[manager.pageTitles.indexOf(name)] as MessengerFragment

    private fun webView(name: String): WebView = WebviewManager.getInstance().getWebview(name)

    /**
     * The object the web view exposes to scripts under the name NativeInterface, as the app
     * registered it.
     */
    private fun bridge(name: String) = shadowOf(webView(name)).getJavascriptInterface("NativeInterface") as BaseJavabridge

    /** What the essential script reports from a page titled "(count) name". */
    private fun report(name: String, count: Int) {
        // Builds the JSON the essential script sends: logged in, the unread count, and one message
        // whose title is "(count) name" and whose status is the count as text. A count of 2 gives
        // the title "(2) name" and the status "2".
        bridge(name).reportMessages(
            """{"loggedIn":true,"count":$count,"messages":[{"title":"($count) $name","status":"$count","url":"https://x.example/"}]}"""
        )
        // reportMessages only posts to the UI thread, so nothing changes until the looper runs.
        idle()
    }

    private fun downloads() =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles().orEmpty().toList()

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Minimal chooser parameters: open mode, the given accept types, no capture.
     */
    private fun chooserParams(vararg types: String) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf(*types)
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent()
    }

    @Test
    fun startRestoresSavedTabsAndOpensHome() {
        val activity = launch("Telegram", "WhatsApp", mutes = "[false,true]")
        assertEquals(listOf("Telegram", "WhatsApp"), manager.pageTitles)
        assertEquals(listOf(false, true), manager.pageMutes)
        assertEquals(2, tabs(activity).tabCount)
        // Home is started as a new activity, so it is read from the application's queue of started
        // intents.
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun messengerTabBuildsItsWebViewFromTheList() {
        launch("WhatsApp")
        // The bundled messenger list entry for the title; its url and user agent field names come
        // from string resources.
        val entry = JsonUtility(app).messenger["WhatsApp"]!!
        val webView = webView("WhatsApp")
        // The fragment holds the very web view that WebviewManager keeps for the name.
        assertSame(webView, fragment("WhatsApp").webview)
        assertEquals(entry[app.getString(R.string.MULTIMESSENGER_field_url)], shadowOf(webView).lastLoadedUrl)
        assertEquals(entry[app.getString(R.string.MULTIMESSENGER_field_useragent)], webView.settings.userAgentString)
        assertTrue(shadowOf(webView).webViewClient is WhatsappWebviewClient)
    }

    @Test
    fun pageReportHighlightsTabNotifiesAndReachesHome() {
        val activity = launch("Telegram", "WhatsApp")
        // Home is launched from the intent MainActivity queued, so the compose rule can see its
        // screen.
        home = ActivityScenario.launch(shadowOf(app).nextStartedActivity)
        rule.waitForIdle()

        // A count of 2 on the second tab (index 1) highlights its tab and icon, sets the global
        // highlight flag and the login state, posts one notification on the message channel, and
        // shows the title on Home.
        report("WhatsApp", 2)
        assertTrue(manager.getPageHighlight(1))
        assertEquals(R.drawable.multimessenger_ic_tab_whatsapp_highlighted, iconOf(activity, 1))
        assertTrue(HighlightListener.getInstance().isHighlighted)
        assertTrue(fragment("WhatsApp").isLoggedIn)
        val notification = notifications().single()
        assertEquals(app.getString(R.string.MULTIMESSENGER_notificationchannel_message_id), notification.channelId)
        rule.onNodeWithText("(2) WhatsApp").assertExists()

        // the same unread count again is nothing new
        report("WhatsApp", 2)
        assertEquals(1, notifications().size)
    }

    @Test
    fun notificationTapSelectsItsTab() {
        val activity = launch("Telegram", "WhatsApp")
        report("WhatsApp", 1)
        // savedIntent is the intent wrapped in the notification's PendingIntent, delivered here as
        // a tap would.
        val tap = shadowOf(notifications().single().contentIntent).savedIntent

        // MainActivity is already running, so the tap arrives through onNewIntent: pause and stop,
        // deliver the intent, then restart and resume.
        main!!.pause().stop()
        main!!.newIntent(tap).restart().resume()
        idle()
        assertEquals(1, tabs(activity).selectedTabPosition)
        assertEquals(1, activity.requireViewById<ViewPager2>(R.id.pager).currentItem)
        // Opening the tab from its notification also cancels the notification and clears the tab's
        // highlight.
        assertTrue(notifications().isEmpty())
        assertFalse(manager.getPageHighlight(1))
    }

    @Test
    fun otherTabsKeepTheirIconsAfterOpeningAMessengerFromHome() {
        val activity = launch("Telegram", "WhatsApp", "Skype")
        // Drops the Home intent that launch queued, so the next started activity is the one
        // openMessenger asks for.
        shadowOf(app).clearNextStartedActivities()
        openMessenger(app, "WhatsApp")
        main!!.pause().stop()
        main!!.newIntent(shadowOf(app).nextStartedActivity).restart().resume()
        idle()
        // The second tab is selected while the first and third keep their plain icons.
        assertEquals(1, tabs(activity).selectedTabPosition)
        assertEquals(R.drawable.multimessenger_ic_tab_telegram, iconOf(activity, 0))
        assertEquals(R.drawable.multimessenger_ic_tab_skype, iconOf(activity, 2))
    }

    @Test
    fun muteAllTogglesEveryPageAndMutedPagesStaySilent() {
        // The mutes start mixed at [false,true] and one click gives [true,true]. Mute-all
        // therefore sets every page rather than flipping each one; a second click gives
        // [false,false].
        val activity = launch("Telegram", "WhatsApp", mutes = "[false,true]")
        val mute = activity.requireViewById<ImageView>(R.id.imgMute)

        mute.performClick()
        idle()
        assertEquals(listOf(true, true), manager.pageMutes)
        assertEquals(R.drawable.multimessenger_ic_tab_telegram_mute, iconOf(activity, 0))
        // A report on a muted page still highlights its tab, with the highlighted-mute icon, but
        // posts no notification.
        report("WhatsApp", 3)
        assertEquals(R.drawable.multimessenger_ic_tab_whatsapp_highlighted_mute, iconOf(activity, 1))
        assertTrue(notifications().isEmpty())

        mute.performClick()
        idle()
        assertEquals(listOf(false, false), manager.pageMutes)
        assertEquals(R.drawable.multimessenger_ic_tab_telegram, iconOf(activity, 0))
    }

    @Test
    fun downloadedDataUrlIsWrittenAndAnnounced() {
        launch("WhatsApp")
        // the page's script gets the link as given, percent escapes and all
        val link = "https://web.whatsapp.com/files/a%27b%0A.pdf"
        // The arguments are url, user agent, content disposition, MIME type and length. The
        // listener answers by evaluating a script in the page.
        shadowOf(webView("WhatsApp")).downloadListener.onDownloadStart(link, "", "", "application/pdf", 5)
        // This only checks that the evaluated script embeds the link; the data URL the page sends
        // back is simulated next.
        assertTrue(shadowOf(webView("WhatsApp")).lastEvaluatedJavascript.contains("var link ='$link';"))
        // What the page's script sends back: the file's bytes in base64 inside a data URL.
        val data = Base64.encodeToString("hello".toByteArray(), Base64.NO_WRAP)
        bridge("WhatsApp").saveDownload("data:application/pdf;base64,$data", "https://web.whatsapp.com/files/report.pdf")
        idle()

        // The saved name starts with the link's last path segment; only the prefix is checked, not
        // the full name.
        val saved = downloads().single { it.name.startsWith("report") }
        assertEquals("hello", saved.readText())
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(app.getString(R.string.MULTIMESSENGER_main_file_saved), dialog.title)
        assertTrue(dialog.message.contains(saved.name))
    }

    @Test
    fun imageDownloadAsksPermissionAndExplainsADenial() {
        val activity = launch("WhatsApp")
        // An image type leads to a request for READ_MEDIA_IMAGES before anything is written.
        bridge("WhatsApp").saveDownload("data:image/png;base64,aGVsbG8=", "https://web.whatsapp.com/p.png")
        idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions)

        // Answering the request as denied brings up the permission-denied dialog and writes no
        // file.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.MULTIMESSENGER_main_permission_denied_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertTrue(downloads().none { it.name.startsWith("p") })
    }

    @Test
    fun pickedFileReachesTheChooserCallback() {
        val activity = launch("WhatsApp")
        var picked: Array<Uri>? = null
        // The lambda acts as the page's ValueCallback and records what it receives.
        shadowOf(webView("WhatsApp")).webChromeClient.onShowFileChooser(webView("WhatsApp"), { picked = it }, chooserParams("application/pdf"))
        // The chooser opens the document picker through startActivityForResult.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)

        val uri = Uri.parse("content://documents/1")
        // An OK result carrying a data URI reaches the callback as a one-element array.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertArrayEquals(arrayOf(uri), picked)
    }

    @Test
    fun cancelledDocumentPickAnswersThePageWithNull() {
        val activity = launch("WhatsApp")
        var answered = false
        // This starts as an empty array, not null, so the later assertNull proves the callback was
        // really given null.
        var picked: Array<Uri>? = arrayOf()
        shadowOf(webView("WhatsApp")).webChromeClient.onShowFileChooser(webView("WhatsApp"), { answered = true; picked = it }, chooserParams("application/pdf"))
        // A cancel comes with no data intent at all.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(answered)
        assertNull(picked)
    }

    @Test
    fun withTheOnlineSwitchWhatsAppInjectsTheScriptFromTheServer() {
        val served = "window.SERVED = true;"
        // Holds back the server's answer until the page has finished loading with the bundled
        // script, so the download can only arrive after that.
        val pageLoaded = CountDownLatch(1)
        // the server setting's address: http://127.0.0.1:8080/
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0)
        // Serves the normal script at the path the app fetches. The handler waits up to 10 seconds
        // for the latch before it answers.
        server.createContext("/js/default_normal.js") { exchange ->
            pageLoaded.await(10, TimeUnit.SECONDS)
            exchange.sendResponseHeaders(200, served.length.toLong())
            exchange.responseBody.use { it.write(served.toByteArray()) }
        }
        server.start()
        try {
            // Sets the JS_ONLINE_DOWNLOAD switch in these preferences before launch, so the tab
            // fetches its script from the server.
            app.getSharedPreferences("firebase_remote_config", Context.MODE_PRIVATE).edit()
                .putString("JS_ONLINE_DOWNLOAD", "true").commit()
            launch("WhatsApp")
            val web = webView("WhatsApp")
            // the page finishes loading with the bundled script before the download arrives
            shadowOf(web).webViewClient.onPageFinished(web, "https://web.whatsapp.com/")
            pageLoaded.countDown()
            // The answer comes from the server's thread and its result is posted to the main
            // looper. The loop therefore runs main-looper tasks one at a time and sleeps while the
            // looper is idle, until the client is a WhatsappWebviewClient or 10 seconds pass.
            val looper = shadowOf(Looper.getMainLooper())
            val deadline = System.currentTimeMillis() + 10_000
            while (shadowOf(web).webViewClient !is WhatsappWebviewClient && System.currentTimeMillis() < deadline) {
                if (looper.isIdle) Thread.sleep(20) else looper.runOneTask()
            }
            assertTrue(WebviewManager.getInstance().webviewClients["WhatsApp"] is WhatsappWebviewClient)
            // The last script evaluated ends with the served text, so the served script was
            // injected after the page had loaded.
            assertTrue(shadowOf(web).lastEvaluatedJavascript.endsWith(served))
            // the essential script keeps being injected
            idle()
            // An empty evaluation makes lastEvaluatedJavascript stop holding the served script.
            // Three seconds of looper time later, the essential script from assets is the last one
            // evaluated.
            web.evaluateJavascript("", null)
            looper.idleFor(Duration.ofSeconds(3))
            assertEquals(BaseUtility.loadFileFromAsset(app, "js/default_essential.js"), shadowOf(web).lastEvaluatedJavascript)
        } finally {
            // Stopping in finally frees port 8080 for the other test that serves on it.
            server.stop(0)
        }
    }

    @Test
    fun pageCameraRequestAsksForCameraAndMicrophoneAndIsGranted() {
        val activity = launch("WhatsApp")
        var granted: Array<String>? = null
        val request = object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse("https://web.whatsapp.com/")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>) { granted = resources }
            override fun deny() {}
        }
        // A page asking for video and audio capture makes the activity request CAMERA and
        // RECORD_AUDIO. The page is then granted exactly the resources it asked for.
        shadowOf(webView("WhatsApp")).webChromeClient.onPermissionRequest(request)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertArrayEquals(request.resources, granted)
    }

    @Test
    fun sharedImageSelectsWhatsAppTabAndGoesToItsChooser() {
        val uri = Uri.parse("content://media/external/images/1")
        // An ACTION_SEND of a PNG, with the image URI as EXTRA_STREAM, as another app's share
        // would send it.
        val share = Intent(app, MainActivity::class.java).setAction(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
        val activity = launch("Telegram", "WhatsApp", intent = share)
        // The shared image selects the second tab and shows the share alert.
        assertEquals(1, tabs(activity).selectedTabPosition)
        assertEquals(app.getString(R.string.MULTIMESSENGER_share_alert_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        var picked: Array<Uri>? = null
        // The chooser is answered with the shared URI directly, and no picker activity is started.
        shadowOf(webView("WhatsApp")).webChromeClient.onShowFileChooser(webView("WhatsApp"), { picked = it }, chooserParams("image/*"))
        assertArrayEquals(arrayOf(uri), picked)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun linksOutsideTheDedicatedUrlsLeaveTheWebView() {
        launch("WhatsApp")
        shadowOf(app).clearNextStartedActivities()
        val client = shadowOf(webView("WhatsApp")).webViewClient
        // false keeps a dedicated URL inside the web view. true means the client handled the link
        // itself by starting an outside activity with the URL as its data.
        assertFalse(client.shouldOverrideUrlLoading(webView("WhatsApp"), "https://web.whatsapp.com/chat"))
        assertTrue(client.shouldOverrideUrlLoading(webView("WhatsApp"), "https://example.com/"))
        assertEquals(Uri.parse("https://example.com/"), shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun offlineTabShowsNoInternetPageUntilConnectivityReturns() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // There is no active network at launch, so each tab loads the no-internet page, whose URL
        // is a string resource.
        connectivity.setActiveNetworkInfo(null)
        launch("Telegram", "WhatsApp", "Skype")
        assertEquals(app.getString(R.string.MULTIMESSENGER_file_no_internet), shadowOf(webView("WhatsApp")).lastLoadedUrl)
        // a tab removed while offline stops waiting for the network
        removeMessenger(app, "Skype")
        // Pausing and resuming lets MainActivity apply the removal made from Home.
        main!!.pause().resume()
        idle()

        // A connected Wi-Fi network, then the connectivity broadcast the app listens for.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        idle()
        // The tab reloads its real URL and gets a client again. Its index is still 1, because
        // removing the third tab leaves the second in place, and a report highlights it.
        assertEquals(JsonUtility(app).messenger["WhatsApp"]!!["url"], shadowOf(webView("WhatsApp")).lastLoadedUrl)
        assertTrue(WebviewManager.getInstance().webviewClients["WhatsApp"] != null)
        report("WhatsApp", 1)
        assertTrue(manager.getPageHighlight(1))
    }

    @Test
    fun removingAPageKeepsTheOtherPagesWithTheirFragments() {
        val activity = launch("Telegram", "WhatsApp", "Skype")
        val removed = fragment("Telegram")
        val kept = fragment("WhatsApp")
        // The first tab is removed: its fragment is detached, while the next one keeps its
        // fragment instance and moves to position 0.
        removeMessenger(app, "Telegram")
        main!!.pause().resume()
        idle()
        assertFalse(removed.isAdded)
        assertTrue(kept.isAdded)
        assertEquals(2, tabs(activity).tabCount)
        assertEquals("WhatsApp", tabs(activity).getTabAt(0)!!.customView!!.requireViewById<TextView>(R.id.title_tab).text)
    }

    @Test
    fun aNewDayReinjectsTheScriptsOnce() {
        launch("WhatsApp")
        val prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE)
        // A saved day of 0 never matches a calendar day, which runs from 1 to 31, so the next
        // check sees a new day.
        prefs.edit().putInt("saved_day", 0).commit()
        // An hour of looper time lets the check run. It reinjects the scripts, which is why the
        // last script calls reportMessages, and saves today's day of the month.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        assertTrue(shadowOf(webView("WhatsApp")).lastEvaluatedJavascript.contains("NativeInterface.reportMessages"))
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), prefs.getInt("saved_day", 0))

        // a closed MainActivity checks no more
        main!!.pause().stop().destroy()
        // Set to null so that close does not drive a destroyed activity.
        main = null
        prefs.edit().putInt("saved_day", 0).commit()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        // Still 0, because no check ran to overwrite it.
        assertEquals(0, prefs.getInt("saved_day", -1))
    }
}
