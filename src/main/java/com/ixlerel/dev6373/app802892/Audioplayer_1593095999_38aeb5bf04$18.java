/*
 * Runnable that shows the info dialog for one AudioItem with only its title and description,
 * blanking artist, album, genre and comment; it follows the same steps as the TrackInfo listener,
 * except that access$5500 runs before the fields are filled.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_38aeb5bf04$18 
	implements Runnable
{	  
	final Audioplayer_1593095999_38aeb5bf04 audioplayer;
	final AudioItem item;

	Audioplayer_1593095999_38aeb5bf04$18(Audioplayer_1593095999_38aeb5bf04 audioplayer, AudioItem item)
	{
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audioplayer.removeDialog(3);
		Audioplayer_1593095999_38aeb5bf04.access$5300(audioplayer);
		Audioplayer_1593095999_38aeb5bf04.access$5500(audioplayer);
		audioplayer.infoTitle = item.title;
		audioplayer.infoArtist = "";
		audioplayer.infoAlbum = "";
		audioplayer.infoGenre = "";
		audioplayer.infoComment = "";
		audioplayer.infoDescription = item.description;
		Audioplayer_1593095999_38aeb5bf04.access$5100(audioplayer);
		audioplayer.infoDialogPending = true;
		audioplayer.showDialog(2);
	}
}
