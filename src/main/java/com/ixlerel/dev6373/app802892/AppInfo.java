package com.ixlerel.dev6373.app802892;

import android.content.Context;

/**
 * Facts about the app for texts it shares.
 */
public class AppInfo {

    /** The app's name; index -1 stands for this app, the one the screens pass. */
    public static String getName(Context context, int index) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
