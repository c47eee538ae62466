/*
 * Exercises the bridge singleton te and three listener adapters by calling their call(int,
 * ValueSet, Class) entry points with positional argument sets. The first test checks what te
 * answers for each call type. It also checks how types 4 to 8 and 10 reach the Caller that its c_2
 * delegate gives for a key, and how call 9 subscribes an event listener that zn's activity
 * counting wakes on foreground and background. The second test feeds each adapter its numeric
 * codes. Through the shared heard list it checks which listener method each code reaches and with
 * which arguments.
 */
package com.bytedance.sdk.openadsdk.zn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.bykv.vk.openvk.api.proto.Caller;
import com.bykv.vk.openvk.api.proto.EventListener;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Records what the listeners hear, in order. JUnit builds a new test instance for every test
     * method, so each test starts with this list empty.
     */
    private final List<String> heard = new ArrayList<>();

    /** Arguments by position, as the SDK hands them over. */
    private static ValueSet args(Object... values) {
        // Each key is read as an index into values, so key 0 is the first argument. A key past the
        // end throws ArrayIndexOutOfBoundsException, and a value of the wrong type throws
        // ClassCastException from cast or from the Number cast.
        return new ValueSet() {
            @Override
            public <T> T objectValue(int key, Class<T> type) {
                return type.cast(values[key]);
            }

            @Override
            public int intValue(int key) {
                // Any Number is accepted, so args(4) and args(4L) both read as 4 here.
                return ((Number) values[key]).intValue();
            }

            @Override
            public float floatValue(int key) {
                // Numbers are converted through Number, so args(view, 320f, 50f) reads 320.0 and
                // 50.0 at keys 1 and 2.
                return ((Number) values[key]).floatValue();
            }

            @Override
            public long longValue(int key) {
                return ((Number) values[key]).longValue();
            }
        };
    }

    @Test
    public void bridgeAnswersAsItsCallsSay() {
        te bridge = te.zn();
        Application app = RuntimeEnvironment.getApplication();
        // te.zn() hands back one shared instance, and call type 2 answers with that same instance.
        assertSame(bridge, te.zn());
        assertSame(bridge, bridge.call(2, null, te.class));
        // Type 3 gives the running Application, and key 10000 of values() reads 5.
        assertSame(app, bridge.call(3, null, Application.class));
        assertEquals(5, bridge.values().intValue(10000));

        // With no delegate set, the calls that depend on it answer null instead of throwing: type
        // 5 as a plain call, and type 10 as a Caller lookup.
        bridge.zn((c_2) null);
        assertNull(bridge.call(5, null, String.class));
        assertNull(bridge.call(10, args(4), Caller.class));
        Caller sender = new Caller() {
            @Override
            public <T> T call(int type, ValueSet values, Class<T> returnType) {
                return returnType.cast("sent " + type);
            }
        };
        // The delegate maps key 4 to sender and every other key to null.
        bridge.zn(key -> key == 4 ? sender : null);
        // Each type from 4 to 8 is forwarded to the key-4 Caller under its own type number, so
        // type 6 comes back as "sent 6".
        for (int type = 4; type <= 8; type++) {
            assertEquals("sent " + type, bridge.call(type, null, String.class));
        }
        // Type 10 returns the Caller itself for the key in argument 0: key 4 gives sender, and key
        // 1 gives the delegate's null.
        assertSame(sender, bridge.call(10, args(4), Caller.class));
        assertNull(bridge.call(10, args(1), Caller.class));

        // The SDK registers the lifecycle callbacks; a listener added by call 9 hears foreground
        // (0) and background (1).
        app.registerActivityLifecycleCallbacks(bridge.c());
        // Argument 0 is the listener. The second call passes a String; the test expects it to
        // return without error and to add nothing, since only the lambda's entries show up in
        // heard.
        bridge.call(9, args((EventListener) (event, data) -> heard.add("event " + event)), Void.class);
        bridge.call(9, args("not a listener"), Void.class);
        // The first start moves the started count from 0 to 1 and fires event 0 once. The second
        // start makes it 2 and fires nothing.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Stopping one of the two activities leaves the count at 1, so no background event fires
        // yet.
        first.pause().stop();
        assertEquals(List.of("event 0"), heard);
        // The last stop takes the count to 0, which fires event 1.
        second.pause().stop();
        assertEquals(List.of("event 0", "event 1"), heard);
        // The bridge is shared, so its callbacks are taken off the application once the test is
        // done with them.
        app.unregisterActivityLifecycleCallbacks(bridge.c());
    }

    @Test
    public void expressAdBridgesForwardTheirCodes() {
        // This View lets the listener check with == that the adapters pass the same object on.
        View view = new View(RuntimeEnvironment.getApplication());
        TTNativeExpressAd.AdInteractionListener listener = new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                heard.add("dismiss");
            }

            @Override
            public void onAdClicked(View v, int type) {
                heard.add("clicked " + (v == view) + " " + type);
            }

            @Override
            public void onAdShow(View v, int type) {
                heard.add("show " + (v == view) + " " + type);
            }

            @Override
            public void onRenderFail(View v, String msg, int code) {
                heard.add("fail " + msg + " " + code);
            }

            @Override
            public void onRenderSuccess(View v, float width, float height) {
                heard.add("rendered " + width + "x" + height);
            }
        };
        // The express adapter sends 151104 to render success, 151103 to render failure, 151102 to
        // show and 151101 to click. Code 151105 reaches no method here, so dismiss is absent from
        // the expected list.
        com.bytedance.sdk.openadsdk.yg.zn.zn.zn.c_2 express = new com.bytedance.sdk.openadsdk.yg.zn.zn.zn.c_2(listener);
        express.call(151104, args(view, 320f, 50f), Void.class);
        express.call(151103, args(view, "bad", 3), Void.class);
        express.call(151102, args(view, 1), Void.class);
        express.call(151101, args(view, 2), Void.class);
        express.call(151105, args(), Void.class);
        // Float arguments print through string concatenation, so 320f appears as 320.0.
        assertEquals(List.of("rendered 320.0x50.0", "fail bad 3", "show true 1", "clicked true 2"), heard);

        heard.clear();
        // The dialog adapter takes the same codes and also forwards 151105 to onAdDismiss.
        com.bytedance.sdk.openadsdk.yg.zn.zn.zn.zn dialog = new com.bytedance.sdk.openadsdk.yg.zn.zn.zn.zn(listener);
        dialog.call(151105, args(), Void.class);
        dialog.call(151104, args(view, 1f, 2f), Void.class);
        dialog.call(151103, args(view, "x", 9), Void.class);
        dialog.call(151102, args(view, 4), Void.class);
        dialog.call(151101, args(view, 5), Void.class);
        assertEquals(List.of("dismiss", "rendered 1.0x2.0", "fail x 9", "show true 4", "clicked true 5"), heard);
        // With a null listener, the dialog adapter answers null for 151105 instead of throwing.
        assertNull(new com.bytedance.sdk.openadsdk.yg.zn.zn.zn.zn(null).call(151105, args(), Void.class));

        heard.clear();
        // Video adapter codes: 152101 load, 152103 start, 152104 paused, 152105 continue, 152107
        // complete, 152108 retry. None of these read arguments, so args() is empty.
        com.bytedance.sdk.openadsdk.yg.zn.zn.zn.te video = new com.bytedance.sdk.openadsdk.yg.zn.zn.zn.te(
                new TTNativeExpressAd.ExpressVideoAdListener() {
                    public void onVideoLoad() { heard.add("load"); }
                    public void onVideoError(int error, int extra) { heard.add("error " + error + " " + extra); }
                    public void onVideoAdStartPlay() { heard.add("start"); }
                    public void onVideoAdPaused() { heard.add("paused"); }
                    public void onVideoAdContinuePlay() { heard.add("continue"); }
                    public void onProgressUpdate(long current, long max) { heard.add("progress " + current + "/" + max); }
                    public void onVideoAdComplete() { heard.add("complete"); }
                    public void onClickRetry() { heard.add("retry"); }
                });
        for (int code : new int[]{152101, 152103, 152104, 152105, 152107, 152108}) {
            video.call(code, args(), Void.class);
        }
        // 152102 reads two ints for onVideoError, and 152106 reads two longs for onProgressUpdate,
        // so 3000L and 15000L come out as 3000/15000.
        video.call(152102, args(7, 8), Void.class);
        video.call(152106, args(3000L, 15000L), Void.class);
        assertEquals(List.of("load", "start", "paused", "continue", "complete", "retry", "error 7 8", "progress 3000/15000"), heard);
    }
}
