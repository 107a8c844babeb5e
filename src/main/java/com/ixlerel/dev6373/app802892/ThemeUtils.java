package com.ixlerel.dev6373.app802892;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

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

    /** The colour a theme attribute gives (e.g. R.attr.colorPrimary); 0 when the theme has none. */
    public static int getColorAttr(Context context, int attrRes) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attrRes, value, true)) {
            return 0;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : 0;
    }

    /** The resource a theme attribute points to (e.g. R.attr.toolbar_theme); 0 when none. */
    public static int resolveThemeAttr(Context context, int attrRes) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attrRes, value, true)) {
            return 0;
        }
        return value.resourceId;
    }

    /** The context with the given theme laid over its own. */
    public static Context wrapTheme(Context context, int themeRes) {
        return new ContextThemeWrapper(context, themeRes);
    }

    /** The theme's primary text colour. */
    public static int getTextColor(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
        ColorStateList colors = array.getColorStateList(0);
        array.recycle();
        return colors != null ? colors.getDefaultColor() : Color.BLACK;
    }

    /** The colour with the theme's disabled alpha, as the "off" look of an icon. */
    public static int getDimmedColor(Context context, int color) {
        TypedArray array = context.obtainStyledAttributes(new int[] {android.R.attr.disabledAlpha});
        float alpha = array.getFloat(0, 0.5f);
        array.recycle();
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }
}
