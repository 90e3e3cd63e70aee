/*
 * Filters broadcasts by one app-specific action and routes their extras to three overridable
 * hooks, which do nothing here.
 */
package com.obralix.videodownloader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obralix.videodownloader.data.models.DownloadItem;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent data) {
        String action = data.getAction();
        if (action == null)
            return;
        if (action.equals("com.obralix.videodownloader:action_download_broad_cast")) {
            // The badge extra is checked on its own, so one broadcast can both redraw the badge
            // and trigger cancel or item handling.
            if (data.hasExtra("draw_badge")) {
                drawBadge();
            }
            // Cancel-all takes precedence: when both extras are present, the DownloadItem is
            // ignored.
            if (data.hasExtra("cancel_all_download")) {
                cancelAllDownloads();
            } else if (data.hasExtra("extra_app_info")) {
                DownloadItem appInfo = data.getParcelableExtra("extra_app_info");
                if (appInfo == null)
                    return;
                onAppInfoReceived(appInfo);
            }
        }
    }

    protected synchronized void drawBadge() {
    }

    protected void cancelAllDownloads() {
    }

    protected void onAppInfoReceived(DownloadItem appInfo) {
    }

}
