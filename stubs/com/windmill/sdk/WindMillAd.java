// Stand-in for the WindMill ad SDK's entry point: no ad server is reached. It keeps the app id
// that startWithAppId is given, and an ad loads only when that id and its placement id are set.
package com.windmill.sdk;

import android.content.Context;

public class WindMillAd {
    private static final WindMillAd instance = new WindMillAd();
    private String appId = "";

    public static WindMillAd sharedAds() {
        return instance;
    }

    public void setAdult(boolean adult) {
    }

    public void setSupportMultiProcess(boolean support) {
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
    }

    public void setDebugEnable(boolean enable) {
    }

    public void setLocalStrategyAssetPath(Context context, String path) {
    }

    public void startWithAppId(Context context, String appId, WMAdConfig config) {
        this.appId = appId == null ? "" : appId;
    }

    /** The reason an ad for this placement can't load, or null when it can. */
    public WindMillError loadError(String placementId) {
        if (appId.isEmpty()) {
            return new WindMillError(600001, "sdk not started with an app id");
        }
        if (placementId == null || placementId.isEmpty()) {
            return new WindMillError(600002, "empty placement id");
        }
        return null;
    }
}
