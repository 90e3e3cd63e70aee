/*
 * Helpers for list setup and for reading a video file's pixel dimensions from its metadata.
 */
package com.obralix.videodownloader.util;

import android.media.MediaMetadataRetriever;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;

public class RecyclerViewUtils {

    public static void setupRecyclerView(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
        if (recyclerView == null) return;
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size tells RecyclerView that adapter content changes do not change its own
        // dimensions, which lets it skip a relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public static Pair<Integer,Integer> getVideoSize(String filePath){
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(filePath);
            // A missing width or height comes back as null, which makes Integer.valueOf throw;
            // that and any data source error end in a null result.
            int width = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            return new Pair<>(width,height);
        }catch (Exception e){
            return null;
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
