// Stand-in for the Pangle SDK's express render listener.
package com.bytedance.sdk.openadsdk.mediation.ad;

import android.view.View;

public interface MediationExpressRenderListener {
    void onAdClick();

    void onAdShow();

    void onRenderSuccess(View view, float width, float height, boolean isExpress);

    void onRenderFail(View view, String errMsg, int errCode);
}
