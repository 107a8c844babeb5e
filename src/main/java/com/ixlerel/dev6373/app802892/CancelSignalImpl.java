/*
 * A volatile flag that cancel() sets and isCancelled() reads, so other threads see it.
 */
package com.ixlerel.dev6373.app802892;

public class CancelSignalImpl implements CancelSignal {
    private volatile boolean cancelled;

    public CancelSignalImpl() {
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
