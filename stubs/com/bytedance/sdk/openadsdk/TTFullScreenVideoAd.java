// Stand-in for the Pangle SDK's full-screen video.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/**
 * Declares only the mediation manager; the SDK's interface also sets its interaction listener and
 * shows the ad.
 */
public interface TTFullScreenVideoAd {
    MediationBaseManager getMediationManager();

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
