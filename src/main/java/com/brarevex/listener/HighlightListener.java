package com.brarevex.listener;

import java.util.List;

/**
 * Process-wide holder of the pages' highlight states for the floating icon. The change listener
 * hears every new state.
 */
public class HighlightListener {
    private static final HighlightListener sSoleInstance = new HighlightListener();
    private List<Boolean> mHighlights;
    private ChangeListener mListener;

    private HighlightListener() {
    }

    public static HighlightListener getInstance() {
        return sSoleInstance;
    }

    /**
     * True when any page is highlighted.
     */
    public boolean isHighlighted() {
        return mHighlights != null && mHighlights.contains(true);
    }

    public void setHighlighted(List<Boolean> highlights) {
        mHighlights = highlights;
        if (mListener != null) {
            mListener.onChange();
        }
    }

    public void setListener(ChangeListener listener) {
        mListener = listener;
    }

    public interface ChangeListener {
        void onChange();
    }
}
