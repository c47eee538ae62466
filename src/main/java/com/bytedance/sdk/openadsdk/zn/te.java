/*
 * A lazily created singleton Bridge that answers a few integer request codes. Code 2 returns
 * itself and 3 the application context. Codes 4 to 8 forward to a Caller fetched from the delegate
 * with key 4, 9 registers an EventListener, and 10 looks up a Caller by key. The delegate must be
 * set through zn(c_2) before forwarding or lookup can return anything but null. The lifecycle
 * object is exposed through c() as an ActivityLifecycleCallbacks.
 */
package com.bytedance.sdk.openadsdk.zn;

import android.app.Application;

import c.c.a.a.a.a.a_2;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.Caller;
import com.bykv.vk.openvk.api.proto.EventListener;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTAppContextHolder;

public final class te implements Bridge {

    private zn lifecycleCallbacks;
    /**
     * 桥接
     */
    private c_2 delegate;
    /**
     * volatile so that the double-checked locking in zn() hands other threads a fully constructed
     * instance.
     */
    private static volatile te instance;

    /**
     * The unlocked null check avoids taking the lock after creation; the second check inside the
     * lock stops two racing threads from each building an instance.
     */
    public static te zn() {
        if (instance == null) {
            synchronized (te.class) {
                if (instance == null) {
                    instance = new te();
                }
            }
        }
        return instance;
    }

    private te() {
        this.lifecycleCallbacks = new zn();
    }

    private void addLifecycleListener(final EventListener listener) {
        // Wraps the EventListener so its two callbacks become onEvent with id 0 and id 1, each
        // with a null payload.
        lifecycleCallbacks.zn(new zn.zn_2() {
            @Override
            public void zn() {
                listener.onEvent(0, null);
            }

            @Override
            public void c() {
                listener.onEvent(1, null);
            }
        });
    }

    public Application.ActivityLifecycleCallbacks c() {
        return lifecycleCallbacks;
    }

    @Override
    public <T> T call(int type, ValueSet args, Class<T> returnType) {
        switch (type) {
            case 2: { // 获取实例
                return (T) zn();
            }
            case 3: { // 获取application
                return (T) TTAppContextHolder.getContext();
            }

            // Cases 4 through 7 are empty and fall through into case 8, so codes 4 to 8 all
            // forward with their original type code.
            case 4: {
            }
            case 5: {
            }
            case 6: {
            }
            case 7: {
            }
            case 8: { // 发送数据
                if (delegate != null) {
                    Caller caller = delegate.zn(4);
                    if (caller != null) {
                        // Passes type, args and returnType through unchanged; if the delegate or
                        // its Caller is missing, the switch breaks and null is returned.
                        return caller.call(type, args, returnType);
                    }
                }
                break;
            }
            case 9: { // 增加生命周期监听
                // Anything that is not an EventListener, including null, is ignored without error.
                Object listener = args.objectValue(0, Object.class);
                if (listener instanceof EventListener) {
                    addLifecycleListener((EventListener) listener);
                }
                break;
            }
            case 10: { // 获取指定的caller
                if (delegate != null) {
                    int key = args.intValue(0);
                    // The key comes from arg slot 0, and the lookup result is returned as it is,
                    // which may be null.
                    return (T) delegate.zn(key);
                }
                break;
            }
        }
        return null;
    }

    @Override
    public ValueSet values() {
        a_2 builder = a_2.b();
        builder.f(10000, 5);
        return builder.a();
    }

    /**
     * 设置call Delegate
     *
     * @param delegate 回调
     */
    public void zn(c_2 delegate) {
        this.delegate = delegate;
    }
}
