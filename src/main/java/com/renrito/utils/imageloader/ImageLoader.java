/*
 * Displays a remote image in a view through Glide.
 */
package com.renrito.utils.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

// Loads a remote image into a view (through Glide's caches).
public class ImageLoader {
    private final Context context;

    private ImageLoader(Context context) {
        // Keeps only the application context, so no loader holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public static ImageLoader getInstance(Context context) {
        // Each call makes a new loader.
        return new ImageLoader(context);
    }

    public void DisplayImage(String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
