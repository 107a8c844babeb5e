package com.ixlerel.dev6373.app802892;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

/**
 * A test's input to the app's string arrays: a test swaps the screen's track arrays for its own,
 * e.g. to point network tracks at its server on 127.0.0.1. Every other array reads as built.
 */
@Implements(Resources.class)
public class TrackArrays extends ShadowResources {
    private static final Map<Integer, String[]> swapped = new HashMap<>();

    @RealObject
    private Resources resources;

    static void set(int id, String... items) {
        swapped.put(id, items);
    }

    @Implementation
    protected String[] getStringArray(int id) {
        String[] items = swapped.get(id);
        return items != null ? items.clone() : reflector(ResourcesReflector.class, resources).getStringArray(id);
    }

    @Resetter
    public static void reset() {
        swapped.clear();
        ShadowResources.reset();
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        String[] getStringArray(int id);
    }
}
