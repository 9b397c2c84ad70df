/*
 * Glide transformation that turns avatars into circles by handing each bitmap to
 * BitmapToRound_Util.
 */
package com.renrito.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.renrito.report.BitmapToRound_Util;

// Crops an image to a circle for avatars.
public class GlideCircleTransform extends BitmapTransformation {
    public GlideCircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The pool and the requested output size are not used.
        return BitmapToRound_Util.toRoundBitmap(toTransform);
    }

    @Override
    public String getId() {
        // All instances report the same id, so Glide caches treat them as one transformation.
        return getClass().getName();
    }
}
