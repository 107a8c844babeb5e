package com.ixlerel.dev6373.app802892;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the app's ad loader, whose ad network library is not part of this build: it
 * shows no ads, so a banner container stays empty.
 */
public class AdManager {

    /** Leaves the container (which may be null) empty. */
    public static void loadBanner(Activity activity, LinearLayout container) {
    }

    /** Nothing to resume. */
    public static void resume() {
    }
}
