// Stand-in for PatternLockView's PatternLockUtils (com.andrognito.patternlockview); only what the app calls.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {
    /** One digit per dot, its index row * 3 + column, in drawing order. */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            // Ignores the view; the library multiplies by its dot count, not 3.
            builder.append(dot.getRow() * PatternLockView.SIZE + dot.getColumn());
        }
        return builder.toString();
    }
}
