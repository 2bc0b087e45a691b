package com.renreto.imly.util;

import android.content.Context;

import unnamed.GlideModuleBase;
import unnamed.GlideSettingsBuilder;
import unnamed.ImageDecodeFormat;
import unnamed.ImageLoadOptions;

/**
 * Sets the default decode format for every image load; ARGB_8888 keeps full colour and alpha at
 * four bytes per pixel.
 */
public class MyGlideModule extends GlideModuleBase {
    @Override
    public void applyOptions(Context context, GlideSettingsBuilder builder) {
        // Use ARGB_8888 as the default decode format
        builder.setDefaultOptions(new ImageLoadOptions().format(ImageDecodeFormat.PREFER_ARGB_8888));
    }
}
