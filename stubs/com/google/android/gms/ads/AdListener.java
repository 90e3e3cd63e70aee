package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' AdListener (the ad network is not rebuilt): no ad loads here,
 * so only the failure callback is ever called.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
