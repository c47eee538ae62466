/*
 * Adapts an express-ad interaction listener to the Bridge interface. A caller sends an integer
 * type code with a ValueSet of positional arguments, and call unpacks those arguments and passes
 * them to the matching listener method. Codes 151101 to 151104 map to click, show, render-fail and
 * render-success; other codes reach no listener method. When a listener is set, each code then
 * also goes to the zn hook, and call returns null in every case.
 */
package com.bytedance.sdk.openadsdk.yg.zn.zn.zn;

import android.view.View;

import c.c.a.a.a.a.a_2;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class c_2 implements Bridge {
    /**
     * May be null; call then returns before both the switch and the zn hook, so subclasses see
     * nothing either.
     */
    private final TTNativeExpressAd.ExpressAdInteractionListener listener;
    private ValueSet valueSet;

    public c_2(TTNativeExpressAd.ExpressAdInteractionListener listener) {
        this.listener = listener;
        this.valueSet = a_2.c_4;
    }

    @Override
    public <T> T call(int type, ValueSet args, Class<T> returnType) {
        if (listener == null) {
            return null;
        }
        switch (type) {
            case 151104: {
                // Argument slots are read by position: 0 is the View, 1 the width, 2 the height.
                View view = args.objectValue(0, View.class);
                float width = args.floatValue(1);
                float height = args.floatValue(2);
                listener.onRenderSuccess(view, width, height);
                break;
            }
            case 151103: {
                View view = args.objectValue(0, View.class);
                // Render failure reads the View from slot 0, the message String from slot 1 and
                // the int code from slot 2.
                String msg = args.objectValue(1, String.class);
                int code = args.intValue(2);
                listener.onRenderFail(view, msg, code);
                break;
            }
            case 151102: {
                View view = args.objectValue(0, View.class);
                int type2 = args.intValue(1);
                listener.onAdShow(view, type2);
                break;
            }
            case 151101: {
                View view = args.objectValue(0, View.class);
                int type2 = args.intValue(1);
                listener.onAdClicked(view, type2);
                break;
            }
        }

        // Runs after the switch for handled and unhandled codes alike, so an override also sees
        // the four codes above.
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
