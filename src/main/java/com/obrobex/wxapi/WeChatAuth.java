/*
 * Starts WeChat login and reports each outcome to the game as JSON through GameBridge.sendToGame.
 * init must run first, because it reads the wxAppId meta-data and creates and registers the API
 * used by startLogin. startLogin either reports code 202 at once when WeChat is missing, or sends
 * an auth request tagged with a fresh random state. WXEntryActivity then calls sendLoginResult
 * with the returned code or a failure text. The authType saved by startLogin selects the eventKey
 * in both messages.
 */
package com.obrobex.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obrobex.tools.AppInfo;
import com.obrobex.tools.GameBridge;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAuth {
    static private String logTag = "WeChatUtil";
    static public String appId = "";

    static private IWXAPI wxApi;
    static private JSONObject tokenJson;
    static private JSONObject userInfoJson;
    /**
     * 2 selects "auth_withdraw_qutt"; every other value selects "auth_login_result". Kept from
     * startLogin until sendLoginResult reads it.
     */
    static private int authType;
    /**
     * The state of the request that startLogin sent, until WXEntryActivity takes its answer.
     */
    static String authState;

    public static void startLogin(int type) {
        authType = type;
        // wxApi is only set by init; before that, this call throws.
        boolean isInstalled = wxApi.isWXAppInstalled();
        if (!isInstalled) {
            Log.e(logTag, "您的设备未安装微信客户端");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("module", "auth");
                jsonObject.putOpt("sdkName", "wechat");
                jsonObject.putOpt("eventKey", authType == 2 ? "auth_withdraw_qutt" : "auth_login_result");
                jsonObject.putOpt("code", 202);
                // No authorisation took place, so both WeChat fields go out empty.
                jsonObject.putOpt("wx_appId", "");
                jsonObject.putOpt("wx_code", "");
                jsonObject.putOpt("errorMsg", "未安装微信客户端");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GameBridge.sendToGame(jsonObject);
        } else {
            Log.e(logTag, "开始请求微信授权");
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // Each call replaces the state, so only the answer to the latest request can match in
            // WXEntryActivity.
            authState = UUID.randomUUID().toString();
            req.state = authState;
            wxApi.sendReq(req);
        }
    }

    public static void init(Activity activity) {
        ResultHandler handler = new ResultHandler(activity);
        appId = AppInfo.getMetaData(activity.getApplication(), "wxAppId");
        wxApi = WXAPIFactory.createWXAPI(activity, appId, true);
        wxApi.registerApp(appId);
    }

    /**
     * Payload for code 200 carries the WeChat auth code in wxCode; for failures wxCode holds the
     * failure text. The not-installed path uses sdkName "wechat" while this one uses "wx", so a
     * receiver matching on sdkName sees two values.
     */
    public static void sendLoginResult(int code, String wxCode) {
        JSONObject jsonData = new JSONObject();
        try {
            // Fixed at 2 inside data whatever authType is; the static authType only picks the
            // eventKey below.
            jsonData.putOpt("authType", 2);
            jsonData.putOpt("loginType", 2);
            jsonData.putOpt("appModel", AppInfo.appModel);
            jsonData.putOpt("udidExt", AppInfo.udidExt);
            jsonData.putOpt("wxCode", wxCode);
            jsonData.putOpt("appId", appId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("module", "auth");
            jsonObject.putOpt("sdkName", "wx");
            jsonObject.putOpt("eventKey", authType == 2 ? "auth_withdraw_qutt" : "auth_login_result");
            jsonObject.putOpt("code", code);
            jsonObject.putOpt("data", jsonData);
            jsonObject.putOpt("errorMsg", code == 200 ? "success" : "微信授权失败");
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameBridge.sendToGame(jsonObject);
    }

    /**
     * Picks a branch by msg.what: 1 parses the "result" string into tokenJson and 4 into
     * userInfoJson. Other values are ignored, and a parse failure is logged. The WeakReference
     * holds the activity without keeping it alive.
     */
    static private class ResultHandler extends Handler {
        WeakReference<Activity> reference;

        public ResultHandler(Activity activity) {
            reference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Bundle bundle = msg.getData();
            try {
                switch (what) {
                    case 1:
                        String tokenStr = bundle.getString("result");
                        tokenJson = new JSONObject(tokenStr);
                        Log.d(logTag, "获取微信token" + tokenJson.toString());
                        break;
                    case 4:
                        String userStr = bundle.getString("result");
                        userInfoJson = new JSONObject(userStr);
                        Log.d(logTag, "获取用户信息返回" + userInfoJson.toString());
                        break;
                }
            } catch (Exception ex) {
                Log.e(logTag, ex.getMessage());
            }
        }
    }

}
