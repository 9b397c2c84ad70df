/*
 * Turns a bitmap into a round avatar and writes bitmaps as PNG files into the head-image folder;
 * the two static methods share no state.
 */
package com.renrito.report;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.renrito.utils.BCUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapToRound_Util {
    // The largest centred circle of the bitmap, transparent outside it.
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first as a mask; with SRC_IN the bitmap drawn next keeps only the
        // pixels that fall inside it.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Crops the centred square: a 300x200 bitmap gives size 200, left 50 and top 0.
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    // Saves a PNG in the head-image folder.
    public static File saveImage(Bitmap bitmap, String fileName) {
        File file = new File(BCUtil.getHeadImagePath(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress reports failure by returning false, so that is turned into an IOException
            // to share the cleanup below.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Could not write image " + file);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Deletes the partly written file, and the null return tells the caller that no image
            // was saved.
            file.delete();
            return null;
        }
        return file;
    }
}
