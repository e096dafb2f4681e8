/*
 * Groups the AdMob app id and the banner, interstitial and app-open ad unit ids as shared string
 * constants.
 */
package com.brarevex.utilitys;

public class AdmobIds {
    public static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String BANNER = "/0000000000/BANNER_AD_UNIT_ID";
    public static final String INTERSTITIAL = "/0000000000/INTERSTITIAL_AD_UNIT_ID";
    public static final String APP_OPEN = "/0000000000/APP_OPEN_AD_UNIT_ID";

}
