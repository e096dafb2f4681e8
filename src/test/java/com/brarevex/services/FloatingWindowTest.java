/*
 * Robolectric tests of the floating messenger window: a MainActivity with a logged-in messenger,
 * paused with overlay permission, starts StandOutService, which attaches a floating icon, posts a
 * foreground notification and keeps the messenger's web view. Each test starts from one saved page
 * titled Telegram, because the MessengerManager singleton and the shared preferences outlive a
 * single test. Robolectric only records the services and activities the code starts, so the tests
 * pull each recorded intent from the application shadow and then run it or inspect it by hand.
 */
package com.brarevex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.test.core.app.ApplicationProvider;

import com.brarevex.R;
import com.brarevex.activities.MainActivity;
import com.brarevex.activities.home.HomeActivity;
import com.brarevex.fragments.MessengerFragment;
import com.brarevex.manager.MessengerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;


import wei.mark.standout.StandOutWindow;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * The tests seed this preferences file with the saved pages and read the hide-icon flag from
     * it.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    @Before
    public void oneSavedMessenger() {
        MessengerManager messengers = MessengerManager.getInstance(); // a singleton: other tests left pages
        messengers.getPages().clear();
        messengers.getPageTitles().clear();
        messengers.getPageImageNames().clear();
        messengers.getPageHighlights().clear();
        messengers.getPageMutes().clear();
        // Writes a one-element JSON array of titles and a matching one-element array of mute
        // flags; commit() stores them synchronously, before any MainActivity is built.
        prefs().edit().putString(MainActivity.CURRENT_PAGE_TITLES, "[\"Telegram\"]")
                .putString(MainActivity.CURRENT_PAGE_MUTES, "[false]").commit();
    }

    /**
     * JUnit makes a fresh instance for each test, so this stays null in tests that build no
     * MainActivity, such as the tap test, and closeMain then does nothing.
     */
    private ActivityController<MainActivity> main;

    private ActivityController<MainActivity> mainWithLoggedInMessenger() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((MessengerFragment) MessengerManager.getInstance().getPages().get(0)).setLoggedIn(true);
        // Drops the services started during setup, so the next getNextStartedService returns only
        // what a later step starts.
        shadowOf(app).clearStartedServices();
        return main;
    }

    @After
    public void closeMain() { // a live MainActivity would bind the next test's pages
        if (main != null) main.stop().destroy();
    }

    /**
     * Searches every root view held by Robolectric's window manager shadow; null means no attached
     * window contains the icon.
     */
    private static View floatingIcon() {
        ShadowWindowManagerImpl windows = Shadow.extract(ApplicationProvider.getApplicationContext().getSystemService(WindowManager.class));
        for (View root : windows.getViews()) {
            View icon = root.findViewById(R.id.floating_icon);
            if (icon != null) return icon;
        }
        return null;
    }

    private static void touch(View view, int action, float rawY) {
        long now = SystemClock.uptimeMillis();
        // obtain sets the raw coordinates equal to x and y, so rawY is what a handler reading
        // getRawY sees; x is always 10.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, rawY, 0);
        view.getRootView().dispatchTouchEvent(event);
    }

    /** Main with a logged-in messenger leaves the front, with overlay permission. */
    private ServiceController<StandOutService> leaveMain() {
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<StandOutService> service = Robolectric.buildService(StandOutService.class).create();
        // Any bindService call for StandOutService now connects to this very instance, so
        // MainActivity and the test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, StandOutService.class), service.get().onBind(null));
        mainWithLoggedInMessenger();

        // Pausing Main is what starts the service; the show intent is only recorded, so it is
        // checked here and then fed to startCommand by hand.
        main.pause();
        Intent show = shadowOf(app).getNextStartedService();
        assertEquals(StandOutService.class.getName(), show.getComponent().getClassName());
        service.withIntent(show).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void leavingMainWithOverlayPermissionShowsTheFloatingWindow() {
        ServiceController<StandOutService> service = leaveMain();
        View icon = floatingIcon();
        assertNotNull(icon);
        assertTrue(icon.isAttachedToWindow());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(service.get().getWebviews().containsKey("Telegram")); // kept to hand back
    }

    @Test
    public void homeInFrontLeavesNoFloatingWindow() {
        ServiceController<StandOutService> service = leaveMain();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Delivers every service intent recorded since Home came up, all with startId 2, until
        // none is left.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(next).startCommand(0, 2);
        }
        assertNull(floatingIcon());
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle(); // lets Compose wind down before the next test
    }

    @Test
    public void closeFromTheFloatingNotificationEndsMainWithoutOpeningHome() {
        mainWithLoggedInMessenger().pause().stop();
        // Forgets the activities started so far, so the null check below sees only what the exit
        // intent starts.
        shadowOf(app).clearNextStartedActivities();
        // Delivers the extra that the notification's close action carries, then brings Main back;
        // Main must finish itself and start nothing, Home included.
        main.newIntent(new Intent(app, MainActivity.class).putExtra("exit_from_service", true)).restart().resume();
        assertTrue(main.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutOverlayPermissionNothingStarts() {
        ShadowSettings.setCanDrawOverlays(false);
        mainWithLoggedInMessenger().pause();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void tapOnIconOpensMainAndDropOnStripHidesIt() throws InterruptedException {
        // Shows the service directly with StandOut's show intent for window id 1, with no
        // MainActivity involved.
        Robolectric.buildService(StandOutService.class, StandOutWindow.getShowIntent(app, StandOutService.class, 1))
                .create().startCommand(0, 1);
        View icon = floatingIcon();

        touch(icon, MotionEvent.ACTION_DOWN, 0);
        touch(icon, MotionEvent.ACTION_UP, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("hide_icon", false));
        // the notification's close button (request code 0, Android's record of it) still closes
        PendingIntent close = PendingIntent.getActivity(app, 0, new Intent(app, MainActivity.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        // FLAG_NO_CREATE returns only an existing PendingIntent, and matching ignores extras, so
        // this finds the notification's intent; after the tap it must still carry
        // exit_from_service and no hide_icon.
        assertTrue(shadowOf(close).getSavedIntent().getBooleanExtra("exit_from_service", false));
        assertFalse(shadowOf(close).getSavedIntent().hasExtra("hide_icon"));
        assertFalse(prefs().getBoolean(app.getString(R.string.MULTIMESSENGER_shpref_standout_hide_icon), false));

        // A press at y 100 dragged to y 5000, well below any screen, counts as a drop on the
        // strip: no activity starts and the hide-icon flag is stored.
        touch(icon, MotionEvent.ACTION_DOWN, 100);
        touch(icon, MotionEvent.ACTION_MOVE, 5000);
        Thread.sleep(250); // longer than a tap
        touch(icon, MotionEvent.ACTION_UP, 5000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(prefs().getBoolean(app.getString(R.string.MULTIMESSENGER_shpref_standout_hide_icon), false));
    }
}
