// Stand-in for the Pangle SDK's feed ad.
package com.bytedance.sdk.openadsdk;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public interface TTFeedAd {
    MediationBaseManager getMediationManager();

    View getAdView();

    void destroy();
}
