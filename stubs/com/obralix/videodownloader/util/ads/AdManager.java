package com.obralix.videodownloader.util.ads;

/**
 * Stands in for the app's ad manager (the ad network is not rebuilt): the ad holders shared by
 * every activity.
 */
public class AdManager {

    public static AdHolder bannerAdHolder;
    public static AdHolder nativeAdHolder;
    public static PromotionAdHolder promotionAd;
}
