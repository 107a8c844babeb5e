/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus both in
 * the status field and in shared preferences, so the static readStatus and is* helpers can check
 * progress from other components. The static lastPlaylist links the actions: a successful load or
 * expand stores its playlist there, and later EXPAND and SAVE intents use it as their input, so a
 * load must succeed before either can do work. Cancel intents are caught in onStartCommand, which
 * acts on the loader and expander fields while onHandleIntent may still be running.
 */
package com.ixlerel.dev6373.app802892;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1593095999_67a9f687a1_PlaylistManager extends IntentService {
   /**
    * Static, so it outlives a single service instance. Successful LOAD and EXPAND set it, EXPAND
    * and SAVE read it, and getLastPlaylist/setLastPlaylist expose it.
    */
   private static Playlist lastPlaylist;
   /**
    * Written on the worker thread in onHandleIntent and read on the main thread by onStartCommand
    * and onDestroy, hence volatile. The same holds for cancelled, loader and status.
    */
   private volatile Playlist.PlaylistExpander expander;
   /**
    * This class only ever sets it to true. Once a cancel arrives, every later LOAD or EXPAND
    * handled by the same instance reports a cancellation.
    */
   private volatile boolean cancelled;
   private LocalBroadcastManager localBroadcaster;
   private volatile Playlist.PlaylistLoader loader;
   private volatile PlaylistStatus status;

   public Audioplayer_1593095999_67a9f687a1_PlaylistManager() {
      super("Audioplayer_1593095999_67a9f687a1_PlaylistManager");
      // Starts as UNKNOWN in memory only. The persisted value keeps whatever was last written
      // until setStatus runs.
      this.status = PlaylistStatus.UNKNOWN;
   }

   /**
    * Built from getActionPrefix(); for example, ACTION_LOAD ends in "PlaylistManager.action.LOAD".
    */
   public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
   public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
   public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
   public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
   public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   public static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
   public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
   public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
   public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
   public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
   public static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";
   public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
   public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   /**
    * A maxAge of 0 or less disables the freshness check in loadPlaylist. A positive value is a
    * limit in milliseconds.
    */
   public static final long MAX_AGE_DONT_CARE = 0L;
   public static final String TRANSMISSION_ERROR = getActionPrefix() + "broadcast.ERROR";
   public static final String TRANSMISSION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
   public static final String TRANSMISSION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
   public static final String TRANSMISSION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
   public static final String TRANSMISSION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

   /**
    * Builds an explicit LOAD intent for this service. MAX_AGE_DONT_CARE accepts the file however
    * old it is, whereas an intent without this extra gets the one-day default in onHandleIntent.
    */
   static Intent createLoadIntent(Context context, String filename) {
      Intent intent = new Intent(ACTION_LOAD, (Uri)null, context, Audioplayer_1593095999_67a9f687a1_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_DONT_CARE);
      return intent;
   }

   /**
    * Returns null when the file is missing, unreadable, stale, cancelled or failed. Only a fresh
    * playlist becomes non-null; onHandleIntent passes it to AudioService.
    */
   private Playlist loadPlaylist(String filename, long maxAge) {
      this.loader = new Playlist.PlaylistLoader();
      Playlist.PlaylistLoader currentLoader = this.loader;
      Playlist playlist = null;
      if(currentLoader != null) {
         try {
            // Captured before load() so the age is measured from when loading began.
            long now = System.currentTimeMillis();
            this.loader.load(this, filename);
            // A load that was cancelled without failing leaves the status at LOADING and returns
            // null. The caller then sees the cancellation and sets CANCELLED_LOADING.
            if(!this.loader.isCancelled() && !this.loader.hasFailed()) {
               long age = now - this.loader.lastModified;
               // Example: maxAge 86400000 (one day) with a file modified 172800000 ms before now
               // gives age > maxAge, so STALE. A negative age, from a modification time later than
               // now, is also stale.
               if(maxAge > MAX_AGE_DONT_CARE && (age < MAX_AGE_DONT_CARE || age > maxAge)) {
                  this.setStatus(PlaylistStatus.STALE);
                  return playlist;
               }

               playlist = this.loader.getPlaylist(this);
               this.setStatus(PlaylistStatus.FRESH);
            } else if(this.loader.hasFailed()) {
               this.setStatus(PlaylistStatus.ERROR_LOADING);
            }

            return playlist;
         } catch(FileNotFoundException e) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
         } catch(IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
            return playlist;
         }
      }

      return playlist;
   }

   /**
    * Reads the value writeStatus stores under "STATUS" and returns UNKNOWN when none is stored.
    * valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
    */
   static PlaylistStatus readStatus(ContextWrapper wrapper) {
      SharedPreferences preferences = wrapper.getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_67a9f687a1.PlaylistManager", 0);
      PlaylistStatus result;
      if(preferences != null && preferences.contains("STATUS")) {
         String name = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
         result = PlaylistStatus.valueOf(name);
      } else {
         result = PlaylistStatus.UNKNOWN;
      }

      return result;
   }

   static Playlist getLastPlaylist() {
      return lastPlaylist;
   }

   public static String getActionPrefix() {
      return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_67a9f687a1.PlaylistManager.";
   }

   static void setLastPlaylist(Playlist playlist) {
      lastPlaylist = playlist;
   }

   /**
    * Any path that does not reach SAVED ends in ERROR_SAVING plus an error broadcast: a null
    * playlist, a null or empty filename, or an IOException from save().
    */
   private void savePlaylist(Playlist playlist, String filename) {
      if(playlist != null && filename != null && !"".equals(filename)) {
         this.setStatus(PlaylistStatus.SAVING);
         // Kept in the loader field so onDestroy can see it; there the SAVING status stops it from
         // being flagged as cancelled.
         this.loader = new Playlist.PlaylistLoader(playlist);
         if(this.loader == null) {
            return;
         }

         try {
            this.loader.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(filename);
            return;
         } catch(IOException e) {
            e.printStackTrace();
         }
      }

      this.setStatus(PlaylistStatus.ERROR_SAVING);
      this.broadcastError(filename, (String)null);
   }

   /**
    * Updates the in-memory value used by broadcastError and the not-loaded broadcast, then
    * persists it. Callers set the status before broadcasting so the broadcast carries the new
    * value.
    */
   private void setStatus(PlaylistStatus status) {
      this.status = status;
      this.writeStatus("STATUS", status);
   }

   private void broadcastPlaylistSaved(String filename) {
      Intent intent = new Intent();
      intent.setAction(TRANSMISSION_PLAYLIST_SAVED);
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra(EXTRA_FILENAME, filename);
      this.localBroadcaster.sendBroadcast(intent);
   }

   // Persisted so other components can query the state through readStatus().
   private void writeStatus(String key, PlaylistStatus value) {
      SharedPreferences preferences = this.getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_67a9f687a1.PlaylistManager", 0);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString(key, value.name());
            // commit() writes synchronously. setStatus is only called from onHandleIntent paths,
            // which run on the worker thread.
            editor.commit();
         }
      }
   }

   /**
    * The current status is always included so receivers can tell the cause, for example
    * CANCELLED_LOADING or ERROR_SAVING. Filename and playlist id are added only when non-null.
    */
   private void broadcastError(String filename, String playlistId) {
      Intent intent = new Intent();
      intent.setAction(TRANSMISSION_ERROR);
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra(EXTRA_STATUS, this.status.name());
      if(filename != null) {
         intent.putExtra(EXTRA_FILENAME, filename);
      }

      if(playlistId != null) {
         intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }

      this.localBroadcaster.sendBroadcast(intent);
   }

   /**
    * Reads the persisted status, not the in-memory field, so it reflects the last value written by
    * any instance.
    */
   static boolean isExpanding(ContextWrapper wrapper) {
      boolean expanding;
      if(readStatus(wrapper) == PlaylistStatus.EXPANDING) {
         expanding = true;
      } else {
         expanding = false;
      }

      return expanding;
   }

   /**
    * EXPANDING counts here and in isSaving, so both return true during an expansion.
    */
   static boolean isLoading(ContextWrapper wrapper) {
      PlaylistStatus current = readStatus(wrapper);
      return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
   }

   static boolean isSaving(ContextWrapper wrapper) {
      PlaylistStatus current = readStatus(wrapper);
      return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Every broadcast method sends through this instance.
      this.localBroadcaster = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy() {
      // A loader that is saving is left alone. A loading loader that is pending or running is
      // flagged CANCELLED.
      if(this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
         this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      if(null != this.expander && (this.expander.isPending() || this.expander.isRunning())) {
         this.expander.cancel();
      }

      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      if(intent != null) {
         String action = intent.getAction();
         if(ACTION_LOAD.equals(action)) {
            // Used when the intent lacks the max-age extra; 86400000 ms is 24 hours.
            long defaultMaxAge = 86400000L;
            this.setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, defaultMaxAge);
            // A null or empty filename skips loading and is reported as ERROR_LOADING.
            if(filename != null && !"".equals(filename)) {
               Playlist playlist = this.loadPlaylist(filename, maxAge);
               boolean wasCancelled;
               // Cancellation can come from the service flag or from either worker having been
               // flagged by onStartCommand. Any of them yields CANCELLED_LOADING, even when a
               // playlist was loaded.
               if(!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                  wasCancelled = false;
               } else {
                  wasCancelled = true;
               }

               if(wasCancelled) {
                  this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                  this.broadcastError(filename, (String)null);
                  return;
               }

               if(playlist != null) {
                  AudioService.onPlaylistLoaded(playlist);
                  if(playlist != null) {
                     Intent loaded = new Intent();
                     loaded.setAction(TRANSMISSION_PLAYLIST_LOADED);
                     loaded.addCategory("android.intent.category.DEFAULT");
                     // Stored before the broadcast is sent, so receivers calling getLastPlaylist
                     // get this playlist.
                     lastPlaylist = playlist;
                     loaded.putExtra(EXTRA_FILENAME, filename);
                     loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                     this.localBroadcaster.sendBroadcast(loaded);
                  }
                  return;
               }

               // Reached when loadPlaylist returned null without a cancellation. The status extra
               // holds the reason, such as STALE, NOT_FOUND or ERROR_LOADING.
               Intent notLoaded = new Intent();
               notLoaded.setAction(TRANSMISSION_PLAYLIST_NOT_LOADED);
               notLoaded.addCategory("android.intent.category.DEFAULT");
               notLoaded.putExtra(EXTRA_STATUS, this.status.name());
               notLoaded.putExtra(EXTRA_FILENAME, filename);
               this.localBroadcaster.sendBroadcast(notLoaded);
               return;
            }

            this.setStatus(PlaylistStatus.ERROR_LOADING);
            this.broadcastError(filename, (String)null);
            return;
         }

         if(ACTION_EXPAND.equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the last loaded or expanded playlist, not on anything carried by
            // the intent.
            Playlist source = lastPlaylist;
            if(source != null) {
               String playlistId = source.id;
               boolean saveAfterExpanding = false;
               // A missing extra defaults to 0. Each of the four ids is passed to getStringArray
               // below, so all four are expected.
               int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               String filename = intent.getStringExtra(EXTRA_FILENAME);
               // getStringExtra can return null, which passes this test; savePlaylist then rejects
               // the null name with ERROR_SAVING.
               if(!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                  saveAfterExpanding = true;
               }

               Playlist expanded = null;
               if(this.cancelled) {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError((String)null, source.id);
                  return;
               } else if(source != null) {
                  Resources resources = this.getResources();
                  if(resources != null) {
                     // The expander keeps the source id and name and copies author, description,
                     // artwork and genre from the source before expand() runs.
                     this.expander = new Playlist.PlaylistExpander(source.id, source.name);
                     if(this.expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        Playlist.PlaylistExpander currentExpander = this.expander;
                        currentExpander.author = source.author;
                        currentExpander.description = source.description;
                        currentExpander.artwork = source.artwork;
                        currentExpander.genre = source.genre;
                        expanded = currentExpander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                     }
                  }
               }

               // Checked after expand() returns because onStartCommand can cancel the expander
               // meanwhile. A cancelled expansion is reported even if a playlist came back.
               if(this.expander != null && this.expander.isCancelled()) {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError((String)null, playlistId);
                  return;
               }

               if(expanded != null) {
                  // With saveAfterExpanding set, the status then moves on through SAVING to SAVED
                  // or ERROR_SAVING.
                  this.setStatus(PlaylistStatus.EXPANDED);
                  AudioService.onPlaylistExpanded(expanded);
                  if(expanded != null) {
                     Intent expandedIntent = new Intent();
                     expandedIntent.setAction(TRANSMISSION_PLAYLIST_EXPANDED);
                     expandedIntent.addCategory("android.intent.category.DEFAULT");
                     lastPlaylist = expanded;
                     expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                     this.localBroadcaster.sendBroadcast(expandedIntent);
                  }

                  if(saveAfterExpanding) {
                     this.savePlaylist(expanded, filename);
                     return;
                  }
               } else {
                  this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                  this.broadcastError((String)null, playlistId);
               }

               return;
            }

            // No playlist has been loaded or expanded yet, so there is no id to report.
            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            this.broadcastError((String)null, (String)null);
            return;
         }

         if(ACTION_SAVE.equals(action)) {
            // Saves whatever lastPlaylist holds; if it is null, savePlaylist reports ERROR_SAVING.
            this.setStatus(PlaylistStatus.SAVING);
            this.savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            return;
         }

         ACTION_CANCEL.equals(action);
      }

   }

   // Cancel requests are handled here, on the main thread, so they reach the running worker.
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // Sets the flag and flags both workers so a running onHandleIntent sees the cancellation at
      // its next check. stopSelf() then leads to onDestroy.
      if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
         this.cancelled = true;
         if(null != this.loader) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }

         if(null != this.expander) {
            this.expander.cancel();
         }

         this.stopSelf();
      }

      // The cancel intent is still passed on, so it is also queued for onHandleIntent like any
      // other intent.
      return super.onStartCommand(intent, flags, startId);
   }
}
