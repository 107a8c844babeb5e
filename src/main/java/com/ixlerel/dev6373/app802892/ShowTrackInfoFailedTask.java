/*
 * Runnable that closes dialog 3 on its owner activity and shows a long toast saying the track info
 * could not be fetched.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class ShowTrackInfoFailedTask
  implements Runnable
{
  final Audioplayer_1593095999_8e1f069850 owner;

  ShowTrackInfoFailedTask(Audioplayer_1593095999_8e1f069850 paramAudioplayer_1593095999_8e1f069850)
  {
    owner = paramAudioplayer_1593095999_8e1f069850;
  }

  @Override
  public final void run()
  {
    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
  }
}
