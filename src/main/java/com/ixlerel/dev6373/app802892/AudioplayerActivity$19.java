/*
 * Removes dialog 3 and shows a toast saying track info could not be obtained; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class AudioplayerActivity$19
  implements Runnable
{
  final AudioplayerActivity this$0;
  
  AudioplayerActivity$19(AudioplayerActivity paramAudioplayerActivity)
  {
    this.this$0 = paramAudioplayerActivity;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
