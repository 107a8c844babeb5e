package com.ixlerel.dev6373.app802892;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists in the background
 * instead of blocking the main thread.
 * 
 * The service implements a static method for generating clearly structured load intents.
 */
public class Audioplayer_1593095999_3f866001db_PlaylistManager extends
        IntentService {

    /**
     * Action and broadcast names share the prefix returned by getPrefix(). The extra keys further
     * down use a shorter prefix, so prefix matching on broadcasts does not cover extras.
     */
    public static final String LOAD_ACTION = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.action.LOAD";
    public static final String EXPAND_ACTION = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.action.EXPAND";
    public static final String CANCEL_ACTION = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.action.CANCEL";
    public static final String SAVE_ACTION = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.action.SAVE";
    
    public static final String PLAYLIST_LOADED_BROADCAST = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED_BROADCAST = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_EXPANDED_BROADCAST = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_SAVED_BROADCAST = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ERROR_BROADCAST = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.broadcast.ERROR";
    
    public static final String FILENAME_EXTRA = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
    public static final String MAX_AGE_EXTRA = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String FILES_RES_EXTRA = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
    public static final String TITLES_RES_EXTRA = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
    public static final String DESCRIPTIONS_RES_EXTRA = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String TRACK_TYPES_RES_EXTRA = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String SAVE_AFTER_EXPANDING_EXTRA = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String PLAYLIST_ID_EXTRA = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
    public static final String STATUS_EXTRA = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";
    
    private static final String PREFERENCES_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    
    /**
     * This is static, so it is shared by every instance of the service and outlives onDestroy for
     * as long as the process lives. It is written from the worker thread in onHandleIntent.
     */
    private static Playlist currentPlaylist = null;
    
    /**
     * Every change goes through updateStatus, which also persists it. That lets the static helpers
     * read it through getStatus without a service instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /* The instance of the loader if any is currently running */
    private volatile Playlist.PlaylistLoader loader;
    /* The instance of the expander if any is currently running */
    private volatile Playlist.PlaylistExpander expander;
    
    /**
     * This is set on the main thread in onStartCommand and read on the worker thread, so it must
     * stay volatile. Nothing resets it, so every later intent handled by this instance sees the
     * cancellation.
     */
    private volatile boolean cancelled = false;
    
    private LocalBroadcastManager broadcaster;
    
    /**
     * The name is used for the worker thread that runs onHandleIntent.
     */
    public Audioplayer_1593095999_3f866001db_PlaylistManager() {
        super("Audioplayer_1593095999_3f866001db_PlaylistManager");
    }
    
    /**Convenience method for creating a LOAD intent*/
    static Intent createLoadIntent( Context packageContext, String filename ) {
        
        Intent intent = new Intent( LOAD_ACTION, null, packageContext, Audioplayer_1593095999_3f866001db_PlaylistManager.class );
        intent.putExtra( FILENAME_EXTRA, filename );
        // 0 turns the age check off, because loadPlaylist only checks positive values. Without
        // this extra, onHandleIntent falls back to one day.
        intent.putExtra( MAX_AGE_EXTRA, 0L );           // Don't consider max age when creating load intent
        
        return intent;
    }
    
    /**Loads the playlist with the given filename */
    private Playlist loadPlaylist( String filename, long maxAgeInMilliSecs ) {

        Playlist playlist = null;
   
        loader = new Playlist.PlaylistLoader();
        // error check
        if ( loader == null ) {
            return playlist;
        }
        try {
            // Taken before loading, so the time spent loading does not count toward the file's
            // age.
            long now = System.currentTimeMillis();
            
            loader.load( this, filename );

            // If the loading was cancelled or failed, then no playlist is returned.
            if ( loader.isCancelled() || loader.isFailed() ) {
                playlist = null;
                if ( !loader.isCancelled() ) {
                    updateStatus( PlaylistStatus.ERROR_LOADING );
                }
            }
            // If the playlist has been modified too long ago, then it is not loaded.
            else {
                long lastModified = loader.lastModified;
                // With the one-day default, maxAge is 86,400,000 ms. A file written 25 hours ago
                // has fileAge 90,000,000 and is reported STALE. A timestamp ahead of now gives a
                // negative age, which is also STALE.
                long fileAge = now - lastModified;
                // Only check positive maxAge values, i.e. if max. age check should be performed    
                // Also check negative file age value if the file has a modification date, which
                // is in the future compared to the "now" timestamp.
                if ( maxAgeInMilliSecs > 0  &&  ( fileAge < 0 ||  fileAge > maxAgeInMilliSecs )) {
                    playlist = null;
                    // Returning null makes onHandleIntent send NOT_LOADED with STATUS_EXTRA=STALE,
                    // and the previous current playlist is kept.
                    updateStatus( PlaylistStatus.STALE );
                }
                else {
                    playlist = loader.getPlaylist( this );
                    updateStatus( PlaylistStatus.FRESH );
                }
            }
            
        } catch ( FileNotFoundException e ) {
            // This catch must stay ahead of the IOException catch, because FileNotFoundException
            // is its subclass. It reports NOT_FOUND rather than ERROR_LOADING.
            updateStatus( PlaylistStatus.NOT_FOUND );
            
        } catch ( IOException e )  {
            e.printStackTrace();
            updateStatus( PlaylistStatus.ERROR_LOADING );
        }
        
        return playlist;
        
    }

    /**
     * Reads the persisted status. Returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus( ContextWrapper context ) {
        PlaylistStatus resultStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.
                getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );    
        if ( settings != null && settings.contains( STATUS_KEY ) ) {
            String statusAsString = settings.getString( STATUS_KEY, PlaylistStatus.UNKNOWN.name() );
            // valueOf throws IllegalArgumentException for a name that is not a constant. Renaming
            // a PlaylistStatus constant breaks reading a status saved under the old name.
            resultStatus = PlaylistStatus.valueOf( statusAsString );
        }    
        return resultStatus;
    }

    /**
     * Matches the start of the action and broadcast constants above, including the trailing dot.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.";
    }


    static void setCurrentPlaylist( Playlist playlist ) {
        currentPlaylist = playlist;
    }

    private void savePlaylist( Playlist playlist, String filename ) {
        
        // A null or empty filename writes nothing, reports ERROR_SAVING and sends an error
        // broadcast.
        if ( playlist != null &&  filename != null && !"".equals( filename ) ) {
            updateStatus( PlaylistStatus.SAVING );
            
            try {
                // Loader is reused for saving
                loader = new Playlist.PlaylistLoader( playlist );
                // error check
                if ( loader == null ) {
                    return;
                }
                loader.save( this, filename );

                updateStatus( PlaylistStatus.SAVED );
                
                broadcastPlaylistSaved( filename );
                
            } catch ( IOException e ) {
                e.printStackTrace();
                updateStatus( PlaylistStatus.ERROR_SAVING );
                broadcastError( filename, null );
            }
        }
        else {
            updateStatus( PlaylistStatus.ERROR_SAVING );
            broadcastError( filename, null );
        }
    }
    
    /**
     * The field is set before persisting, because broadcastError reads it for STATUS_EXTRA.
     * Callers must update the status before broadcasting an error.
     */
    private void updateStatus( PlaylistStatus status ) {
        this.status = status;
        saveStatus( STATUS_KEY, status );
    }
    
    private void broadcastPlaylistSaved( String filename ) {
        
        // Use the LocalBroadcastManager for sending broadcasts on application scope!
        Intent intent = new Intent();
        intent.setAction( PLAYLIST_SAVED_BROADCAST );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        
        intent.putExtra( FILENAME_EXTRA, filename );
        
        // Broadcast the intent to signal the saving has finished
        broadcaster.sendBroadcast(intent);
    }
    
    /**
     * Saves the status with the given key
     */
    private void saveStatus( String key, PlaylistStatus status ) {
        
        SharedPreferences settings = getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );
        if ( settings != null ) {
            SharedPreferences.Editor editor = settings.edit();
            if ( editor != null ) {
                // For enum like types, just store the enum value as string preference.
                editor.putString( key, status.name() );
                // commit() writes synchronously, so getStatus sees the new value as soon as this
                // returns. That is acceptable here because it runs on the worker thread.
                editor.commit();
            }
        }    
    }

    /**
     * Receivers tell the cause apart by STATUS_EXTRA. The filename and playlist id are added only
     * when non-null.
     */
    private void broadcastError( String filename, String playlistId ) {

        // Use the LocalBroadcastManager for sending broadcasts on application scope!
        Intent intent = new Intent();
        intent.setAction( ERROR_BROADCAST );
        intent.addCategory( Intent.CATEGORY_DEFAULT );

        intent.putExtra( STATUS_EXTRA, status.name() );
        if ( filename != null ) {
            intent.putExtra( FILENAME_EXTRA, filename );
        }
        if ( playlistId != null ) {
            intent.putExtra( PLAYLIST_ID_EXTRA, playlistId );
        }
        
        // Broadcast the intent to signal the error
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Get the current playlist
     * @return the currentPlaylist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Tells if the current playlist is being expanded
     */
    static boolean isExpanding( ContextWrapper context ) {
        return getStatus( context ) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Tells if the current playlist is being loaded or expanded
     */
    static boolean isLoadingOrExpanding( ContextWrapper context ) {
        PlaylistStatus currentStatus = getStatus( context );
        return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Tells if the current playlist is being saved or expanded
     */
    static boolean isSavingOrExpanding( ContextWrapper context ) {
        PlaylistStatus currentStatus = getStatus( context );
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        broadcaster = LocalBroadcastManager.getInstance( this );
    }
    
    @Override
    public void onDestroy() {

        // Instruct a running loader/expander to cancel.
        // Exception: If the service is saving the playlist,
        //            then the loader should finish the saving.
        if ( status != PlaylistStatus.SAVING ) { 
            // Cancels by setting the loader state directly. The loader is expected to notice the
            // state while it runs.
            if ( loader != null && ( loader.isPending() || loader.isRunning() ) ) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;           
            }
        }
        if ( expander != null && ( expander.isPending() || expander.isRunning() ) ) {
            expander.cancel();
        }
        
        super.onDestroy();
    }
    
    /**
     * Runs on a single worker thread, one intent at a time, so LOAD, EXPAND and SAVE never overlap
     * within one instance.
     */
    @Override
    protected void onHandleIntent( Intent intent ) {
        
        if ( intent != null ) {
            
            String action = intent.getAction();
            
            if ( LOAD_ACTION.equals( action ) ) {        // LOAD_ACTION
                
                updateStatus( PlaylistStatus.LOADING );

                String filename = intent.getStringExtra( FILENAME_EXTRA );
                // The one-day default applies only when the extra is absent. createLoadIntent
                // always passes 0.
                long maxAge = intent.getLongExtra( MAX_AGE_EXTRA, DateUtils.DAY_IN_MILLIS );

                if ( filename != null && !"".equals( filename ) ) {
                    
                    Playlist playlist = loadPlaylist( filename, maxAge );
                    
                    // Checked after loading returns. The loader's own flag also catches a cancel
                    // issued from onDestroy.
                    if ( cancelled || ( loader != null && loader.isCancelled() ) || ( expander != null && expander.isCancelled() ) ) {
                        
                        updateStatus( PlaylistStatus.CANCELLED_LOADING );
                        
                        broadcastError( filename, null );
                    }
                    else {
                    
                        if ( playlist != null ) {
                            // Provide the loaded playlist to the AudioService
                            AudioService.setLoadedPlaylist( playlist );
                            if ( playlist != null ) {

                                // This can be received in more than one activity.
                                // Broadcasting and receiving does not have to be in the same class.
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction( PLAYLIST_LOADED_BROADCAST );
                                broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
                                
                                // The static playlist is replaced only on success. Failures take
                                // the NOT_LOADED branch and keep the old one.
                                currentPlaylist = playlist;

                                broadcastIntent.putExtra( FILENAME_EXTRA, filename );
                                broadcastIntent.putExtra( PLAYLIST_ID_EXTRA, playlist.id );

                                // Broadcast the intent to signal the loading has finished
                                broadcaster.sendBroadcast(broadcastIntent);

                            }
                        }
                        else {
                            // Don't remove the old playlist!
                            // -> use a dedicated NOT_LOADED intent for signalling if the playlist could not be loaded
                            
                            // This can be received in more than one activity.
                            // Broadcasting and receiving does not have to be in the same class.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction( PLAYLIST_NOT_LOADED_BROADCAST );
                            broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );

                            broadcastIntent.putExtra( STATUS_EXTRA, status.name() );
                            broadcastIntent.putExtra( FILENAME_EXTRA, filename );

                            // Broadcast the intent to signal that no new playlist has been loaded
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    }
                }
                else {
                    updateStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( filename, null );
                }
            }
            else if ( EXPAND_ACTION.equals( action ) ) { // EXPAND_ACTION
                
                updateStatus( PlaylistStatus.EXPANDING );

                Playlist playlist = null;
                // This local hides the static field of the same name. The static field is changed
                // only through setCurrentPlaylist.
                Playlist currentPlaylist = getCurrentPlaylist();

                // Without a current playlist there is nothing to expand
                if ( currentPlaylist == null ) {
                    updateStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                    return;
                }

                String playlistId = currentPlaylist != null ? currentPlaylist.id : null;

                String[] titles = null;
                String[] filenames = null;
                String[] urls = null;
                String[] durations = null;

                // All four resource ids must be supplied. A missing extra gives 0, which is not a
                // valid id for getStringArray.
                int files = intent.getIntExtra( FILES_RES_EXTRA, 0 );
                int titlesRes = intent.getIntExtra( TITLES_RES_EXTRA, 0 );
                int descriptionsRes = intent.getIntExtra( DESCRIPTIONS_RES_EXTRA, 0 );
                int trackTypesRes = intent.getIntExtra( TRACK_TYPES_RES_EXTRA, 0 );
                
                String filename = intent.getStringExtra( FILENAME_EXTRA );
                
                // A missing filename passes this check. savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = 
                        !"".equals( filename ) &&
                        intent.getBooleanExtra( SAVE_AFTER_EXPANDING_EXTRA, false );
                
                if ( cancelled ) {
                    
                    updateStatus( PlaylistStatus.CANCELLED_EXPANDING );
                    
                    broadcastError( null, playlistId );
                    return;
                }
                else if ( currentPlaylist != null ) {
                    Resources res = getResources();
                    if ( res != null ) {
                        // Kept in a field so that onStartCommand and onDestroy can cancel it while
                        // expand() runs.
                        expander = new Playlist.PlaylistExpander( currentPlaylist.id, currentPlaylist.title );
                        if ( expander != null ) {
                            filenames = res.getStringArray( files );
                            titles = res.getStringArray( titlesRes );
                            urls = res.getStringArray( descriptionsRes );
                            durations = res.getStringArray( trackTypesRes );
                            
                            // Only copy the settings of the playlist, but not the resources!
                            expander.repeat = currentPlaylist.repeat;
                            expander.autoPlay = currentPlaylist.autoPlay;
                            expander.shuffle = currentPlaylist.shuffle;
                            expander.startIndex = currentPlaylist.startIndex;
                            
                            // And expand the resource based playlist to playlist model by the expander
                            playlist = expander
                                    .setTracks( filenames, titles, urls, durations )
                                    .expand();
                        }
                    }
                }
                
                // If the expanding was cancelled, then no playlist is provided.
                if ( expander != null && expander.isCancelled() ) {
                    
                    updateStatus( PlaylistStatus.CANCELLED_EXPANDING );

                    broadcastError( null, playlistId );
                }
                else {
                    if ( playlist != null ) {

                        updateStatus( PlaylistStatus.EXPANDED );

                        AudioService.onPlaylistExpanded( playlist );
                        
                        if ( playlist != null ) {
                            // This can be received in more than one activity.
                            // Broadcasting and receiving does not have to be in the same class.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction( PLAYLIST_EXPANDED_BROADCAST );
                            broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );

                            // The static playlist is replaced before the broadcast, so receivers
                            // calling getCurrentPlaylist get the expanded playlist.
                            setCurrentPlaylist( playlist );

                            broadcastIntent.putExtra( PLAYLIST_ID_EXTRA, playlist.id );

                            // Broadcast the intent to signal the expanding has finished
                            broadcaster.sendBroadcast( broadcastIntent );
                        }

                        if ( saveAfterExpanding ) {
                            // Saving starts only after the EXPANDED broadcast. The final status
                            // becomes SAVED or ERROR_SAVING.
                            savePlaylist( playlist, filename );
                        }
                    }
                    else {
                        updateStatus( PlaylistStatus.ERROR_EXPANDING );
                        broadcastError( null, playlistId );
                    }
                }
            }
            else if ( SAVE_ACTION.equals( action ) ) {        // SAVE_ACTION
                
                // savePlaylist sets SAVING again itself. Setting it here marks the state before
                // the filename is checked.
                updateStatus( PlaylistStatus.SAVING );

                String filename = intent.getStringExtra( FILENAME_EXTRA );

                Playlist playlist = getCurrentPlaylist();
                
                savePlaylist( playlist, filename );
            }
            else if ( CANCEL_ACTION.equals( action ) ) {        // CANCEL_ACTION
                // Cancelling is handled in onStartCommand
            }
        }
    }
    
    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        
        if ( intent != null ) {
            String action = intent.getAction();
            if ( CANCEL_ACTION.equals( action ) ) {        // CANCEL_ACTION
                
                // Runs on the main thread right away, not behind queued intents. That is why an
                // active loader or expander can be interrupted.
                cancelled = true;
                
                if ( loader != null ) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;           
                }
                if ( expander != null ) {
                    expander.cancel();
                }
                
                // Stop this service
                stopSelf();
            }
        }
        
        // The super call queues the intent for onHandleIntent, CANCEL included. Skipping it would
        // stop all work from running.
        return super.onStartCommand( intent, flags, startId );
    }
    
}
