/*
 * Tests the pattern lock: creating a pattern, unlocking with it, the lock shown when Home resumes,
 * and the reset button. Each test begins with PasswordManager unlocked. Most tests call a
 * PasswordHelperKt helper and then build the activity it asked to start, found by launched from
 * the intent's class name. draw fakes one finger stroke across the 3 by 3 grid. stored reads the
 * saved pattern as a string of dot indexes, or "0" when none is stored.
 */
package com.brarevex.activities.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.brarevex.R;
import com.brarevex.activities.MainActivity;
import com.brarevex.activities.home.HomeActivity;
import com.brarevex.activities.home.MessengerHelperKt;
import com.brarevex.activities.home.PasswordHelperKt;
import com.brarevex.manager.PasswordManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * The manager outlives a single test, so unlocked resets its lock state before each one.
     */
    private final PasswordManager passwords = PasswordManager.Companion.getInstance();

    @Before
    public void unlocked() {
        passwords.unlock();
    }

    /** Draws through the dots (index row * 3 + column) with one finger. */
    private static void draw(Activity a, int... dots) {
        View v = a.findViewById(R.id.pattern_lock_view);
        // Each cell is a third of the view, and a dot is touched at its cell's centre: dot 5 (row
        // 1, column 2) is hit at 2.5 cell widths across and 1.5 cell heights down.
        float cw = v.getWidth() / 3f, ch = v.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // Sends dots.length + 1 events: DOWN on the first dot, MOVE on each later dot and UP on
        // the last one again, so 0, 1, 2, 5 gives DOWN 0, MOVE 1, 2, 5, UP 5, each 10 ms apart. At
        // least one dot is needed.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, (dot % 3 + 0.5f) * cw, (dot / 3 + 0.5f) * ch, 0);
            v.dispatchTouchEvent(e);
            // obtain takes events from a pool, so each one is recycled after dispatch.
            e.recycle();
        }
        // Idling runs the work the view posted in response to the stroke before the test checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String stored() {
        return MessengerHelperKt.getSharedPreferences(app).getString(app.getString(R.string.MULTIMESSENGER_shpref_password_value), "0");
    }

    /**
     * Writes the pattern and the enabled flag together, as if a pattern had been created, without
     * using the create screen.
     */
    private void storePattern(String pattern) {
        MessengerHelperKt.getSharedPreferences(app).edit()
                .putString(app.getString(R.string.MULTIMESSENGER_shpref_password_value), pattern)
                .putBoolean(app.getString(R.string.MULTIMESSENGER_shpref_password), true).commit();
    }

    /**
     * Consumes the next started intent and builds that activity with a full setup; it throws if
     * nothing was started.
     */
    private Activity launched() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void patternDrawnTwiceSetsThePasswordAndAWrongRepeatStartsOver() throws Exception {
        PasswordHelperKt.openCreatePasswordActivity(app);
        Activity create = launched();
        // The second stroke differs from the first, so the title switches to the wrong text,
        // nothing is saved and the screen stays open for a new try.
        draw(create, 0, 1, 2, 5);
        draw(create, 0, 4, 8);
        assertEquals(app.getString(R.string.MULTIMESSENGER_create_password_title_wrong),
                ((TextView) create.findViewById(R.id.txtCreatePassword)).getText().toString());
        assertEquals("0", stored());
        assertFalse(create.isFinishing());

        // Two equal strokes save the dot indexes as a string, enable protection and finish the
        // screen.
        draw(create, 0, 1, 2, 5);
        draw(create, 0, 1, 2, 5);
        assertEquals("0125", stored());
        assertTrue(PasswordHelperKt.isPasswordProtectionEnabled(app));
        assertTrue(passwords.isPasswordSet().getValue());
        assertTrue(create.isFinishing());
    }

    @Test
    public void inputScreenUnlocksOnTheRightPatternOnly() throws Exception {
        storePattern("0125");
        // The screen opens with the app locked, and it stays locked until the right pattern is
        // drawn.
        PasswordHelperKt.openInputPasswordActivity(app, false);
        Activity input = launched();
        assertTrue(PasswordHelperKt.isLocked(app));
        draw(input, 0, 4, 8);
        assertTrue(PasswordHelperKt.isLocked(app));
        assertFalse(input.isFinishing());
        draw(input, 0, 1, 2, 5);
        assertFalse(PasswordHelperKt.isLocked(app));
        assertTrue(input.isFinishing());
        assertTrue(PasswordHelperKt.isPasswordProtectionEnabled(app));
    }

    @Test
    public void aLockedReturnToHomeAsksForThePatternAndTheRightOneLetsIn() throws Exception {
        storePattern("0125");
        passwords.lock();
        // Building Home while the app is locked makes it start the input screen, which launched
        // then picks up.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Activity input = launched();
        assertEquals(InputPasswordActivity.class, input.getClass());
        draw(input, 0, 1, 2, 5);
        assertFalse(PasswordHelperKt.isLocked(app));
        assertTrue(input.isFinishing());
        // Once unlocked, pausing and resuming Home must not ask again, so no activity is started.
        home.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle(); // lets Compose wind down before the next test
    }

    @Test
    public void resetClearsThePassword() throws Exception {
        storePattern("0125");
        PasswordHelperKt.openInputPasswordActivity(app, false);
        Activity input = launched();
        // Reset clears the stored pattern, turns protection off, unlocks, and restarts
        // MainActivity with reload set to true.
        input.findViewById(R.id.btnReset).performClick();
        assertEquals("0", stored());
        assertFalse(PasswordHelperKt.isPasswordProtectionEnabled(app));
        assertFalse(PasswordHelperKt.isLocked(app));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("reload", false));
    }
}
