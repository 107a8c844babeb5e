package com.ixlerel.dev6373.app802892;

/**
 * Lets one thread ask work running on another to stop.
 */
public interface CancelSignal {
    void cancel();

    boolean isCancelled();
}
