package com.brarevex.utilitys;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids unique within the process, e.g. one notification id per messenger page.
 */
public class UniqueIDUtility {
    private static final AtomicInteger sID = new AtomicInteger(0);

    public static int getID() {
        return sID.incrementAndGet();
    }
}
