/*
 * Broadcast receiver whose onReceive ignores every intent it gets and does nothing.
 */
package com.ixlerel.dev6373.app802892;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
