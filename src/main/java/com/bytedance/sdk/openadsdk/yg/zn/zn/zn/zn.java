/*
 * Adapts an express-ad listener that also has a dismiss callback to the Bridge interface. It
 * handles the same click, show, render-fail and render-success codes (151101 to 151104) with the
 * same argument layout as c_2. It adds code 151105, which calls onAdDismiss and reads no
 * arguments. Unknown codes do nothing in the switch; when a listener is set, each call then goes
 * to the zn hook and null is returned.
 */
package com.bytedance.sdk.openadsdk.yg.zn.zn.zn;

import android.view.View;

import c.c.a.a.a.a.a_2;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class zn implements Bridge {

    private final TTNativeExpressAd.AdInteractionListener listener;
    private ValueSet valueSet;

    public zn(TTNativeExpressAd.AdInteractionListener listener) {
        this.listener = listener;
        this.valueSet = a_2.c_4;
    }

    @Override
    public <T> T call(int type, ValueSet args, Class<T> returnType) {
        // With no listener the call returns before the switch, so a subclass's zn is not invoked
        // either.
        if (listener == null) {
            return null;
        }
        switch (type) {
            case 151105: {
                listener.onAdDismiss();
                break;
            }
            case 151104: {
                View view = args.objectValue(0, View.class);
                float width = args.floatValue(1);
                float height = args.floatValue(2);
                listener.onRenderSuccess(view, width, height);
                break;
            }
            case 151103: {
                // Render failure reads a View from slot 0, a message String from slot 1 and an int
                // code from slot 2.
                View view = args.objectValue(0, View.class);
                String msg = args.objectValue(1, String.class);
                int code = args.intValue(2);
                listener.onRenderFail(view, msg, code);
                break;
            }
            case 151102: {
                View view = args.objectValue(0, View.class);
                // Slot 1 carries an int that is passed through unchanged as the show type.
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

        // Runs for every code once the listener is set, including the five handled above.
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
