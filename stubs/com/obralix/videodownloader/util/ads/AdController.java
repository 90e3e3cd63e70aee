package com.obralix.videodownloader.util.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the app's ad controller (the ad network is not rebuilt): no interstitial ever
 * loads, so the listener is answered as after a failed load and the screen goes on.
 */
public class AdController {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdListener listener;

    public AdController(Context context, AdListener listener) {
        this.listener = listener;
    }

    /**
     * The start ad fails to load, so the listener continues as it does once the ad is over.
     */
    public void start() {
        handler.post(listener::onStartAdFinished);
    }

    /**
     * There is no exit ad to show, so the plain exit dialog is asked for.
     */
    public void showExitAd() {
        listener.showExitDialog();
    }

    public void resume() {
    }

    public void pause() {
    }

    public interface AdListener {

        void onStartAdFinished();

        void onAdsClosed();

        void showExitDialog();
    }
}
