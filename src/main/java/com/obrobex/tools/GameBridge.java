/*
 * Sends Java-side messages to the game as JSON strings through one static callback. sendToGame
 * only logs an error until setCallback has registered a receiver, and each setCallback replaces
 * the previous one.
 */
package com.obrobex.tools;

import android.util.Log;

import org.json.JSONObject;

/*
 * 与游戏一侧的数据交互，消息以字符串形式传递
 */
public class GameBridge {
    private static MessageCallback callback;
    public interface MessageCallback {
        void onMessage(String json);
    }

    public static void sendToGame(JSONObject message) {
        if (callback != null) {
            callback.onMessage(message.toString());
        } else {
            Log.e("JavaToGame", "please call GameBridge.setCallback() first");
        }
    }

    public static void setCallback(MessageCallback messageCallback) {
        callback = messageCallback;
    }
}
