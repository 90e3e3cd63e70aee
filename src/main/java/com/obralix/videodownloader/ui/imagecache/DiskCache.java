/*
 * Picks a cache directory on external storage when it is mounted, otherwise the app's internal
 * cache. Each URL maps to a file there named by the URL's hash code, and saveBitmap writes a PNG
 * to the same file that getFile returns.
 */
package com.obralix.videodownloader.ui.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskCache {
    private File cacheDir;

    public DiskCache(Context context) {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "LazyList");
        else
            cacheDir = context.getCacheDir();

        if(!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File getFile(String url) {
        // Example: a URL whose hashCode is -42 maps to a file named "-42"; negative hashes keep
        // their minus sign.
        String filename = String.valueOf(url.hashCode());
        return new File(cacheDir, filename);
    }

    public void saveBitmap(String url, Bitmap bitmap) {
        if (bitmap == null)
            return;

        String filename = String.valueOf(url.hashCode());
        File f = new File(cacheDir, filename);

        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
