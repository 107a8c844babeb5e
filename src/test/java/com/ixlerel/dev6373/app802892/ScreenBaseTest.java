/*
 * Drives a minimal screen subclass through Robolectric to check what the shared screen base does.
 * Host fills in the base's hooks with fixed answers and records the callbacks the base makes; the
 * tests read those fields after setup and after the main looper has idled. The home item then
 * checks up navigation, both to a parent in the app and to one that does not exist. The last three
 * tests check small helpers on their own: time text, request code uniqueness and the blink timer's
 * tick count.
 */
package com.ixlerel.dev6373.app802892;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;


import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreenBaseTest {

    /** A screen on the base, as the player screen uses it. */
    public static class Host extends AndromoActivity {
        /**
         * Read each time getParentClassNamesArray is called, so a test may change it after setup
         * and the base sees the new parent on the next up press.
         */
        String parent = MainActivity.class.getName();
        int swatchBackground;
        int swatchForeground;
        boolean controlsBeforeSwatch;
        boolean adLoad;

        @Override
        public void onCreate(Bundle bundle) {
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(bundle);
            // Set after super.onCreate returns; it is true only if the base has already called
            // setContentView(), so the layout's views exist by the time the subclass continues.
            controlsBeforeSwatch = findViewById(R.id.recycler) != null;
            setToolbarTitle(R.string.Audioplayer_1593095999_e80da06509_activity_title);
        }

        @Override
        protected void setContentView() {
            setContentView(R.layout.audio_main);
        }

        @Override
        protected boolean isToolbarEnabled() {
            return true;
        }

        @Override
        protected boolean isParentReachable() {
            return new AndromoActivity.ParentChecker().isReachable(this, "material");
        }

        @Override
        protected boolean isDetailActivity() {
            return false;
        }

        @Override
        public String[] getParentClassNamesArray() {
            return new String[] {parent};
        }

        @Override
        protected String getActivityTitleForAnalytics() {
            return "Host";
        }

        @Override
        protected String getActivityTypeForAnalytics() {
            return "Audio";
        }

        @Override
        protected boolean getHandleCustomWindowColor() {
            return false;
        }

        /**
         * Stores the colours the base hands over, so the test can compare them with the theme's
         * primary colour and with white.
         */
        @Override
        protected void onToolbarSwatchReady(int background, int foreground) {
            swatchBackground = background;
            swatchForeground = foreground;
        }

        @Override
        public void onDelayedAdLoad() {
            adLoad = true;
        }
    }

    @Test
    public void baseSetsToolbarTitleSwatchAndUpToParent() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        // Runs any work the base posted to the main thread during setup, so posted callbacks such
        // as the swatch and the delayed ad load have fired before the fields are read.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = host.findViewById(R.id.toolbar);
        assertTrue(host.controlsBeforeSwatch);
        assertEquals(host.getString(R.string.Audioplayer_1593095999_e80da06509_activity_title), toolbar.getTitle());
        assertEquals(ThemeUtils.getColorAttr(host, R.attr.colorPrimary), host.swatchBackground);
        assertEquals(255, Color.alpha(host.swatchBackground));
        // Color.WHITE is -1 as an int, so this keeps the background from matching the white
        // foreground.
        assertNotEquals(-1, host.swatchBackground);
        assertEquals(Color.WHITE, host.swatchForeground);
        assertTrue(host.adLoad);

        // The home item must be handled. It must start the parent with FLAG_ACTIVITY_CLEAR_TOP,
        // which drops the screens above it, and it must finish this screen.
        assertTrue(host.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(host.isFinishing());
    }

    @Test
    public void parentOutsideTheAppIsNotReachable() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // A class name outside the app: the parent checker reports it unreachable, and pressing
        // home then starts no activity.
        host.parent = "com.example.Missing";
        assertFalse(host.isParentReachable());
        host.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertNull(Shadows.shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void timeFormatterGivesMinutesAndSeconds() {
        // Milliseconds are cut down to whole seconds, so 999 still reads 0:00. Minutes are neither
        // padded nor split into hours: 3723000 ms is 3723 s, which is 62 minutes and 3 seconds,
        // shown as 62:03.
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("0:00", TimeFormatter.format(999));
        assertEquals("0:05", TimeFormatter.format(5000));
        assertEquals("1:05", TimeFormatter.format(65000));
        assertEquals("10:00", TimeFormatter.format(600000));
        assertEquals("62:03", TimeFormatter.format(3723000));
    }

    @Test
    public void requestCodesNeverRepeat() {
        Set<Integer> codes = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            // Set.add returns false for a code already seen, so any repeat within 100 calls fails
            // the test.
            assertTrue(codes.add(RequestCodes.nextCode()));
        }
    }

    @Test
    public void blinkRunsAfterStopUntilReset() {
        final int[] ticks = {0};
        BlinkController blink = new BlinkController(new Runnable() {
            @Override
            public void run() {
                ticks[0]++;
            }
        });
        // Stop is called twice, yet the expected count after 1600 ms is still 3, so a second stop
        // must not start a second series of ticks.
        blink.stop();
        blink.stop();
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertEquals(3, ticks[0]);
        // After reset no more ticks arrive, even with a further 2000 ms of main looper time.
        blink.reset();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(3, ticks[0]);
    }
}
