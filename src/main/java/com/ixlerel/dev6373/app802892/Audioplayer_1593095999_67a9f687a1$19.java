/*
 * Removes dialog 3 and shows a toast saying track info could not be obtained, using the held
 * activity as the toast context.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

/*package*/ final class Audioplayer_1593095999_67a9f687a1$19 implements Runnable {
    final Audioplayer_1593095999_67a9f687a1 this$0;

    Audioplayer_1593095999_67a9f687a1$19(Audioplayer_1593095999_67a9f687a1 activity)
    {
        this$0 = activity;
    }

        @Override
        public final void run()
        {
          this$0.removeDialog(3);
          Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
        }
      }
