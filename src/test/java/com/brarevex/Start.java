/*
 * Launches the app as a launcher would and reports where it lands. It sets up androidx startup by
 * hand, builds the package's launch activity, and then follows each activity the previous one
 * started, for up to five hops, settling the main looper in between. The last activity's decor
 * view is walked for visible text, Compose semantics text included, which is printed to stdout;
 * the view is also drawn into a PNG file.
 */
package com.brarevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.startup.InitializationProvider;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (README): launches the manifest's launcher activity, follows the
 * activities it starts, then prints the text of the screen it lands on and saves target/start.png.
 * Not a test (its name matches no Surefire pattern); run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Sets up the androidx startup provider under its authority, so its initializers run
        // before the first activity is built.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.brarevex.androidx-startup");
        Intent next = ApplicationProvider.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.brarevex");
        Activity activity = null;
        // At most five activities. The loop stops early when an activity starts nothing or when
        // the next intent names no component.
        for (int i = 0; i < 5 && next != null && next.getComponent() != null; i++) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            settle();
            next = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        settle();
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("Landed on " + activity.getClass().getName() + ":\n" + text);
        // The bitmap is at least 1x1, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void settle() {
        // Twenty steps of 100 ms make two seconds of looper time, so delayed work posted by the
        // activities also runs.
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Text of plain views and of Compose screens (their semantics tree). */
    private static void collect(View view, StringBuilder text) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof RootForTest) {
            // Compose content lives in a view that is not a TextView, so its text is taken from
            // the unmerged semantics tree instead.
            collect(((RootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static void collect(SemanticsNode node, StringBuilder text) {
        // A node's text is a list; nodes without text yield null and add nothing.
        List<?> values = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        if (values != null) for (Object value : values) text.append(value).append('\n');
        for (SemanticsNode child : node.getChildren()) collect(child, text);
    }
}
