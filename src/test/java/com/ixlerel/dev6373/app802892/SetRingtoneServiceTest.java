/*
 * Starts SetRingtoneService as the audio player screen would, then checks both the result in the
 * system sound settings and the local broadcast the service answers with. A receiver registered
 * before each test records each reply's action without the shared prefix. setSound runs the
 * service's intent handling on the test thread, then idles the main looper so the replies arrive
 * before the asserts.
 */
package com.ixlerel.dev6373.app802892;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends SetRingtoneService the extras the audio player screen sends and checks the default sound
 * and the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Prefix shared by the service's extra keys and reply actions; replies are stored with it
     * stripped, so the list holds plain names such as RINGTONE_SET.
     */
    private static final String P = "com.ixlerel.dev6373.app802892.SetRingtoneService.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> replies = new ArrayList<>();

    @Before
    public void setUp() {
        IntentFilter filter = new IntentFilter(P + "RINGTONE_SET");
        filter.addAction(P + "ERROR");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent.getAction().substring(P.length()));
            }
        }, filter);
    }

    private void setSound(AudioItem item, String folder, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(P + "AUDIO_ITEM", item);
        intent.putExtra(P + "AUDIO_FOLDER", folder);
        intent.putExtra(P + "RINGTONE_TYPE", type);
        // The service is built with the intent and created but not started, so the intent is
        // handled directly below rather than through onStartCommand.
        SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class, intent).create().get();
        // The IntentService's worker runs this for the started intent.
        service.onHandleIntent(intent);
        // Replies queued on the main thread reach the receiver only after this idle, so the
        // asserts see them.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and closes it even when a read throws, so
     * both streams compared below are released.
     */
    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Test
    public void makesAnAssetTrackTheDefaultNotificationSound() throws IOException {
        setSound(new AudioItem("tone.wav", "Tone", null, AudioItem.TrackType.ASSET), "Audioplayer_1593095999_e80da06509", RingtoneManager.TYPE_NOTIFICATION);

        assertEquals(List.of("RINGTONE_SET"), replies);
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        // The new default must point at a copy whose bytes equal those of the asset, read from the
        // assets folder named by the folder extra.
        assertArrayEquals(read(app.getAssets().open("Audioplayer_1593095999_e80da06509/tone.wav")), read(app.getContentResolver().openInputStream(sound)));
        // The media row behind the uri must be flagged as a notification sound only:
        // IS_NOTIFICATION is 1 and IS_RINGTONE is 0.
        Cursor cursor = app.getContentResolver().query(sound, new String[]{MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_RINGTONE}, null, null, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        assertEquals(0, cursor.getInt(1));
        cursor.close();
        // Setting the notification sound must leave the ringtone default unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aTrackItCannotCopyGivesAnError() {
        // missing.wav is not in the asset folder, so the copy fails; the service must reply ERROR
        // alone and leave the alarm default unset.
        setSound(new AudioItem("missing.wav", "Missing", null, AudioItem.TrackType.ASSET), "Audioplayer_1593095999_e80da06509", RingtoneManager.TYPE_ALARM);

        assertEquals(List.of("ERROR"), replies);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
