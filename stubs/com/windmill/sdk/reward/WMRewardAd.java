// Stand-in for the WindMill ad SDK's reward video: no ad server and no video. A load succeeds
// when the SDK has an app id and the request a placement id; a show plays through at once.
package com.windmill.sdk.reward;

import android.app.Activity;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;

public class WMRewardAd {
    private final WMRewardAdRequest request;
    private WMRewardAdListener listener;
    private boolean ready = false;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.request = request;
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        WindMillError error = WindMillAd.sharedAds().loadError(request.placementId);
        if (error != null) {
            listener.onVideoAdLoadError(error, request.placementId);
            return;
        }
        ready = true;
        listener.onVideoAdLoadSuccess(request.placementId);
    }

    public void show(Activity activity, HashMap<String, String> options) {
        if (!ready) {
            listener.onVideoAdPlayError(new WindMillError(600003, "ad not ready"), request.placementId);
            return;
        }
        ready = false;
        AdInfo adInfo = new AdInfo(request.placementId);
        listener.onVideoAdPlayStart(adInfo);
        listener.onVideoAdPlayEnd(adInfo);
        listener.onVideoRewarded(adInfo, new WMRewardInfo());
        listener.onVideoAdClosed(adInfo);
    }
}
