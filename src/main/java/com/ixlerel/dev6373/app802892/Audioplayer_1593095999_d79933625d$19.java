/*
 * Closes dialog 3 and shows a long toast saying that track info could not be fetched.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_d79933625d$19 implements Runnable {
  final Audioplayer_1593095999_d79933625d this$0;

  Audioplayer_1593095999_d79933625d$19(Audioplayer_1593095999_d79933625d activity)
  {
    this$0 = activity;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // The literal 1 equals Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
