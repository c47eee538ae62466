// Stand-in for the Pangle SDK's ad manager.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTAdManager {
    TTAdNative createAdNative(Activity activity);
}
