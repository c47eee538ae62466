package com.bytedance.sdk.openadsdk.zn;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lifecycle callbacks that te hands out through c(). Counts started activities and tells every
 * listener zn() when the first one starts (foreground) and c() when the last one stops
 * (background).
 */
public class zn implements Application.ActivityLifecycleCallbacks {

    private final List<zn_2> listeners = new CopyOnWriteArrayList<>();
    private int startedCount = 0;

    public void zn(zn_2 listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            for (zn_2 listener : listeners) {
                listener.zn();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            for (zn_2 listener : listeners) {
                listener.c();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * zn(): the app came to the foreground; c(): it went to the background.
     */
    public interface zn_2 {
        void zn();

        void c();
    }
}
