/*
 * Copies each PNG at the root of the app's assets into its external files folder under the same
 * name, replacing any file already there.
 */
package com.renrito.report;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Copies the app's assets (the default head images) into its external files folder.
public class AssetCopyer {
    private final Context context;

    public AssetCopyer(Context context) {
        this.context = context;
    }

    public void copy() throws IOException {
        File dir = context.getExternalFilesDir(null);
        for (String name : context.getAssets().list("")) {
            // Names containing "/" are skipped, so only root-level PNG files are copied.
            if (!name.endsWith(".png") || name.contains("/")) {
                continue;
            }
            // Both streams close even when a read or write fails; that IOException leaves copy()
            // and the remaining files are not copied.
            try (InputStream in = context.getAssets().open(name);
                 OutputStream out = new FileOutputStream(new File(dir, name))) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
