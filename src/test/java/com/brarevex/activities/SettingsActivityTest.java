/*
 * Robolectric tests of SettingsActivity, opened the way Home opens it. They cover the tab list
 * (add, mute, remove and drag to reorder, persisted to preferences), the pay rows that premium
 * replaces with switches, and promo codes refused both locally and by a local promo server. reset
 * clears the billing and user singletons and the MessengerManager lists before and after each
 * test. storeOwns lets a test set what the store reports as owned before Settings is built.
 */
package com.brarevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.android.billingclient.api.BillingClient;
import com.brarevex.R;
import com.brarevex.activities.home.MessengerHelperKt;
import com.brarevex.activities.link.LinkInternActivity;
import com.brarevex.adapters.ListAdapter;
import com.brarevex.manager.MessengerManager;
import com.brarevex.manager.UserManager;
import com.brarevex.manager.billing.BillingManager;
import com.brarevex.server.PromoServer;
import com.brarevex.utilitys.JsonUtility;
import com.sun.net.httpserver.HttpServer;
import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Kept so a test can drive the lifecycle, for example stopping the activity to make it
     * persist.
     */
    private ActivityController<SettingsActivity> controller;

    /** The store owns these products; billing and user state start again as on a fresh start. */
    public static void storeOwns(String... skus) throws Exception {
        // Sets the purchases BillingClient reports, then nulls every static field of
        // BillingManager and UserManager whose type is the class itself, so the next access
        // creates new instances against these purchases.
        BillingClient.setTestPurchases(skus);
        for (Class<?> c : new Class<?>[]{BillingManager.class, UserManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only fields of the class's own type are reset; other statics keep their values.
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    public static void idle() {
        // Half a second of looper time, so work delayed within that span runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Before
    @After
    public void reset() throws Exception {
        // Called with no purchases, so the store owns nothing.
        storeOwns();
        MessengerManager m = MessengerManager.getInstance();
        // All five parallel lists are cleared together so they stay the same length.
        for (java.util.List<?> l : Arrays.asList(m.getPages(), m.getPageTitles(), m.getPageImageNames(), m.getPageMutes(), m.getPageHighlights())) l.clear();
    }

    /** Opens Settings the way Home does, with these messengers in the tabs. */
    private SettingsActivity openFromHome(String... active) {
        java.util.LinkedHashMap<String, com.google.gson.internal.LinkedTreeMap<String, String>> map = new JsonUtility(app).getMessenger();
        // Each name is added as a tab from the bundled messenger list before Settings opens.
        for (String name : active) MessengerHelperKt.addActiveMessenger(app, name, map);
        MessengerHelperKt.openSettings(app, map);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // openSettings only queues an intent; the test builds the activity from it.
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static RecyclerView rows(SettingsActivity a) {
        return ((DragListView) a.findViewById(R.id.lv_delete_tabs)).getRecyclerView();
    }

    private static View row(SettingsActivity a, int position, int id) {
        // Looks up the view holder by adapter position, so the result follows the current order
        // after moves and removals.
        return rows(a).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The event uses the same down time and event time, coordinates relative to the view it is
        // dispatched to, and no meta state; it is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        // 20 ms of looper time after each event lets the drag's posted work run between moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void listsAddsMutesRemovesReordersAndPersists() {
        SettingsActivity a = openFromHome("Telegram", "WhatsApp");
        MessengerManager m = MessengerManager.getInstance();
        assertEquals("Version: A761.0", ((TextView) a.findViewById(R.id.txtVersion)).getText().toString());
        assertEquals(2, rows(a).getAdapter().getItemCount());
        ListAdapter available = (ListAdapter) ((ListView) a.findViewById(R.id.lv_create_tabs)).getAdapter();
        int all = new JsonUtility(app).getMessenger().size();
        // The add list holds every bundled messenger that is not already a tab: all of them minus
        // the two opened.
        assertEquals(all - 2, available.getCount());

        // add the first available messenger
        String added = available.getItem(0).getName();
        ListView list = a.findViewById(R.id.lv_create_tabs);
        // Clicking position 0 with no view and id 0 is enough to trigger the list's item click
        // listener.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals(Arrays.asList("Telegram", "WhatsApp", added), m.getPageTitles());
        assertEquals(all - 3, available.getCount());

        // mute the second row
        row(a, 1, R.id.img_mute).performClick();
        // Muting row 1 changes only the second entry of the parallel mutes list.
        assertEquals(Arrays.asList(false, true, false), m.getPageMutes());

        // remove the first row
        row(a, 0, R.id.img_garbage).performClick();
        idle();
        // Removing row 0 drops its title and its mute together, so the mutes become [true,false].
        assertEquals(Arrays.asList("WhatsApp", added), m.getPageTitles());
        assertEquals(2, rows(a).getAdapter().getItemCount());

        // drag the first row by its handle below the second
        DragListView drag = a.findViewById(R.id.lv_delete_tabs);
        View handle = row(a, 0, R.id.img_updown);
        int[] h = new int[2], d = new int[2];
        handle.getLocationInWindow(h);
        drag.getLocationInWindow(d);
        // The touch point is the handle's centre, moved into the DragListView's coordinates by
        // subtracting the two window positions.
        float x = h[0] - d[0] + handle.getWidth() / 2f, y = h[1] - d[1] + handle.getHeight() / 2f;
        float rowHeight = rows(a).getChildAt(0).getHeight();
        touch(drag, MotionEvent.ACTION_DOWN, x, y);
        // Six moves go down 1.5 row heights, past the second row's middle, so the drop lands below
        // it. With 100 px rows the steps are 25 px each.
        for (int i = 1; i <= 6; i++) touch(drag, MotionEvent.ACTION_MOVE, x, y + rowHeight * 1.5f * i / 6);
        touch(drag, MotionEvent.ACTION_UP, x, y + rowHeight * 1.5f);
        idle();
        assertEquals(Arrays.asList(added, "WhatsApp"), m.getPageTitles());
        // Mutes move with their titles: [true,false] becomes [false,true].
        assertEquals(Arrays.asList(false, true), m.getPageMutes());

        // Stopping the activity persists both lists: the titles as a JSON array of strings, the
        // mutes as a JSON array of booleans.
        controller.pause().saveInstanceState(new Bundle()).stop();
        assertEquals("[\"" + added + "\",\"WhatsApp\"]", MessengerHelperKt.getSharedPreferences(app).getString("CURRENT_PAGE_TITLES", ""));
        assertEquals("[false,true]", MessengerHelperKt.getSharedPreferences(app).getString("CURRENT_PAGE_MUTES", ""));
    }

    private static void assertPaid(SettingsActivity a, boolean paid) {
        // Each pair is a premium control and its pay icon; exactly one of the two is visible.
        int[][] rows = {{R.id.switchLinebreak, R.id.imgPayLinebreak}, {R.id.switchZoom, R.id.imgPayZoom},
                {R.id.switchPassword, R.id.imgPayPassword}, {R.id.seekBarFont, R.id.imgPayFont},
                {R.id.switchLaunchAppInMessenger, R.id.launchAppInMessengerPremium}};
        for (int[] row : rows) {
            assertEquals(paid ? View.VISIBLE : View.GONE, a.findViewById(row[0]).getVisibility());
            assertEquals(paid ? View.GONE : View.VISIBLE, a.findViewById(row[1]).getVisibility());
        }
    }

    @Test
    public void unpaidUserSeesPayRowsAndPremiumShowsTheSwitches() throws Exception {
        SettingsActivity a = openFromHome("Telegram");
        assertPaid(a, false);
        // Tapping a pay icon opens LinkInternActivity with a URL that starts with the app's site
        // string.
        a.findViewById(R.id.imgPayZoom).performClick();
        Intent products = shadowOf(app).getNextStartedActivity();
        assertEquals(LinkInternActivity.class.getName(), products.getComponent().getClassName());
        assertTrue(products.getStringExtra("URL").startsWith(app.getString(R.string.MULTIMESSENGER_url)));
        controller.pause().stop().destroy();

        // Rebuilds the singletons with this purchase, so a newly opened Settings shows the
        // switches instead of the pay icons.
        storeOwns("premium.1_0499");
        assertPaid(openFromHome(), true);
    }

    private String redeem(SettingsActivity a, String code) {
        ((EditText) a.findViewById(R.id.editPromoCode)).setText(code);
        a.findViewById(R.id.imgPromoCode).performClick();
        // Reads the text of the most recent toast, which is null if none has been shown since the
        // last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void promoCodesAreRefused() throws Exception {
        SettingsActivity a = openFromHome("Telegram");
        String refused = app.getString(R.string.MULTIMESSENGER_settings_promo_invalid_code);
        // refused at once, before any answer could come back
        assertEquals(refused, redeem(a, "xy1234"));

        // Reset so the wait below sees null until the server's answer shows its toast.
        ShadowToast.reset();
        HttpServer server = PromoServer.start(8080);
        try {
            redeem(a, "tm1234");
            long end = System.currentTimeMillis() + 10_000;
            // Polls for up to 10 seconds. The answer comes back off the main thread, and its toast
            // appears only once the looper runs.
            while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            server.stop(0);
        }
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // Even with the server's answer the user is not a promo user and the pay rows stay.
        assertFalse(UserManager.Companion.getInstance(app).isPromoUser());
        assertPaid(a, false);
    }
}
