/*
 * Hosts the Cocos2d-x game view and connects native code to the JavaScript game. Messages from
 * AdSdkBridge, AdUtil and GameBridge all go to runJsEvent, which evaluates them on the GL thread
 * as a call to G.MiddleMgr.handleEventJson. onCreate and onNewIntent both run setupSdks, which
 * also stores a first-launch registration time in seconds.
 */
package com.obrobex.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.obrobex.tools.AppInfo;
import com.obrobex.tools.GameBridge;
import com.obrobex.tools.SystemUtil;
import com.obrobex.wxapi.WeChatAuth;
import com.telmenia.bridge.GameToJava;
import com.telmenia.msdk.AdSdkBridge;
import com.telmenia.msdk.AdUtil;

import java.util.Date;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class ActivityMain extends org.cocos2dx.lib.Cocos2dxActivity {

    /**
     * JSONObject.quote turns the JSON into one script string literal, e.g. {"a":1} becomes
     * "{\"a\":1}"; runOnGLThread makes evalString run on the GL thread.
     */
    private void runJsEvent(final String eventJson) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString("G.MiddleMgr.handleEventJson(" + JSONObject.quote(eventJson) + ")");
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reruns all setup and registers the callbacks again.
        initOnCreate();
    }

    private void initOnCreate() {
        setupSdks();
    }

    private void setupSdks() {
        SystemUtil.initDeviceInfo(this);
        GameToJava.onActCreate(this);
        WeChatAuth.init(this);

        // On first run it stores the current time in seconds, milliseconds divided by 1000, so
        // 1234567 ms gives 1234.
        String sDate = AppInfo.getLocalData(this, "RegTime", "");
        if (sDate == null || sDate.isEmpty()) {
            sDate = "" + new Date().getTime() / 1000;
            AppInfo.saveLocalData(this, "RegTime", sDate);
        }
        // Parsed back from the stored string on every setup; a value in seconds fits in an int.
        int regTime = Integer.valueOf(sDate);
        // Messages from both ad SDKs and from GameBridge end up in runJsEvent.
        AdSdkBridge.onActivityCreate(this, mFrameLayout, regTime,
                new AdSdkBridge.GameCallback() {
                    @Override
                    public void onMessage(String event) {
                        runJsEvent(event);
                    }

                    @Override
                    public void onClosed() {

                    }
                });

        AdUtil.setGameMessageListener(new AdUtil.GameMessageListener() {
            @Override
            public void onMessage(String msgStr) {
                runJsEvent(msgStr);
            }
        });

        GameBridge.setCallback(new GameBridge.MessageCallback() {
            @Override
            public void onMessage(String event) {
                runJsEvent(event);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the exact string false changes the status-bar style, and it is applied before
        // super.onCreate.
        String lightIcons = AppInfo.getMetaData(this, "lightIcons");
        if (lightIcons.equals("false")) {
            boolean isLightBg = false;
            setStatusBarContrastStyle(isLightBg);
        }
        super.onCreate(savedInstanceState);

        // Keeps the screen awake while the game runs.
        ActivityMain.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initOnCreate();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests 5/6/5 RGB bits, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

}
