/*
 * Builds the ad-placement configuration as a JSON string from four fixed id arrays. The result has
 * one "ad" object holding a "banner" and an "interstitial" section. Each section is typed
 * "priority" and has an "ad" list of type and id entries, with google entries first and then
 * facebook entries.
 */
package com.beltenex.solitaire.util;

public class AdConfig {
    private static final String []googleBannerIds = { "YOUR_BANNER_AD_UNIT_ID",
                                                        "YOUR_BANNER_AD_UNIT_ID",
                                                        "YOUR_BANNER_AD_UNIT_ID"};
    private static final String []googleInterstitialIds = { "YOUR_INTERSTITIAL_AD_UNIT_ID",
                                                        "YOUR_INTERSTITIAL_AD_UNIT_ID",
                                                        "YOUR_INTERSTITIAL_AD_UNIT_ID"};
    private static final String []facebookBannerIds = { "YOUR_BANNER_AD_UNIT_ID",
                                                            "YOUR_BANNER_AD_UNIT_ID",
                                                            "YOUR_BANNER_AD_UNIT_ID"};

    private static final String []facebookInterstitialIds = { "YOUR_INTERSTITIAL_AD_UNIT_ID",
                                                                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                                                                "YOUR_INTERSTITIAL_AD_UNIT_ID"};

    /**
     * Assembled by hand: ids go in through %s without escaping, so they must contain no quote or
     * backslash. With three ids per array, each list holds six entries.
     */
    public static String toJson(){
        StringBuilder sb = new StringBuilder();

        // banner ad ids
        sb.append("{\"ad\":{\"banner\":{\"type\":\"priority\",\"ad\":[");
        for(int i = 0; i < googleBannerIds.length; i++){
            sb.append(String.format("{\"type\":\"google\", \"id\":\"%s\"}", googleBannerIds[i]));
            // Every google entry gets a trailing comma, relying on at least one facebook entry to
            // follow; only the last facebook entry omits it.
            sb.append(",");
        }
        for(int i = 0; i < facebookBannerIds.length; i++){
            sb.append(String.format("{\"type\":\"facebook\", \"id\":\"%s\"}", facebookBannerIds[i]));
            if(i != facebookBannerIds.length - 1){
                sb.append(",");
            }
        }

        // interstitial ad ids
        sb.append("]}, \"interstitial\":{\"type\":\"priority\", \"ad\":[");
        for(int i = 0; i < googleInterstitialIds.length; i++){
            sb.append(String.format("{\"type\":\"google\", \"id\":\"%s\"}", googleInterstitialIds[i]));
            sb.append(",");
        }
        for(int i = 0; i < facebookInterstitialIds.length; i++){
            sb.append(String.format("{\"type\":\"facebook\", \"id\":\"%s\"}", facebookInterstitialIds[i]));
            if(i != facebookInterstitialIds.length - 1){
                sb.append(",");
            }
        }
        // Closes the interstitial list and section, then the "ad" object and the outer object.
        sb.append("]}}}");
        return sb.toString();
    }
}
