// Stand-in for PatternLockView (com.andrognito.patternlockview): a working 3x3 pattern view, only what the app calls.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/** Touching and dragging across the dots draws a pattern; lifting the finger completes it. */
public class PatternLockView extends View {
    public static final int SIZE = 3;

    public enum PatternViewMode { CORRECT, WRONG }

    public static class Dot {
        private final int mRow;
        private final int mColumn;

        Dot(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }
    }

    private final List<PatternLockViewListener> mListeners = new ArrayList<>();
    private final List<Dot> mPattern = new ArrayList<>();
    private final boolean[] mSelected = new boolean[SIZE * SIZE];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternViewMode mMode;

    public PatternLockView(Context context, AttributeSet attrs) {
        // Attributes reach only View: none of the library's own XML attributes (dot count,
        // colours, sizes) is read, so the grid is fixed at 3x3 with set colours and an 8-pixel
        // stroke.
        super(context, attrs);
        mPaint.setStrokeWidth(8);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        mListeners.add(listener);
    }

    public void setViewMode(PatternViewMode mode) {
        mMode = mode;
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        java.util.Arrays.fill(mSelected, false);
        mMode = null;
        invalidate();
        for (PatternLockViewListener listener : mListeners) listener.onCleared();
    }

    private float cellWidth() {
        return getWidth() / (float) SIZE;
    }

    private float cellHeight() {
        return getHeight() / (float) SIZE;
    }

    /** Adds the dot under the point, if it lies near a dot's centre and is not in the pattern yet. */
    private boolean hit(float x, float y) {
        int column = (int) Math.floor(x / cellWidth());
        int row = (int) Math.floor(y / cellHeight());
        if (column < 0 || row < 0 || column >= SIZE || row >= SIZE || mSelected[row * SIZE + column]) return false;
        float dx = x - (column + 0.5f) * cellWidth();
        float dy = y - (row + 0.5f) * cellHeight();
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        if (dx * dx + dy * dy > radius * radius) return false;
        mSelected[row * SIZE + column] = true;
        mPattern.add(new Dot(row, column));
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                for (PatternLockViewListener listener : mListeners) listener.onStarted();
                // fall through: the first touch may already hit a dot
            case MotionEvent.ACTION_MOVE:
                if (hit(event.getX(), event.getY())) {
                    List<Dot> progress = new ArrayList<>(mPattern);
                    for (PatternLockViewListener listener : mListeners) listener.onProgress(progress);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mPattern.isEmpty()) {
                    List<Dot> pattern = new ArrayList<>(mPattern);
                    for (PatternLockViewListener listener : new ArrayList<>(mListeners)) listener.onComplete(pattern);
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = mMode == PatternViewMode.WRONG ? Color.RED : mMode == PatternViewMode.CORRECT ? Color.GREEN : Color.DKGRAY;
        mPaint.setColor(color);
        float radius = Math.min(cellWidth(), cellHeight()) * 0.12f;
        for (int i = 0; i < SIZE * SIZE; i++) {
            mPaint.setStyle(mSelected[i] ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle((i % SIZE + 0.5f) * cellWidth(), (i / SIZE + 0.5f) * cellHeight(), radius, mPaint);
        }
        for (int i = 1; i < mPattern.size(); i++) {
            Dot a = mPattern.get(i - 1);
            Dot b = mPattern.get(i);
            canvas.drawLine((a.mColumn + 0.5f) * cellWidth(), (a.mRow + 0.5f) * cellHeight(),
                    (b.mColumn + 0.5f) * cellWidth(), (b.mRow + 0.5f) * cellHeight(), mPaint);
        }
    }
}
