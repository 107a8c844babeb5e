/*
 * Runs the app's launcher screen under Robolectric and prints its title and visible texts;
 * optionally it taps one entry by its text and prints the screen that opens. The launcher is found
 * through the package manager, taken through its full lifecycle and printed. A tap clicks the
 * first view whose text matches, idles the main looper and then inspects the next started intent.
 * A screen opened that way is built with that intent and given time to settle before it is
 * printed.
 */
package com.ixlerel.dev6373.app802892;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app in Robolectric, its host here: resolves the launcher that the manifest names,
 * launches it and prints what the screen shows. With -Dtap="entry title" it taps that entry and
 * prints the screen it opens. The host's settings: every media source holds three minutes of
 * audio, standing in for the device's decoder, and ServiceHost runs the app's services, which
 * Robolectric only records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class, qualifiers = "h1200dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Every data source reports a duration of 180000 ms, whatever its path.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) ->
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Limited to this app's package, so only the manifest's own launcher entries match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // The first match is taken; if the manifest names no launcher the list is empty and this
        // throws.
        String launcher = found.get(0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
        print(activity);

        String tap = System.getProperty("tap");
        // Without the tap property, or with an empty one, the run stops after printing the
        // launcher screen.
        if (tap != null && !tap.isEmpty()) {
            View entry = find(activity.getWindow().getDecorView(), tap);
            if (entry == null) {
                System.out.println("No entry titled \"" + tap + "\"");
                return;
            }
            System.out.println("> tap \"" + tap + "\"");
            entry.performClick();
            // Runs what the click posted to the main thread, so a screen started from a posted
            // task is recorded too.
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                System.out.println("(no screen opened)");
                return;
            }
            // An intent with no component names no class to build, such as a view intent for a
            // link, so it is printed instead of opened.
            if (next.getComponent() == null) {
                System.out.println("Sent " + next.getAction() + " " + next.getDataString());
                return;
            }
            // Built with the started intent, so the new screen reads the same extras it would get
            // on a device.
            ActivityController<? extends Activity> opened = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                    next).setup();
            settle(opened.get());
            print(opened.get());
        }
    }

    // Lets the screen's background work (its services' worker threads) land: idles until what the
    // screen shows stays the same for a moment, for at most five seconds.
    private static void settle(Activity activity) throws InterruptedException {
        String shown = null;
        int same = 0;
        // Stops after five idles in a row with unchanged text, which takes six snapshots and at
        // least 300 ms. Otherwise it stops after 100 rounds of about 50 ms each, roughly five
        // seconds.
        for (int i = 0; i < 100 && same < 5; i++) {
            ShadowLooper.idleMainLooper();
            StringBuilder texts = new StringBuilder();
            collect(activity.getWindow().getDecorView(), texts);
            same = texts.toString().equals(shown) ? same + 1 : 0;
            shown = texts.toString();
            Thread.sleep(50);
        }
    }

    /**
     * Gathers the text of every TextView, hidden and empty ones included, so a change anywhere in
     * the tree counts as not yet settled.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
    }

    /**
     * Skips a view that is not visible together with all its children, and skips TextViews whose
     * text is empty.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static View find(View view, String text) {
        // contentEquals compares the given text with the view's CharSequence character by
        // character, so styled text matches too. The search is depth first, returns the first
        // match and ignores visibility.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
