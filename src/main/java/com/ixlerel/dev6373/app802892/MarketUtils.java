package com.ixlerel.dev6373.app802892;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Store settings and links. The store a build targets is a plain setting: both flags off means
 * Google Play.
 */
public class MarketUtils {
    static boolean amazon = false;
    static boolean alternateStore = false;

    public static boolean isAmazon() {
        return amazon;
    }

    public static boolean isAlternateStore() {
        return alternateStore;
    }

    /** The Amazon path for a Play "details?id=" sublink, or "" when there is none. */
    public static String toAmazonPath(String sublink) {
        if (sublink != null && sublink.startsWith("details?id=")) {
            return "android?p=" + sublink.substring("details?id=".length());
        }
        return "";
    }

    /** The alternate store's link for the sublink, or "" when no alternate store is set. */
    public static String getAlternateStoreLink(Context context, String sublink) {
        String prefix = context.getString(R.string.market_alternate_link);
        return prefix.length() > 0 ? prefix + sublink : "";
    }

    /** Views the market URI, or the web URL when no app takes the market URI. */
    public static void openMarketLink(Context context, String marketUri, String webUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(webUrl));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        }
    }
}
