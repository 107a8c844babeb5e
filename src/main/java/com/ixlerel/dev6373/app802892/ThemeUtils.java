package com.ixlerel.dev6373.app802892;

import android.content.Context;

/**
 * Theme and layout settings read from the app's resources.
 */
public class ThemeUtils {

    /** Whether grids adapt their column count to their width (R.bool.use_adaptive_columns). */
    public static boolean useAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.use_adaptive_columns);
    }

    /** The reference width of a grid in px (R.dimen.grid_base_width). */
    public static int getBaseWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.grid_base_width);
    }
}
