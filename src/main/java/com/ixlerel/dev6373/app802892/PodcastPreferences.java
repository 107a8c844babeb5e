package com.ixlerel.dev6373.app802892;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Player settings, kept in the app's default shared preferences.
 */
public class PodcastPreferences {
    static final String PLAYER_TYPE = "PLAYER_TYPE";

    /** The stored player type; STREAM when none is stored. */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PLAYER_TYPE, PlayerType.STREAM.name()));
    }
}
