package com.obralix.videodownloader.util.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stands in for the app's ad view helper (the ad network is not rebuilt): puts a loaded ad view
 * into its container, or hides the container when there is none.
 */
public class AdViewHelper {

    public static void attachAdView(LinearLayout container, View adView) {
        if (adView == null) {
            container.setVisibility(View.GONE);
            return;
        }
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }
}
