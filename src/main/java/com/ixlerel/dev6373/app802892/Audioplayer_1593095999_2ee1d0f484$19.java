/*
 * Closes dialog 3 and shows a toast with the unable_to_get_track_info string, using the activity
 * as the context.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_2ee1d0f484$19
  implements Runnable
{
  final Audioplayer_1593095999_2ee1d0f484 this$0;

  Audioplayer_1593095999_2ee1d0f484$19(Audioplayer_1593095999_2ee1d0f484 activity)
  {
    this.this$0 = activity;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
