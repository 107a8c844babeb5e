/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a toast; the 1
 * passed to makeText is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_f3ce8390f0$19
    implements Runnable
{

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1593095999_f3ce8390f0 this$0;

    Audioplayer_1593095999_f3ce8390f0$19(Audioplayer_1593095999_f3ce8390f0 audioplayer_1593095999_f3ce8390f0)
    {
        super();
        this.this$0 = audioplayer_1593095999_f3ce8390f0;
    }
}
