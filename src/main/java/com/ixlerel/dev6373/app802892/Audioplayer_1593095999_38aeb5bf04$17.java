/*
 * Fills the activity's info fields from one AudioItem and the TrackInfo that was looked up, then
 * shows dialog 2 in place of dialog 3.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_38aeb5bf04$17 
	implements TrackInfoListener 
{
	final Audioplayer_1593095999_38aeb5bf04 audioplayer;
	final AudioItem item;

	Audioplayer_1593095999_38aeb5bf04$17(Audioplayer_1593095999_38aeb5bf04 audioplayer, AudioItem item)
	{
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		audioplayer.removeDialog(3);
		Audioplayer_1593095999_38aeb5bf04.access$5300(audioplayer);
		audioplayer.infoTitle = item.title;
		// A null result still shows the dialog, with artist, album and genre blanked rather than
		// left over from an earlier item.
		if (trackInfo != null)
		{
			audioplayer.infoArtist = trackInfo.artist;
			audioplayer.infoAlbum = trackInfo.album;
			audioplayer.infoGenre = trackInfo.genre;
		}
		else
		{
			audioplayer.infoArtist = "";
			audioplayer.infoAlbum = "";
			audioplayer.infoGenre = "";
		}
		// The comment field is always cleared, and the title and description always come from the
		// item, not from TrackInfo.
		audioplayer.infoComment = "";
		audioplayer.infoDescription = item.description;
		Audioplayer_1593095999_38aeb5bf04.access$5100(audioplayer);
		audioplayer.infoDialogPending = true;
		Audioplayer_1593095999_38aeb5bf04.access$5500(audioplayer);
		audioplayer.showDialog(2);
	}
}
