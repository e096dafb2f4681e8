package com.brarevex.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Allows intercepting touch events before being dispatched to child views.
 */
public class TouchInterceptView extends
		FrameLayout {

	private OnTouchListener mListener;

	public TouchInterceptView(Context context) {
		super(context);
	}

	public TouchInterceptView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchInterceptView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The listener's return value is ignored, so it only observes each event and can never consume
	 * it or take the gesture away from the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mListener != null) {
			mListener.onTouch(this, ev);
		}
		// Return false so the children will still receive the event
		return false;
	}

	/**
	 * Replaces any earlier listener; passing null turns interception off.
	 */
	public void setOnInterceptTouchListener(OnTouchListener listener) {
		this.mListener = listener;
	}
}
