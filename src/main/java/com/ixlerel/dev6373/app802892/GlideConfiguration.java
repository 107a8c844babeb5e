package com.ixlerel.dev6373.app802892;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(f_2 builder) {
        // PREFER_ARGB_8888 favours full 32-bit colour at four bytes per pixel over smaller
        // formats.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
