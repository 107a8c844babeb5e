package com.ixlerel.dev6373.app802892;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks a view while playback is stopped at a position: stop() starts running the tick every
 * 500 ms on the main thread, and reset() ends it.
 */
public class BlinkController {
    private static final long INTERVAL_MS = 500L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private final Runnable loop = new Runnable() {

        @Override
        public void run() {
            BlinkController.this.tick.run();
            BlinkController.this.handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public BlinkController(Runnable tick) {
        this.tick = tick;
    }

    /** Playback stopped at a position: start blinking (again from the start if it runs). */
    public void stop() {
        this.handler.removeCallbacks(this.loop);
        this.handler.postDelayed(this.loop, INTERVAL_MS);
    }

    /** Playback goes on or ends: no more blinking. */
    public void reset() {
        this.handler.removeCallbacks(this.loop);
    }
}
