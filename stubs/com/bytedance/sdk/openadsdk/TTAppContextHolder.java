// Stand-in for the Pangle SDK's context holder: nothing in the app sets it, so it gives the
// running Application, taken from the framework.
package com.bytedance.sdk.openadsdk;

import android.app.ActivityThread;
import android.content.Context;

public class TTAppContextHolder {
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
