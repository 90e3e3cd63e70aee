package com.obralix.videodownloader.util.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

/**
 * Stands in for the app's banner/native ad holder (the ad network is not rebuilt): every load
 * fails, so the ad containers stay hidden and there is no ad view.
 */
public class AdHolder {

    private static final int ERROR_CODE_NO_FILL = 3;

    public void showBanner(Context context, ViewGroup container) {
        container.setVisibility(View.GONE);
    }

    public void showNative(Context context, ViewGroup container) {
        container.setVisibility(View.GONE);
    }

    public void load(Context context, final AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(ERROR_CODE_NO_FILL));
        }
    }

    /**
     * No ad has loaded, so there is no view to show.
     */
    public View getAdView() {
        return null;
    }
}
