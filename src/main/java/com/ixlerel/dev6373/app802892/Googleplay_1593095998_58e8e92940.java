/*
 * Opens the store page named by a sublink string resource, picking an Amazon, alternate-store or
 * Google Play link through MarketUtils and passing both an app URI and a web fallback URL.
 */
package com.ixlerel.dev6373.app802892;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1593095998_58e8e92940 {
    public void runIntent(Context context) {
        String sublink = context.getApplicationContext().getResources().getString(
                R.string.Googleplay_1593095998_58e8e92940_sublink);

        if (MarketUtils.isAmazon()) {
            String id = MarketUtils.toAmazonPath(sublink);
            // An empty Amazon path shows a toast instead of opening anything.
            if (id.length() > 0) {
                MarketUtils.openMarketLink(context, "amzn://apps/" + id,
                        "http://www.amazon.com/gp/mas/dl/" + id);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (MarketUtils.isAlternateStore()) {
            String id = MarketUtils.getAlternateStoreLink(context, sublink);
            // A null or empty alternate-store link does nothing, with no message shown.
            if (id != null && !id.equals("")) {
                MarketUtils.openMarketLink(context, id, id);
            }
        } else {
            String webPrefix = "http://play.google.com/store/";
            if (sublink.startsWith("details?") || sublink.startsWith("developer?")) {
                webPrefix = "http://play.google.com/store/apps/";
            } else if (sublink.startsWith("dev?")) {
                webPrefix = "https://play.google.com/store/apps/";
            }
            MarketUtils.openMarketLink(context, "market://" + sublink, webPrefix + sublink);
        }
    }
}
