package com.obralix.videodownloader.util.ads;

import android.content.Context;
import android.view.View;

/**
 * Stands in for the app's promotion ad holder (the ad network is not rebuilt): there is no
 * promotion to show, so its view stays hidden.
 */
public class PromotionAdHolder {

    private View promotionView;

    public void show(Context context, View view) {
        promotionView = view;
        view.setVisibility(View.GONE);
    }

    public void hide() {
        if (promotionView != null) {
            promotionView.setVisibility(View.GONE);
            promotionView = null;
        }
    }
}
