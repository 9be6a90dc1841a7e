/*
 * Holds the server's ad configuration as private fields with getters only, so once Gson has filled
 * an instance it is read but never changed by this class.
 */
package com.belrerex.anniversaryvideomaker.ad_manager;

/**
 * Ad settings sent by the server's config call and read by Gson (JSON key = field name). Every
 * String has a non-null default, so a model that was never fetched can still be read: ads off,
 * no update, template buttons hidden.
 */
public class EffectAdModel {
    /**
     * These defaults apply because Gson builds the object through this class's implicit no-arg
     * constructor; a key missing from the reply keeps the value written here.
     */
    private String adsAppId = "";
    private String adsAppUpDate = "No";
    private String adsAppUpDateLink = "";
    private String adsBanner = "No";
    private String adsBannerId = "";
    private String adsExit = "No";
    /**
     * The default 0 falls into the "else none" case of getAdsBottomLayout, so no bottom ad is
     * requested until the server sends another value.
     */
    private int adsBottomLayout = 0;
    private String adsInterstitial = "No";
    private String adsInterstitialId = "";
    /**
     * Plain ints with a default of 0 when the server omits them; this class only stores them.
     */
    private int adsInterstitialFailedCount = 0;
    private String adsNative = "No";
    private String adsNativeId = "";
    private String adsNativePreload = "No";
    private int adsNativeFailedCount = 0;
    private String adsRewarded = "No";
    private String adsRewardedId = "";
    /**
     * The two enable flags use "0" as their off value, unlike the ad switches above, which default
     * to "No".
     */
    private String lyricalEnable = "0";
    private String magicalEnable = "0";
    private String qurekaLink = "";

    public String getAdsAppId() {
        return adsAppId;
    }

    public String getAdsAppUpDate() {
        return adsAppUpDate;
    }

    public String getAdsAppUpDateLink() {
        return adsAppUpDateLink;
    }

    public String getAdsBanner() {
        return adsBanner;
    }

    public String getAdsBannerId() {
        return adsBannerId;
    }

    public String getAdsExit() {
        return adsExit;
    }

    /**
     * 1 = banner or small native chosen by the caller, 2 = banner, 3 = small native, else none.
     */
    public int getAdsBottomLayout() {
        return adsBottomLayout;
    }

    public String getAdsInterstitial() {
        return adsInterstitial;
    }

    public String getAdsInterstitialId() {
        return adsInterstitialId;
    }

    public int getAdsInterstitialFailedCount() {
        return adsInterstitialFailedCount;
    }

    public String getAdsNative() {
        return adsNative;
    }

    public String getAdsNativeId() {
        return adsNativeId;
    }

    public String getAdsNativePreload() {
        return adsNativePreload;
    }

    public int getAdsNativeFailedCount() {
        return adsNativeFailedCount;
    }

    public String getAdsRewarded() {
        return adsRewarded;
    }

    public String getAdsRewardedId() {
        return adsRewardedId;
    }

    public String getLyricalEnable() {
        return lyricalEnable;
    }

    public String getMagicalEnable() {
        return magicalEnable;
    }

    /**
     * Link opened after each ad step; may be null or blank, then nothing is opened.
     */
    public String getQurekaLink() {
        return qurekaLink;
    }
}
