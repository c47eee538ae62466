// Stand-in for the WindMill ad SDK's splash ad: no ad server. A load succeeds when the SDK has an
// app id and the request a placement id; the ad shown is one plain view, and a tap on it stands
// for the skip button.
package com.windmill.sdk.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

public class WMSplashAd {
    private final Activity activity;
    private final WMSplashAdRequest request;
    private final WMSplashAdListener listener;
    private boolean ready = false;

    public WMSplashAd(Activity activity, WMSplashAdRequest request, WMSplashAdListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
    }

    public void loadAdOnly() {
        WindMillError error = WindMillAd.sharedAds().loadError(request.placementId);
        if (error != null) {
            listener.onSplashAdFailToLoad(error, request.placementId);
            return;
        }
        ready = true;
        listener.onSplashAdSuccessLoad(request.placementId);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(ViewGroup container) {
        ready = false;
        final AdInfo adInfo = new AdInfo(request.placementId);
        TextView adView = new TextView(activity);
        adView.setText("AD");
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(Color.DKGRAY);
        adView.setOnClickListener(v -> {
            container.removeView(v);
            listener.onSplashClosed(adInfo, null);
        });
        container.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onSplashAdSuccessPresent(adInfo);
    }
}
