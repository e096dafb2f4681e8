/*
 * Drives the home screen under Robolectric and the Compose test rule, covering the intro, the
 * messenger list, incoming messages, search history, the in-app browser and the ad countdown.
 * Before each test, reset empties the tab titles in MessengerManager and the search history. Most
 * tests then call launch, which stores the interstitial switch, adds the requested messengers as
 * tabs and starts HomeActivity. Assertions read three sources: the Compose semantics tree, the
 * singletons and saved preferences, and the Robolectric shadows that record started intents and
 * WebView loads. The scenario is closed after each test so the next launch starts fresh.
 */
package com.brarevex.activities.home

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.brarevex.R
import com.brarevex.activities.MainActivity
import com.brarevex.activities.home.components.MyWebView
import com.brarevex.activities.home.screens.preprocessUrlToOpen
import com.brarevex.manager.MessengerManager
import com.brarevex.models.Message
import com.brarevex.utilitys.BaseUtility
import com.brarevex.utilitys.JsonUtility
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * The rule starts nothing itself; it finds whatever Compose content HomeActivity sets, so node
     * lookups only work after launch.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Tests compare this with what the search screen recorded, and reset empties it before each
     * test.
     */
    private val history = SearchHistoryRepository.getInstance(context)
    /**
     * Stays null in tests that never launch, and close then skips it.
     */
    private var scenario: ActivityScenario<HomeActivity>? = null

    @Before
    fun reset() {
        // The titles are copied first so that removing fragments by title does not change the list
        // being walked.
        MessengerManager.getInstance().pageTitles.toList()
            .forEach { MessengerManager.getInstance().removeFragmentByTitle(it) }
        history.searchHistory.value.forEach { history.remove(it) }
    }

    @After
    fun close() {
        scenario?.close()
    }

    /** Starts Home as MainActivity does, with these messengers already in the tabs. */
    private fun launch(vararg active: String, ads: Boolean = false) {
        // The value is stored as text and committed synchronously, so HomeActivity sees it on
        // start; with ads false, tapping a messenger opens it at once.
        context.getSharedPreferences("firebase_remote_config", Context.MODE_PRIVATE).edit()
            .putString("INTERSTITIALS_ON", ads.toString()).commit()
        // Each name is looked up in the JSON messenger map and added as an active tab before
        // launch, so the intro is skipped; with no names the intro shows.
        val map = JsonUtility(context).messenger
        active.forEach { addActiveMessenger(context, it, map) }
        // waitForIdle lets the first composition settle before any node is looked up.
        scenario = ActivityScenario.launch(Intent(context, HomeActivity::class.java))
        rule.waitForIdle()
    }

    private fun text(id: Int) = context.getString(id)

    /**
     * Returns the JSON array of tab titles, or an empty string when none is saved, so contains
     * checks then fail.
     */
    private fun savedTitles() =
        getSharedPreferences(context).getString("CURRENT_PAGE_TITLES", "") ?: ""

    /**
     * Takes the next intent the application recorded as started, or null; each call consumes one
     * intent.
     */
    private fun nextStarted(): Intent? = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity

    private fun chooseInList(name: String) {
        // A lazy list may not have composed the row yet, so the single scrollable node is scrolled
        // until the text exists; this fails if there is not exactly one scrollable node.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(name))
        rule.onNodeWithText(name).performClick()
        rule.waitForIdle()
    }

    /**
     * Top edge in root coordinates, ignoring clipping, so a smaller value means a row higher on
     * screen.
     */
    private fun top(name: String) = rule.onNodeWithText(name).getUnclippedBoundsInRoot().top

    /**
     * Walks the activity's view tree depth first and keeps the last MyWebView met; the !! throws
     * if none exists, so call it only while the browser is shown.
     */
    private fun webView(): MyWebView {
        var found: MyWebView? = null
        scenario!!.onActivity { activity ->
            fun find(v: View) {
                if (v is MyWebView) found = v
                if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))
            }
            find(activity.window.decorView)
        }
        return found!!
    }

    @Test
    fun introChoosesMessengerThenBatteryStepThenHome() {
        // With no active messengers the intro shows, and Next stays hidden until a messenger is
        // chosen.
        launch()
        rule.onNodeWithText(text(R.string.select_messengers)).assertExists()
        rule.onNodeWithText(text(R.string.next)).assertDoesNotExist()

        chooseInList("WhatsApp")
        assertEquals(listOf("WhatsApp"), MessengerManager.getInstance().pageTitles)
        rule.onNodeWithText(text(R.string.next)).performClick()

        // Without a battery exemption the battery step appears, and granting starts the system
        // request intent before Start leads home.
        rule.onNodeWithText(text(R.string.grant_permission)).performClick()
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextStarted()!!.action)
        rule.onNodeWithText(text(R.string.start)).performClick()
        rule.onNodeWithText("New Messages").assertExists()
    }

    @Test
    fun introGoesStraightHomeWhenBatteryIsExempt() {
        // The app is marked as exempt, so after a messenger is chosen the intro goes straight to
        // Start.
        shadowOf(context.getSystemService(PowerManager::class.java))
            .setIgnoringBatteryOptimizations(context.packageName, true)
        launch()
        chooseInList("Telegram")
        rule.onNodeWithText(text(R.string.start)).performClick()
        rule.onNodeWithText("New Messages").assertExists()
        assertTrue(BaseUtility.isIgnoringBatteryOptimizations(context))
    }

    @Test
    fun chosenMessengerReachesTabsAndIsSavedAndRemoved() {
        launch("WhatsApp")
        // The full list adds a second messenger after the existing tab and saves the titles at
        // once.
        rule.onNodeWithContentDescription("View All Messages").performClick()
        chooseInList("Telegram")
        assertEquals(listOf("WhatsApp", "Telegram"), MessengerManager.getInstance().pageTitles)
        assertTrue(savedTitles().contains("Telegram"))

        // moving up: the second row becomes the first, the first stays first
        rule.onNode(hasScrollToNodeAction()).performScrollToIndex(0)
        rule.onNodeWithText("Telegram").performClick()
        rule.onNodeWithText("Telegram").performClick()
        assertTrue(top("Telegram") < top("WhatsApp"))
        assertEquals(listOf("Telegram", "WhatsApp"), MessengerManager.getInstance().pageTitles)
        // The saved value is the JSON array of titles in tab order, rewritten as soon as the order
        // changes.
        assertEquals("[\"Telegram\",\"WhatsApp\"]", savedTitles())

        // Deletes the row that is now first, the messenger chosen in the list; it leaves both the
        // tabs and the saved array.
        rule.onAllNodes(hasContentDescription("Delete"))[0].performClick()
        rule.waitForIdle()
        assertEquals(listOf("WhatsApp"), MessengerManager.getInstance().pageTitles)
        assertFalse(savedTitles().contains("Telegram"))
    }

    @Test
    fun tappingMessengerOpensItsTab() {
        launch("WhatsApp")
        // Without ads, a tap starts MainActivity with the open action and the messenger name as an
        // extra.
        rule.onNodeWithText("WhatsApp").performClick()
        val intent = nextStarted()!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(MainActivity.ACTION_OPEN_MESSENGER, intent.action)
        assertEquals("WhatsApp", intent.getStringExtra(MainActivity.EXTRA_MESSENGER_NAME))
    }

    @Test
    fun withAdsTheMessengerOpensOnlyAfterCountdownAndAd() {
        launch("WhatsApp", ads = true)
        // With the Compose clock stopped, the countdown moves only when the test advances it: at
        // 1500 ms the countdown text shows, and at 3500 ms it has ended, yet nothing starts until
        // the ad is closed.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("WhatsApp").performClick()
        rule.mainClock.advanceTimeBy(1500)
        rule.onNodeWithText("The ad starts in", substring = true).assertExists()
        assertNull(nextStarted())

        rule.mainClock.advanceTimeBy(2000)
        assertNull(nextStarted())
        // The ad is the latest dialog; dismissing it and idling the main looper runs the callback
        // that starts MainActivity.
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("WhatsApp", nextStarted()!!.getStringExtra(MainActivity.EXTRA_MESSENGER_NAME))

        // the next ad is loaded, but one ad in a few minutes is enough: this tap opens at once
        shadowOf(Looper.getMainLooper()).idle()
        // The clock is not advanced here, so an immediate start shows the countdown was skipped.
        rule.onNodeWithText("WhatsApp").performClick()
        assertEquals("WhatsApp", nextStarted()!!.getStringExtra(MainActivity.EXTRA_MESSENGER_NAME))
    }

    @Test
    fun sentMessagesAppearUnderNewMessages() {
        launch("WhatsApp")
        // setMessages runs inside onActivity, on the activity's thread; the message text and its
        // count line then appear under New Messages.
        scenario!!.onActivity {
            HomeActivity.setMessages(it, "WhatsApp", listOf(Message("Anna: hello", "2 unread", "https://a.example/1")))
        }
        rule.onNodeWithText("Anna: hello").assertExists()
        rule.onNodeWithText("2 unread").assertExists()
    }

    @Test
    fun searchFilterListsMatchingMessengersAndMessages() {
        launch("WhatsApp", "Telegram")
        scenario!!.onActivity {
            HomeActivity.setMessages(it, "WhatsApp", listOf(Message("Anna: hello", "2 unread", "https://a.example/1")))
        }
        // Matching ignores case, so ANN finds the message, and the non-matching messenger and the
        // New Messages heading are hidden.
        rule.onNode(hasSetTextAction()).performTextReplacement("ANN")
        rule.onNodeWithText("Anna: hello").assertExists()
        rule.onNodeWithText("Telegram").assertDoesNotExist()
        rule.onNodeWithText("New Messages").assertDoesNotExist()

        // The new text filters the list again from the start: only the matching messenger shows,
        // and the message no longer matches.
        rule.onNode(hasSetTextAction()).performTextReplacement("tele")
        rule.onNodeWithText("Telegram").assertExists()
        rule.onNodeWithText("WhatsApp").assertDoesNotExist()
        rule.onNodeWithText("Anna: hello").assertDoesNotExist()
    }

    @Test
    fun searchKeepsHistoryAndOpensTheBrowser() {
        launch("WhatsApp")
        rule.onNodeWithContentDescription("Search the web").performClick()
        // A space and an ampersand test the encoding: the expected URL has both percent-encoded,
        // the space as %20.
        rule.onNode(hasSetTextAction()).performTextInput("tom & jerry")
        rule.onNode(hasSetTextAction()).performImeAction()
        // History is written asynchronously, so the test waits for an entry before reading the
        // WebView's last load.
        rule.waitUntil { history.searchHistory.value.isNotEmpty() }
        rule.waitForIdle()
        assertEquals("https://www.google.com/search?q=tom%20%26%20jerry", shadowOf(webView()).lastLoadedUrl)
        assertEquals(listOf(SearchHistoryItem("tom & jerry")), history.searchHistory.value)

        // Going back and reopening search lists the saved query; removing it shows the
        // empty-history text and empties the repository.
        rule.onNodeWithContentDescription("Go back").performClick()
        rule.onNodeWithContentDescription("Search the web").performClick()
        rule.onNodeWithText("tom & jerry").assertExists()
        rule.onNodeWithContentDescription("Remove from search history").performClick()
        rule.onNodeWithText(text(R.string.empty_search_history)).assertExists()
        assertTrue(history.searchHistory.value.isEmpty())
    }

    @Test
    fun urlsAreNormalisedBeforeOpening() {
        // preprocessUrlToOpen needs no launch: a bare host gains https, a URL with a scheme is
        // kept as it is, and text with spaces becomes a search URL.
        assertEquals("https://example.com", preprocessUrlToOpen("example.com"))
        assertEquals("http://a.example/x?y=1", preprocessUrlToOpen("http://a.example/x?y=1"))
        assertEquals("https://www.google.com/search?q=cheap%20flights", preprocessUrlToOpen("cheap flights"))
        // Each phrase holds characters with a meaning in URLs; parsing the result must give the
        // phrase back exactly as q.
        for (words in listOf("tom & jerry", "c++ tutorial", "50% off", "pi is 3.14"))
            assertEquals(words, Uri.parse(preprocessUrlToOpen(words)).getQueryParameter("q"))
        // Surrounding spaces are trimmed, and an about: address is kept.
        assertEquals("about:blank", preprocessUrlToOpen(" about:blank "))
    }

    @Test
    fun browserBackArrowGoesBackInThePageBeforeLeaving() {
        launch("WhatsApp")
        rule.onNodeWithContentDescription("Search the web").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("a.example")
        rule.onNode(hasSetTextAction()).performImeAction()
        rule.waitForIdle()
        val web = webView()
        // The shadow WebView does not navigate, so the test pushes two history entries and reports
        // the visit itself; the address text then shows the URL without its scheme.
        shadowOf(web).pushEntryToHistory("https://a.example")
        shadowOf(web).pushEntryToHistory("https://a.example/next")
        scenario!!.onActivity { web.webViewClient.doUpdateVisitedHistory(web, "https://a.example/next", false) }
        rule.onNodeWithText("a.example/next").assertExists()

        // While there is history, the arrow calls goBack on the WebView instead of leaving, and
        // the resulting visit is again reported by hand.
        rule.onNodeWithContentDescription("Go back").performClick()
        assertEquals(1, shadowOf(web).goBackInvocations)
        scenario!!.onActivity { web.webViewClient.doUpdateVisitedHistory(web, "https://a.example", false) }
        rule.onNodeWithText("a.example").assertExists()

        // At the first entry there is nothing to go back to, so the arrow leaves the browser for
        // the home screen.
        rule.onNodeWithContentDescription("Go back").performClick()
        rule.onNodeWithText("New Messages").assertExists()
    }
}
