/*
 * Glide module that makes decoded images prefer ARGB_8888 over Glide's default format, keeping
 * full colour depth at the cost of memory.
 */
package com.ixlerel.dev6373.app802892;

import android.content.Context;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * No extra components are registered; Glide's built-in ones are used.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
