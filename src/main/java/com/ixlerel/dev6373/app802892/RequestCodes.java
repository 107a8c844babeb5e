package com.ixlerel.dev6373.app802892;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents that must not match one another.
 */
public class RequestCodes {
    private static final AtomicInteger lastCode = new AtomicInteger();

    /** A code no earlier call gave. */
    public static int nextCode() {
        return lastCode.incrementAndGet();
    }
}
