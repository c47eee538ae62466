/*
 * Adapts an express video-ad listener to the Bridge interface, turning integer type codes from a
 * caller into playback callbacks. Codes 152101 to 152108 each map to one listener method, and only
 * the error and progress codes read arguments from the ValueSet. Codes outside that range skip the
 * switch. When a listener is set, every code then goes to the zn hook for subclasses, and call
 * returns null in every case.
 */
package com.bytedance.sdk.openadsdk.yg.zn.zn.zn;

import c.c.a.a.a.a.a_2;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class te implements Bridge {

    private final TTNativeExpressAd.ExpressVideoAdListener listener;
    private ValueSet valueSet;

    public te(TTNativeExpressAd.ExpressVideoAdListener listener) {
        this.listener = listener;
        this.valueSet = a_2.c_4;
    }

    @Override
    public <T> T call(int type, ValueSet args, Class<T> returnType) {
        // A null listener short-circuits everything, including the zn hook.
        if (listener == null) {
            return null;
        }
        switch (type) {
            case 152101: {
                listener.onVideoLoad();
                break;
            }
            case 152103: {
                listener.onVideoAdStartPlay();
                break;
            }
            case 152104: {
                listener.onVideoAdPaused();
                break;
            }
            case 152105: {
                listener.onVideoAdContinuePlay();
                break;
            }
            case 152107: {
                listener.onVideoAdComplete();
                break;
            }
            case 152102: {
                // Slot 0 holds the error code and slot 1 the extra value, both read as ints.
                int error = args.intValue(0);
                int extra = args.intValue(1);
                listener.onVideoError(error, extra);
                break;
            }
            case 152106: {
                // Progress arrives as two longs, the current position in slot 0 and the maximum in
                // slot 1, e.g. current 3000 of max 15000.
                long current = args.longValue(0);
                long max = args.longValue(1);
                listener.onProgressUpdate(current, max);
                break;
            }
            case 152108: {
                listener.onClickRetry();
                break;
            }
        }

        // Called after the switch, so an override also receives the eight handled codes, not only
        // unknown ones.
        zn(type, args, returnType);
        return null;
    }

    @Override
    public ValueSet values() {
        return valueSet;
    }

    /**
     * 子类额外处理其他的method call
     *
     * @param type       类型
     * @param args       参数
     * @param returnType 返回类型
     */
    protected void zn(int type, ValueSet args, Class returnType) {

    }
}
