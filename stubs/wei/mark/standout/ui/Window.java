// Stand-in for the StandOut library's Window: the root view of one floating window. It holds the
// body frame its StandOutWindow fills, the window's params and flags, and while
// FLAG_BODY_MOVE_ENABLE is set it follows a drag and reports every touch to onMove.
package wei.mark.standout.ui;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;

public class Window extends FrameLayout {
    public final int id;
    public final int flags;
    private final StandOutWindow mContext;
    private final StandOutWindow.StandOutLayoutParams mParams;
    private float mOffsetX, mOffsetY;

    public Window(StandOutWindow context, int id) {
        super(context);
        mContext = context;
        this.id = id;
        // The params come first: a service may prepare in getParams what createAndAttachView uses.
        mParams = context.getParams(id, this);
        flags = context.getFlags(id);
        setLayoutParams(mParams);
        FrameLayout body = new FrameLayout(context);
        addView(body);
        context.createAndAttachView(id, body);
    }

    @Override
    public StandOutWindow.StandOutLayoutParams getLayoutParams() {
        return mParams;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if ((flags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) == 0) {
            return super.dispatchTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mOffsetX = event.getRawX() - mParams.x;
            mOffsetY = event.getRawY() - mParams.y;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mParams.x = (int) (event.getRawX() - mOffsetX);
            mParams.y = (int) (event.getRawY() - mOffsetY);
            if ((flags & StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE) != 0) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                mParams.x = Math.max(0, Math.min(mParams.x, metrics.widthPixels - getWidth()));
                mParams.y = Math.max(0, Math.min(mParams.y, metrics.heightPixels - getHeight()));
            }
            mContext.updateViewLayout(this);
        }
        mContext.onMove(id, this, this, event);
        super.dispatchTouchEvent(event);
        return true;
    }
}
