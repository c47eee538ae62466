// Stand-in for the Pangle (GroMore) SDK: there is no ad server, so every reward-video load
// reports an error.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    public static TTAdManager getAdManager() {
        return activity -> (adSlot, listener) -> listener.onError(-1, "no ad server");
    }
}
