/*
 * Runnable that closes dialog 3 and reports with a long toast that track info could not be
 * fetched.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_0ccfbdb821$19
  implements Runnable
{
  final Audioplayer_1593095999_0ccfbdb821 outer;
  
  Audioplayer_1593095999_0ccfbdb821$19(Audioplayer_1593095999_0ccfbdb821 outer)
  {
    this.outer = outer;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
  }
}
