/*
 * Holds app-wide constants for ads, billing, support and links as static fields that the rest of
 * the app reads directly; nothing here computes them.
 */
package com.garnovel.whatsappstatussaver.configuration;

/**
 * Account ids and addresses of the app. The ad unit ids are the ad network's public test units;
 * put the app's own ids, product id and addresses here before a release.
 */
public class AppConfig {
    public static final String publisherId = "pub-3940256099942544";
    public static final String bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111";
    public static final String interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";
    public static final String nativeAdUnitId = "ca-app-pub-3940256099942544/2247696110";
    /**
     * The billing product id that purchase checks look for; a product or purchase under any other
     * id is not taken as the remove-ads item.
     */
    public static final String removeAdsProductId = "remove_ads";
    public static final String supportEmail = "support@example.com";
    public static final String PRIVACY_POLICY_URL = "https://example.com/privacy-policy";
    public static final String DEVELOPER_ID = "example-developer";
}
