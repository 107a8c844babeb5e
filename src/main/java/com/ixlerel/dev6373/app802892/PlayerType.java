package com.ixlerel.dev6373.app802892;

/**
 * The kind of player a screen uses; stored by name in PodcastPreferences.
 */
public enum PlayerType {
    STREAM
}
