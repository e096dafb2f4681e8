// Stand-in for the StandOut library's StandOutWindow: a Service that shows floating overlay
// windows (ui.Window) with the params and flags its subclass gives, moves them when dragged
// (calling onMove), closes them all on request (asking onClose) and keeps its persistent
// notification in the foreground while a window is shown.
package wei.mark.standout;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {
    private static final String ACTION_SHOW = "wei.mark.standout.SHOW";
    private static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
    private static final String EXTRA_ID = "id";

    private final Map<Integer, Window> mWindows = new LinkedHashMap<>();

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(getShowIntent(context, cls, id));
    }

    public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id);
    }

    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    public abstract String getAppName();

    public abstract int getAppIcon();

    public abstract void createAndAttachView(int id, FrameLayout frame);

    public abstract StandOutLayoutParams getParams(int id, Window window);

    public int getFlags(int id) {
        return 0;
    }

    public abstract String getPersistentNotificationTitle(int id);

    public abstract String getPersistentNotificationMessage(int id);

    public abstract PendingIntent getPersistentNotificationIntent(int id);

    public abstract Notification getPersistentNotification(int id);

    /**
     * Every touch on a window whose flags enable body moves, after the window has followed it.
     */
    public void onMove(int id, Window window, View view, MotionEvent event) {
    }

    /**
     * Returning true keeps the window open.
     */
    public boolean onClose(int id, Window window) {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SHOW.equals(intent.getAction())) {
            int id = intent.getIntExtra(EXTRA_ID, 0);
            if (!mWindows.containsKey(id)) {
                Window window = new Window(this, id);
                mWindows.put(id, window);
                windowManager().addView(window, window.getLayoutParams());
                startForeground(getClass().hashCode(), getPersistentNotification(id));
            }
        } else if (intent != null && ACTION_CLOSE_ALL.equals(intent.getAction())) {
            closeAllWindows();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        closeAllWindows();
        super.onDestroy();
    }

    public void updateViewLayout(Window window) {
        windowManager().updateViewLayout(window, window.getLayoutParams());
    }

    private void closeAllWindows() {
        for (Window window : new ArrayList<>(mWindows.values())) {
            if (!onClose(window.id, window)) {
                mWindows.remove(window.id);
                windowManager().removeView(window);
            }
        }
        if (mWindows.isEmpty()) {
            stopForeground(true);
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Params of a floating window: size, position from the top left (Integer.MIN_VALUE centres
     * that axis) and the overlay window type. The window never takes key focus and lets touches
     * outside it through.
     */
    public class StandOutLayoutParams extends WindowManager.LayoutParams {
        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos, int type) {
            super(w, h, type, FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            gravity = Gravity.TOP | Gravity.LEFT;
            x = xpos == Integer.MIN_VALUE ? (getResources().getDisplayMetrics().widthPixels - Math.max(w, 0)) / 2 : xpos;
            y = ypos == Integer.MIN_VALUE ? (getResources().getDisplayMetrics().heightPixels - Math.max(h, 0)) / 2 : ypos;
        }
    }
}
