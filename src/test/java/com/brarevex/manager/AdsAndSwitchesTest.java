/*
 * Checks how MainActivity and HomeActivity react to remote config values: the rate prompt and
 * interstitial counters, the app-open ad, the kill switch and the update switch. remote stores
 * key-value pairs as strings in the preferences the config is read from. oneSavedMessenger empties
 * the MessengerManager lists and saves a single tab before each test. main builds MainActivity,
 * keeps its controller for closeMain and idles the looper; most checks then count the dialogs
 * Robolectric recorded as shown.
 */
package com.brarevex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.lifecycle.Lifecycle;
import androidx.startup.InitializationProvider;
import androidx.test.core.app.ApplicationProvider;

import com.brarevex.R;
import com.brarevex.activities.MainActivity;
import com.brarevex.activities.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsAndSwitchesTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    /** Values the config server sends: the Remote Config stand-in reads them from these preferences. */
    private void remote(String... keysAndValues) {
        SharedPreferences.Editor editor = app.getSharedPreferences("firebase_remote_config", Context.MODE_PRIVATE).edit();
        // Arguments alternate between key and value, so their count must be even.
        for (int i = 0; i < keysAndValues.length; i += 2) editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        editor.commit();
    }

    @Before
    public void oneSavedMessenger() {
        MessengerManager messengers = MessengerManager.getInstance(); // a singleton: other tests left pages
        // Every page list is emptied, not only the titles, before the saved tabs are written.
        messengers.getPages().clear();
        messengers.getPageTitles().clear();
        messengers.getPageImageNames().clear();
        messengers.getPageHighlights().clear();
        messengers.getPageMutes().clear();
        // One title and one mute flag are saved as JSON arrays, so MainActivity restores exactly
        // one tab when it is built.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putString(MainActivity.CURRENT_PAGE_TITLES, "[\"Telegram\"]")
                .putString(MainActivity.CURRENT_PAGE_MUTES, "[false]").commit();
    }

    private ActivityController<MainActivity> mainController;

    private MainActivity main() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return mainController.get();
    }

    @After
    public void closeMain() { // a live MainActivity would bind the next test's pages
        if (mainController == null) return;
        // The state is read once: the activity is paused only if resumed and stopped only if
        // started, then destroyed, so an activity that has already stopped is not driven through
        // calls out of order.
        Lifecycle.State state = mainController.get().getLifecycle().getCurrentState();
        if (state.isAtLeast(Lifecycle.State.RESUMED)) mainController.pause();
        if (state.isAtLeast(Lifecycle.State.STARTED)) mainController.stop();
        mainController.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A short tap outside every view: MainActivity counts it, no view reacts. */
    private static void tap(MainActivity main) {
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -50, -50, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -50, -50, 0));
        idle();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static int shown() {
        return ShadowDialog.getShownDialogs().size();
    }

    private static boolean isRatePrompt(Dialog dialog) {
        // Compares the title with rate_dialog_title from the rate library's own resources.
        return title(dialog).equals(dialog.getContext().getString(hotchemi.android.rate.R.string.rate_dialog_title));
    }

    private static String title(Dialog dialog) {
        // Reads the title through the shadow; the cast throws for a dialog that is not an
        // AlertDialog.
        return String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
    }

    @Test
    public void consentStartsTheAdsSdkOnce() {
        ShadowLog.clear();
        // pause and resume give a second resume, and a single log line under that tag shows the
        // SDK started only once.
        Robolectric.buildActivity(HomeActivity.class).setup().pause().resume();
        assertEquals(1, ShadowLog.getLogsForTag("MobileAds").size());
    }

    @Test
    public void touchesShowRatePromptAndInterstitialsPerCounters() {
        // rate prompt on clicks 2, 5, ...; the first-ad question on click 2; then an interstitial
        // loads on every 2nd click after the question and shows on the next click
        remote("AD_INTERSTITIAL", "true", "COUNT_RATE", "2", "COUNT_START_AD_INTERSTITIAL", "2", "COUNT_AD_INTERSTITIAL", "1");
        MainActivity main = main();
        // Counts are taken relative to the dialogs already shown, since building MainActivity may
        // show some of its own.
        int shown = shown();
        tap(main);
        assertEquals(shown, shown());

        // The second tap shows two dialogs at once: the rate prompt first, then the question about
        // the first ad.
        tap(main);
        assertEquals(shown + 2, shown());
        assertTrue(isRatePrompt(ShadowDialog.getShownDialogs().get(shown)));
        AlertDialog question = (AlertDialog) latest();
        assertEquals(main.getString(R.string.MULTIMESSENGER_ad_alert_title), title(question));
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "no": the preloaded interstitial
        idle();
        // Answering no shows the preloaded interstitial as a third dialog.
        assertEquals(shown + 3, shown());
        assertTrue(latest().isShowing());
        latest().dismiss();

        // The first tap after the question shows nothing new; the next tap shows a fourth dialog,
        // which stays open.
        tap(main);
        assertEquals(shown + 3, shown());
        tap(main);
        assertEquals(shown + 4, shown());
        assertTrue(latest().isShowing());
    }

    @Test
    public void adFreeTouchesShowTheRatePromptButNoAd() {
        // With both counters at zero, one touch is enough for the rate prompt, and the ad-free
        // flag keeps any ad from following.
        remote("AD_INTERSTITIAL", "true", "COUNT_RATE", "0", "COUNT_START_AD_INTERSTITIAL", "0");
        main();
        int shown = shown();
        TouchManager.getInstance().onTouch(true); // what MainActivity passes for an ad-free user
        idle();
        assertEquals(shown + 1, shown());
        assertTrue(isRatePrompt(latest()));
    }

    @Test
    public void appOpenAdShowsWithTheSplashOnTheConfiguredStart() {
        remote("AD_INTERSTITIAL", "true", "COUNT_AD_START_ADS", "1");
        // Runs the androidx startup initializers before MainActivity is built.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.brarevex.androidx-startup");
        main(); // the first resume only loads the ad
        mainController.pause().resume(); // first counted start: 1 % (1 + 1) == 1
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog splash = null;
        // The splash is the last dialog with a close button, and the ad is the dialog shown right
        // after it.
        for (Dialog dialog : shown) if (dialog.findViewById(R.id.btn_close) != null) splash = dialog;
        Dialog ad = shown.get(shown.indexOf(splash) + 1);
        assertTrue(splash.isShowing());
        assertTrue(ad.isShowing());
        ad.dismiss(); // closing the ad closes the splash at once
        idle();
        assertFalse(splash.isShowing());
    }

    @Test
    public void killSwitchOpensTheRedirectDialog() {
        // The kill switch is read when MainActivity starts, so its alert is already the latest one
        // after main; confirming it finishes the activity.
        remote("KILLSWITCH", "true", "KILLSWITCH_URL", "http://127.0.0.1:8080/");
        MainActivity main = main();
        AlertDialog redirect = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.MULTIMESSENGER_killswitch_title), title(redirect));
        redirect.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateSwitchAndInternAdFollowTheirRemoteValues() {
        // Both switches act on the same start: the update alert is shown, and because the saved
        // click count is above COUNT_INTERN_AD, the intern ad is shown as well.
        remote("UPDATESWITCH", "true", "UPDATESWITCH_CURRENT_VERSION", "1000",
                "COUNT_INTERN_AD", "2", "INTERN_AD", "http://127.0.0.1:8080/ad");
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        String clicks = app.getString(R.string.MULTIMESSENGER_shpref_click_count);
        prefs.edit().putInt(clicks, 3).commit(); // more clicks than COUNT_INTERN_AD
        MainActivity main = main();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.MULTIMESSENGER_updateswitch_title), title(update));
        // The intern ad is a dialog holding the link WebView, shown last and still open.
        assertTrue(latest().findViewById(R.id.wv_link) != null && latest().isShowing());
        // Showing the intern ad resets the saved click count to 0.
        assertEquals(0, prefs.getInt(clicks, -1));
    }
}
