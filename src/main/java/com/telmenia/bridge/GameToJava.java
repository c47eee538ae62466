/*
 * Routes JSON command strings from the game layer to Android-side device, ad and auth handlers,
 * and returns each reply as a JSON string. doCommand parses the request and keeps it in sArgs
 * while it runs, so getArgs can see it. It picks a handler by "module", and that handler switches
 * on "cmd" and wraps its answer as {"code", "result"}. Code 200 means handled, 300 an unknown
 * module or command, and 500 a JSON failure. Commands that use the Activity depend on onActCreate
 * having stored it. getGameConfig builds a static description of the modules once and caches it.
 */
package com.telmenia.bridge;

import android.app.Activity;

import com.obrobex.tools.AppInfo;
import com.obrobex.tools.GameBridge;
import com.obrobex.tools.SystemUtil;
import com.obrobex.wxapi.WeChatAuth;
import com.djing.datiyouqu.R;
import com.telmenia.msdk.AdSdkBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameToJava {
    private static final String CMD_NAME = "cmd";
    private static final String SDK_NAME = "sdkName";
    private static final String ARGS = "args";

    /**
     * Shared by every static method; set only by onActCreate and read by any handler or config
     * lookup that needs a Context.
     */
    private static Activity mActivity;
    /**
     * Cache for getGameConfig; null until its first call, then never rebuilt.
     */
    private static JSONObject mGameConfig;

    /**
     * Parsed request of the doCommand call in progress, exposed through getArgs; null between
     * calls.
     */
    private static JSONObject sArgs;

    /**
     * 初始化
     */
    public static void onActCreate(Activity activity) {
        // A later call replaces the stored Activity, so handlers always use the most recent one.
        mActivity  = activity;
    }

    /***
     * 执行命令
     * */
    public static String doCommand(String jsonStr){
        // Stays null unless a module handler returns; in that case the fallback below replies with
        // only a code.
        JSONObject result = null;
        int code = 200;

        try {
            // A malformed string such as "{" throws here, so code becomes 500 and the reply is
            // {"code":500}.
            sArgs = new JSONObject(jsonStr);
            // optString gives "" for a missing key, and "" matches no case, so a request without
            // "module" answers 300.
            String module = sArgs.optString("module");
            String sdkName = sArgs.optString(SDK_NAME);
            String cmd = sArgs.optString(CMD_NAME);
            // A missing or non-object "args" is replaced by an empty object, so handlers can call
            // optInt/optString and get 0 or "" instead of dealing with null.
            JSONObject args = sArgs.optJSONObject(ARGS);
            if(args == null) {
                args = new JSONObject();
            }
            switch (module) {
                case "device":
                    result = doDeviceCommand(sdkName, cmd, args);
                    break;
                case "ad":
                    result = doAdCommand(sdkName, cmd, args);
                    break;
                case "auth":
                    result = doAuthCommand(sdkName, cmd, args);
                    break;
                case "share":
                    result = doShareCommand(sdkName, cmd, args);
                    break;
                default:
                    // Unknown module: no handler runs, so the reply is just {"code":300}.
                    code = 300;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = 500;
        }

        // Handlers always return a non-null object, so this branch only covers unknown modules and
        // caught JSON failures.
        if(result == null) {
            result = new JSONObject();
            try {
                result.putOpt("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Cleared after the handler has returned, so handlers may call getArgs during dispatch but
        // not afterwards.
        sArgs = null;

        return result.toString();
    }

    /***
     * 设备控
     */
    public static final String CMD_DEVICE_IS_APPLICATION_EXIST = "isApplicationExist";
    public static final String CMD_DEVICE_GET_DEVICENAME = "getDeviceName";
    public static final String CMD_DEVICE_GET_DEVICEINFO = "getDeviceInfo";
    public static final String CMD_DEVICE_GET_VERSION_CODE = "getVersionCode";
    public static final String CMD_DEVICE_GET_VERSION_NAME = "getVersionName";
    public static final String CMD_DEVICE_GET_UDID = "getUDID";
    public static final String CMD_DEVICE_GET_IDFA = "getIDFA";
    public static final String CMD_DEVICE_GET_APNTYPE = "getApnType";
    public static final String CMD_DEVICE_GET_OPERATOR = "getOperator";
    public static final String CMD_DEVICE_COPY_STRING = "copyString";
    public static final String CMD_DEVICE_GET_PASTESTRING = "getPasteString";
    public static final String CMD_DEVICE_GET_APPNAME = "getAppName";
    public static final String CMD_DEVICE_GET_APPPACKAGENAME = "getAppPackageName";
    public static final String CMD_DEVICE_GET_USERDATASAVEPATH = "getUserDataSavePath";
    public static final String CMD_DEVICE_GET_CHANNELID = "getChannelId";
    public static final String CMD_DEVICE_VIBRATE = "vibrate";
    public static final String CMD_DEVICE_CAMERA = "camera";

    /**
     * Each reply is {"code", "result"}. Getter commands put their answer under "value". Vibrate
     * and copyString act without a value, and isApplicationExist and camera do nothing but still
     * answer 200 with an empty result.
     */
    private static JSONObject doDeviceCommand(String sdkName, String cmd, JSONObject args) throws JSONException {
        JSONObject out = new JSONObject();
        JSONObject result = new JSONObject();
        int code = 200;

        switch (cmd) {
            case CMD_DEVICE_IS_APPLICATION_EXIST: {
                break;
            }
            case CMD_DEVICE_VIBRATE: {
                // A missing "dt" gives 0, which is passed to vibrate unchanged.
                int dt = args.optInt("dt");
                SystemUtil.vibrate(mActivity, dt);
                break;
            }
            case CMD_DEVICE_CAMERA: {
                break;
            }
            case CMD_DEVICE_GET_UDID: {
                // org.json's putOpt skips null values, so if AppInfo.uniqueId is null the result
                // is {} rather than {"value":null}. The same applies to every getter below.
                result.putOpt("value", AppInfo.uniqueId);
                break;
            }
            case CMD_DEVICE_GET_IDFA: {
                result.putOpt("value", AppInfo.idfa);
                break;
            }
            case CMD_DEVICE_GET_PASTESTRING: {
                result.putOpt("value", SystemUtil.getClipboardText(mActivity));
                break;
            }
            case CMD_DEVICE_COPY_STRING: {
                // A missing "text" copies the empty string.
                String text = args.optString("text");
                SystemUtil.copyToClipboard(mActivity, text);
                break;
            }
            case CMD_DEVICE_GET_OPERATOR: {
                result.putOpt("value", AppInfo.operator);
                break;
            }
            case CMD_DEVICE_GET_VERSION_CODE: {
                result.putOpt("value", AppInfo.versionCode);
                break;
            }
            case CMD_DEVICE_GET_VERSION_NAME: {
                result.putOpt("value", AppInfo.versionName);
                break;
            }
            case CMD_DEVICE_GET_APPNAME: {
                result.putOpt("value", AppInfo.appName);
                break;
            }
            case CMD_DEVICE_GET_DEVICENAME: {
                result.putOpt("value", AppInfo.model);
                break;
            }
            case CMD_DEVICE_GET_DEVICEINFO: {
                result.putOpt("value", SystemUtil.getDeviceInfo());
                break;
            }
            case CMD_DEVICE_GET_APNTYPE: {
                result.putOpt("value", AppInfo.networkType);
                break;
            }
            case CMD_DEVICE_GET_APPPACKAGENAME: {
                result.putOpt("value", AppInfo.packageName);
                break;
            }
            case CMD_DEVICE_GET_USERDATASAVEPATH: {
                result.putOpt("value", SystemUtil.getStoragePath(mActivity));
                break;
            }
            case CMD_DEVICE_GET_CHANNELID: {
                result.putOpt("value", AppInfo.getChannel());
                break;
            }
            case "getDrawableUrl": {
                // Always saves the fixed splash_default drawable; the value is whatever path or
                // URL saveDrawableAsJpg returns.
                result.putOpt("value", SystemUtil.saveDrawableAsJpg(mActivity, R.drawable.splash_default));
                break;
            }
            case "getVersionInfo": {
                // String concatenation: versionName "1.2" with versionCode 5 gives "1.2.5".
                result.putOpt("value", AppInfo.versionName + "." +AppInfo.versionCode);
                break;
            }
            default:
                // Unknown device command: code 300 with an empty result, still wrapped in the
                // usual reply shape.
                code = 300;
                break;
        }

        out.putOpt("code", code);
        out.putOpt("result", result);

        return out;
    }

    /***
     * 宽告相关
     */

    public static final String CMD_AD_LOAD_AND_SHOW_AD = "loadAndShowAD";
    public static final String CMD_AD_SET_AD_VISIBLE = "setADVisible";
    public static final String CMD_AD_GET_SUPPORT_ADTYPES = "getSurportAdTypes";
    public static final String CMD_AD_CLEAR_AD = "clearAD";
    public static final String CMD_AD_CLEAR_ALL_AD = "clearAllAD";

    /**
     * Of the five ad commands, only loadAndShowAD calls into AdSdkBridge; the other four answer
     * 200 with an empty result.
     */
    private static JSONObject doAdCommand(String sdkName, String cmd, JSONObject args) throws JSONException {
        JSONObject out = new JSONObject();
        JSONObject result = new JSONObject();
        int code = 200;

        switch (cmd) {
            case CMD_AD_LOAD_AND_SHOW_AD: {

                // Missing "positionId" or "adType" reads as 0; with adType 0 nothing is loaded.
                int positionId = args.optInt("positionId");
                int adType = args.optInt("adType");


                // Only adType 1 reaches AdSdkBridge; any other type still answers 200 with an
                // empty result.
                if(adType == 1) {
                    AdSdkBridge.loadAndShowAd(positionId);
                }

                break;
            }
            case CMD_AD_GET_SUPPORT_ADTYPES: {

                break;
            }
            case CMD_AD_SET_AD_VISIBLE: {
                break;
            }
            case CMD_AD_CLEAR_AD:
            {
                break;
            }
            case CMD_AD_CLEAR_ALL_AD: {
                break;
            }
            default:
                code = 300;
                break;
        }

        out.putOpt("code", code);
        out.putOpt("result", result);

        return out;
    }

    /***
     * 授权及相关
     */

    public static final String CMD_AUTH_LOGIN = "login";
    public static final String CMD_AUTH_LOGOUT = "logout";
    public static final String CMD_AUTH_SHOW_EXIT_ALERT = "showExitAlert";
    public static final String CMD_AUTH_SHOW_FEEDBACK = "showFeedback";
    public static final String CMD_AUTH_SHOW_WITHDRAW_AUTH = "showWithdrawAuth";

    public static final String CMD_AUTH_SET_UID = "setUid";
    public static final String CMD_AUTH_SET_REGISTERTIME = "setRegisterTime";
    public static final String CMD_AUTH_SET_LOGURL = "setLogUrl";
    public static final String CMD_AUTH_SET_VERSION = "setVersion";

    /**提现授权相关*/
    public static final String EVENT_AUTH_WITHDRAW = "auth_withdraw_qutt";

    public static final String EVENT_AUTH_LOGIN_RESULT = "auth_login_result";

    /**
     * Auth replies share the {"code", "result"} shape. Login can also push a separate event to the
     * game through GameBridge, independent of this reply.
     */
    private static JSONObject doAuthCommand(String sdkName, String cmd, JSONObject args) throws JSONException {
        JSONObject out = new JSONObject();
        JSONObject result = new JSONObject();
        int code = 200;

        switch (cmd) {
            case CMD_AUTH_LOGIN: {
                int loginType = args.optInt("loginType");
                // loginType 2 goes through WeChatAuth.startLogin(1). Any other value, including a
                // missing one read as 0, sends a successful auth_login_result event at once, with
                // an empty wxCode and loginType 0.
                if (loginType == 2) {
                    WeChatAuth.startLogin(1);
                } else {
                    // The game receives two messages here: this pushed event and the direct
                    // doCommand reply {"code":200,"result":{}}.
                    JSONObject params = new JSONObject();
                    JSONObject event = new JSONObject();
                    try {
                        params.putOpt("authType", 1);
                        params.putOpt("loginType", 0);
                        params.putOpt("appModel", AppInfo.appModel);
                        params.putOpt("udidExt", AppInfo.udidExt);
                        params.putOpt("wxCode", "");
                        params.putOpt("appId", WeChatAuth.appId);
                        event.putOpt("module", "auth");
                        event.putOpt("sdkName", "gy");
                        event.putOpt("eventKey", EVENT_AUTH_LOGIN_RESULT);
                        event.putOpt("code", 200);
                        event.putOpt("data", params);
                        event.putOpt("errorMsg", "success");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GameBridge.sendToGame(event);

                }
                break;
            }
            case CMD_AUTH_SET_VERSION: {
                String version = args.optString("version");
                AppInfo.setAppVersion(mActivity, version);
                AdSdkBridge.appVersion = AppInfo.appVersion + "." + AppInfo.versionName + "." + AppInfo.versionCode;
                break;
            }
            case CMD_AUTH_LOGOUT: {
                break;
            }
            case "app_clearUser": {
                // Overwrites the locally saved "UdidExt" with the empty string.
                AppInfo.saveLocalData(mActivity, "UdidExt", "");
                break;
            }
            case CMD_AUTH_SET_REGISTERTIME: {

                break;
            }
            case CMD_AUTH_SHOW_WITHDRAW_AUTH: {
                // Withdraw authorization reuses the WeChat login flow with argument 2, where login
                // uses 1.
                WeChatAuth.startLogin(2);
                break;
            }
            case CMD_AUTH_SHOW_EXIT_ALERT: {
                // Always reports false, whatever the arguments.
                result.putOpt("value", false);
                break;
            }
            case CMD_AUTH_SET_LOGURL: {
                String logUrl = args.optString("logUrl");
                // Chained assignment: AdSdkBridge and AppInfo both get the same URL.
                AdSdkBridge.logUrl = AppInfo.logUrl = logUrl;
                break;
            }
            case CMD_AUTH_SET_UID: {
                // A missing "uid" gives 0, which is passed on to both AppInfo and AdSdkBridge.
                int uid = args.optInt("uid");
                AppInfo.setUserId(mActivity, uid);
                AdSdkBridge.setUserId(uid);
                break;
            }
            case "getAuthInfo": {
                try {
                    // Always reports loginType 0; the inner catch means a failure here still
                    // leaves code 200.
                    result.putOpt("loginType", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                code = 300;
                break;
        }

        out.putOpt("code", code);
        out.putOpt("result", result);

        return out;
    }

    /***
     * 分享
     */
    private static JSONObject doShareCommand(String sdkName, String cmd, JSONObject args) throws JSONException {
        JSONObject out = new JSONObject();
        JSONObject result = new JSONObject();
        int code = 300;

        out.putOpt("code", code);
        out.putOpt("result", result);

        return out;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // 游戏配置信息
    ///////////////////////////////////////////////////////////////////////////////////

    /***
     * 返回游戏中需要配置的一些参数信息
     * */
    public static String getGameConfig() {
        // After the first build, every call returns the cached object, so metadata read at that
        // time is never refreshed.
        if (mGameConfig != null) {
            return mGameConfig.toString();
        }

        mGameConfig = new JSONObject();

        JSONObject ad = new JSONObject();
        JSONObject auth = new JSONObject();
        JSONObject balance = new JSONObject();
        JSONObject device = new JSONObject();
        JSONObject pay = new JSONObject();
        JSONObject update = new JSONObject();
        JSONObject share = new JSONObject();
        try {
            // ad info
            JSONArray adList = new JSONArray();
            JSONObject adItem = new JSONObject();
            adItem.putOpt("name", "GroMore");
            adItem.putOpt("sdkName", "msdk");
            adList.put(adItem);
            ad.putOpt("list", adList);

            // auth info
            JSONArray authList = new JSONArray();

            auth.putOpt("list", authList);

            // balance info
            balance.putOpt("sdkName", "balance");

            // These lookups use mActivity, so the first call needs onActCreate to have run. If a
            // lookup yields null, putOpt leaves that key out of the config.
            String shareurl = AppInfo.getMetaData(mActivity, "shareUrl");
            String serviceurl = AppInfo.getMetaData(mActivity, "serviceUrl");
            String privacyurl = AppInfo.getMetaData(mActivity, "privacyUrl");

            // device info
            device.putOpt("sdkName", "device");
            device.putOpt("serviceUrl", serviceurl);
            device.putOpt("privacyUrl", privacyurl);
            device.putOpt("appModel", AppInfo.appModel);

            // update info
            update.putOpt("sdkName", "update");

            share.putOpt("sdkName", "share");
            share.putOpt("appId", "");
            share.putOpt("shareUrl", shareurl);


            // Seven sections are added. "pay" stays empty, and auth's list is an empty array.
            mGameConfig.putOpt("ad", ad);
            mGameConfig.putOpt("auth", auth);
            mGameConfig.putOpt("balance", balance);
            mGameConfig.putOpt("share", share);
            mGameConfig.putOpt("update", update);
            mGameConfig.putOpt("pay", pay);
            mGameConfig.putOpt("device", device);
        } catch (Exception e) {
            ;
        }

        return mGameConfig.toString();
    }

    /**
     * 获取传入的参数
     */
    public static JSONObject getArgs() {
        // Returns the whole parsed request (module, sdkName, cmd, args), not only "args", and only
        // while a doCommand call is running.
        return sArgs;
    }
}
