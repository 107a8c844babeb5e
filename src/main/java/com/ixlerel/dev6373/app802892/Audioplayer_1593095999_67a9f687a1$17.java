/*
 * Receives track info for one audio item and refreshes the activity. It removes dialog 3 and
 * clears the old track fields. It fills name and path from the item and artist, album and genre
 * from the info. It then updates the display, marks the dialog ready and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

/*package*/ final class Audioplayer_1593095999_67a9f687a1$17 implements TrackInfoListener {
    final Audioplayer_1593095999_67a9f687a1 this$0;
    final AudioItem val$item;

    Audioplayer_1593095999_67a9f687a1$17(Audioplayer_1593095999_67a9f687a1 activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }

        @Override
        public final void onTrackInfo(TrackInfo info)
        {
          this$0.removeDialog(3);
          Audioplayer_1593095999_67a9f687a1.clearTrackInfo(this$0);
          this$0.trackName = val$item.name;
          if (info != null) {
            this$0.trackArtist = info.artist;
            this$0.trackAlbum = info.album;
            this$0.trackGenre = info.genre;
          }
          else {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
          }
          this$0.trackSubtitle = "";
          this$0.trackPath = val$item.path;
          Audioplayer_1593095999_67a9f687a1.updateTrackDisplay(this$0);
          this$0.dialogReady = true;
          Audioplayer_1593095999_67a9f687a1.prepareTrackDialog(this$0);
          this$0.showDialog(2);
        }
      }
