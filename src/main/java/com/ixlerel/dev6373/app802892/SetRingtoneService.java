/*
 * Runs on the IntentService worker thread, one intent at a time. onHandleIntent opens the track
 * either from the app's assets, using the folder extra, or from its URL, and hands the stream to
 * saveSound. saveSound picks the public directory and media store columns for the sound type,
 * writes the bytes through copy, and gets the media store uri from findOrInsert. Only a non-null
 * uri is made the default for the type, and the outcome goes out as a single local broadcast.
 */
package com.ixlerel.dev6373.app802892;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the phone's ringtone, notification sound or alarm sound: copies it into the
 * matching public folder, adds it to the media store and sets it as the default of that type.
 * Replies with the local broadcast RINGTONE_SET, or ERROR when it cannot.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Each extra and broadcast name is this prefix plus a suffix, so senders and receivers must
     * use these exact strings.
     */
    private static final String PREFIX = "com.ixlerel.dev6373.app802892.SetRingtoneService.";
    static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
    static final String BROADCAST_ERROR = PREFIX + "ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no intent nothing is done and no broadcast is sent.
        if (intent == null) {
            return;
        }
        AudioItem audioItem = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // 1, 2 and 4 are RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Stays false on every path except a completed setActualDefaultRingtoneUri, so these all
        // end in BROADCAST_ERROR: a missing item, an empty uri, an I/O or runtime failure, or a
        // null uri from saveSound.
        boolean set = false;
        if (audioItem != null && audioItem.uri != null && audioItem.uri.length() > 0) {
            try {
                // Asset items are read from the APK's assets. Any other uri is fetched as a URL
                // stream.
                InputStream in = audioItem.isAsset()
                        ? this.getAssets().open(audioItem.assetPath(folder))
                        : new URL(audioItem.uri).openStream();
                Uri soundUri;
                try {
                    soundUri = this.saveSound(in, Uri.parse(audioItem.uri).getLastPathSegment(), audioItem.title, type);
                } finally {
                    // The input is closed whether or not the save worked. A failure to close is an
                    // IOException and is caught below.
                    in.close();
                }
                // A null uri means the media store insert gave nothing back, so no default is
                // changed.
                if (soundUri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, soundUri);
                    set = true;
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(set ? BROADCAST_RINGTONE_SET : BROADCAST_ERROR));
    }

    // Copies the track into the public folder of the sound type and makes it a media store entry
    // marked as that type: by its path before Android 10, through the media store from then on.
    // An entry already holding the file is reused.
    private Uri saveSound(InputStream in, String name, String title, int type) throws IOException {
        // Notification maps to the Notifications folder and alarm to Alarms. Ringtone, and any
        // other type value, maps to Ringtones.
        String directoryType;
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            directoryType = Environment.DIRECTORY_NOTIFICATIONS;
        } else if (type == RingtoneManager.TYPE_ALARM) {
            directoryType = Environment.DIRECTORY_ALARMS;
        } else {
            directoryType = Environment.DIRECTORY_RINGTONES;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(name);
        // The extension is lowercased so "MP3" looks up as "mp3". A name with no extension the map
        // knows gets "audio/mpeg" below.
        String mimeType = extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()) : null;
        ContentValues values = new ContentValues();
        // Falls back to the file name when the item has no title or an empty one.
        values.put(MediaStore.MediaColumns.TITLE, title != null && title.length() > 0 ? title : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        // For types 1, 2 and 4 exactly one of the three flags is true. Any other type value sets
        // none of them, yet the file is still saved to Ringtones.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = this.getContentResolver();
        // From API 29 the entry is created or found first, by display name and relative path, and
        // the bytes are then written through its uri. Setting the same file again therefore
        // rewrites one entry instead of adding a second.
        if (Build.VERSION.SDK_INT >= 29) {
            // The trailing slash is kept, and the same string is used in the selection, so later
            // lookups match the stored value, e.g. "Ringtones/".
            String relativePath = directoryType + "/";
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            Uri soundUri = this.findOrInsert(resolver, contentUri, values, MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?", new String[]{name, relativePath});
            if (soundUri != null) {
                // Throwing when the provider gives no stream makes the caller send ERROR instead
                // of setting an empty entry.
                OutputStream out = resolver.openOutputStream(soundUri, "w");
                if (out == null) {
                    throw new IOException("Cannot write " + soundUri);
                }
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            }
            // Null when the insert failed; in that case no bytes were written.
            return soundUri;
        }
        File directory = Environment.getExternalStoragePublicDirectory(directoryType);
        // The public directory is created when missing. If it still cannot be made, the
        // IOException ends in an ERROR broadcast.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        File file = new File(directory, name);
        // A file of the same name already in the directory is truncated and overwritten.
        OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            out.close();
        }
        // The path and size are added only after the copy, so SIZE is the length actually written.
        // The entry is then matched by that absolute path.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        return this.findOrInsert(resolver, contentUri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
    }

    // Updates the entry the selection finds, or inserts a new one.
    private Uri findOrInsert(ContentResolver resolver, Uri contentUri, ContentValues values, String selection, String[] selectionArgs) {
        // Only _ID is queried. The first matching row is updated with all the given values and its
        // uri returned. The cursor is closed in finally, on the early return too.
        Cursor cursor = resolver.query(contentUri, new String[]{MediaStore.MediaColumns._ID}, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    Uri itemUri = ContentUris.withAppendedId(contentUri, cursor.getLong(0));
                    resolver.update(itemUri, values, null, null);
                    return itemUri;
                }
            } finally {
                cursor.close();
            }
        }
        // Reached when the query gave no cursor or no row. The insert itself may return null.
        return resolver.insert(contentUri, values);
    }

    /**
     * Copies in 8 KiB chunks until end of stream. Neither stream is closed here; the callers close
     * both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
