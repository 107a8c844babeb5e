/*
 * Robolectric tests of the launcher screen: where its store entry sends the user, how many columns
 * its grid gets, what happens to the grid's adapter when the grid is detached, and which decode
 * format the shared Glide instance uses. tapStore may first register a handler for market links in
 * the shadow package manager. It then either clicks the real entry or runs the entry's class
 * against a wrapped context, and returns the next intent the activity started. columns() starts a
 * fresh activity, idles the main looper so posted layout work runs, and reads the span count from
 * the grid's layout manager.
 */
package com.ixlerel.dev6373.app802892;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Only children the grid has currently laid out are searched, so an entry that is not bound to
     * a view is not found and the AssertionError is thrown.
     */
    private View entry(MainActivity activity, int titleRes) {
        RecyclerView grid = activity.findViewById(R.id.grid);
        String title = activity.getString(titleRes);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child instanceof android.widget.TextView
                    && title.contentEquals(((android.widget.TextView) child).getText())) {
                return child;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /**
     * Returns the started intent, or null if none was started. With marketInstalled set, an
     * activity gets an ACTION_VIEW filter for the market scheme and the default category, so
     * market links resolve to it. Without it nothing handles them, and the tests expect a web page
     * instead. A null sublink clicks the real entry; any other value runs the entry's class
     * against resources that answer the sublink string with that value.
     */
    private Intent tapStore(final String sublink, boolean marketInstalled) {
        if (marketInstalled) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addDataScheme("market");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName store = new ComponentName("com.android.vending", "Store");
            ShadowPackageManager packages = Shadows.shadowOf(
                    RuntimeEnvironment.getApplication().getPackageManager());
            // The activity has to be known to the package manager before an intent filter can be
            // attached to it.
            packages.addActivityIfNotPresent(store);
            packages.addIntentFilterForActivity(store, filter);
        }
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        if (sublink == null) {
            entry(activity, R.string.Googleplay_1593095998_58e8e92940_title).performClick();
        } else {
            // Other sublink kinds than this build's own: the resource the store entry reads is
            // swapped for the given one.
            new Googleplay_1593095998_58e8e92940().runIntent(new ContextWrapper(activity) {
                @Override
                public Context getApplicationContext() {
                    return this;
                }

                @Override
                public Resources getResources() {
                    // The new Resources shares the real assets, metrics and configuration, so
                    // every lookup except the sublink string resolves as it does in the activity.
                    Resources real = activity.getResources();
                    return new Resources(real.getAssets(), real.getDisplayMetrics(),
                            real.getConfiguration()) {
                        @Override
                        public String getString(int id) {
                            return id == R.string.Googleplay_1593095998_58e8e92940_sublink
                                    ? sublink : super.getString(id);
                        }
                    };
                }
            });
        }
        // ContextWrapper passes startActivity on to its base, the activity, so the activity's
        // shadow records the intent in both paths.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void storeEntryOpensMarketOrWebPage() {
        Intent market = tapStore(null, true);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.ixlerel.dev6373.app802892", market.getDataString());
    }

    @Test
    public void storeEntryFallsBackToWebPageBySublinkKind() {
        // The three cases give different expectations: the default sublink gives the details page
        // over http, "dev?id=42" gives the dev page over https, and "search?q=audio" gives the
        // search page over http.
        assertEquals("http://play.google.com/store/apps/details?id=com.ixlerel.dev6373.app802892",
                tapStore(null, false).getDataString());
        assertEquals("https://play.google.com/store/apps/dev?id=42",
                tapStore("dev?id=42", false).getDataString());
        assertEquals("http://play.google.com/store/search?q=audio",
                tapStore("search?q=audio", false).getDataString());
    }

    private int columns() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling runs the posted work, so the span count reflects the measured width rather than
        // the value set at construction.
        ShadowLooper.idleMainLooper();
        return ((ColumnGridLayoutManager) ((RecyclerView) activity.findViewById(R.id.grid))
                .getLayoutManager()).getSpanCount();
    }

    @Test
    public void gridKeepsTwoColumnsOnPhone() {
        // With no qualifiers the test screen is narrow, so the grid is expected to keep its base
        // of 2 spans.
        assertEquals(2, columns());
    }

    @Test
    @Config(qualifiers = "w1200dp-h800dp")
    public void gridTakesMoreColumnsOnWiderScreen() {
        // Base 600dp over 2 spans targets 300dp columns: 1200dp fits four.
        assertEquals(4, columns());
    }

    @Test
    @Config(qualifiers = "w1200dp-h800dp")
    public void gridKeepsItsColumnsWhenPutBackOnTheWindow() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
        RecyclerView grid = activity.findViewById(R.id.grid);
        // Removing the grid and adding it back detaches it from the window and reattaches it; the
        // 4 spans computed for 1200dp must still be there afterwards.
        ViewGroup parent = (ViewGroup) grid.getParent();
        parent.removeView(grid);
        parent.addView(grid);
        ShadowLooper.idleMainLooper();
        assertEquals(4, ((ColumnGridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapter() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView grid = activity.findViewById(R.id.grid);
        // The adapter is checked first, so that the null below can only come from the detach.
        assertTrue(grid.getAdapter() != null);
        ((android.view.ViewGroup) grid.getParent()).removeView(grid);
        assertNull(grid.getAdapter());
    }

    @Test
    public void glideDecodesAsArgb8888() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // decodeFormat is a private field of Glide, so the test reads it by reflection, and the
        // name has to match the field exactly.
        Field field = Glide.class.getDeclaredField("decodeFormat");
        field.setAccessible(true);
        assertSame(DecodeFormat.PREFER_ARGB_8888, field.get(glide));
    }
}
