/*
 * Process-wide image loader created lazily by getInstance. It holds a disk cache, a pool of five
 * threads and a Handler bound to the thread that first calls getInstance, plus a map recording the
 * URL each ImageView last asked for.
 */
package com.obralix.videodownloader.ui.imagecache;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.obralix.videodownloader.pro.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static ImageLoader instance;
    private Context context;
    /**
     * Weak keys let an ImageView be collected once nothing else holds it, and the synchronized
     * wrapper serialises access across threads.
     */
    private Map<ImageView, String> urlMap = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    Handler handler = new Handler();
    DiskCache diskCache;
    ExecutorService executor;
    final int placeholderRes = R.drawable.playlist_default;


    private ImageLoader(Context context) {
        diskCache = new DiskCache(context);
        executor = Executors.newFixedThreadPool(5);
        this.context = context;
    }

    public static ImageLoader getInstance(Context context){
        // Later calls return the first instance and ignore their context.
        if(instance == null)
            instance = new ImageLoader(context);
        return instance;
    }
}
