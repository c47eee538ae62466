/*
 * Runs rewarded-video ads through the ad SDK and turns ad callbacks into two outputs: JSON event
 * messages for the game through a registered GameMessageListener, and semicolon-separated log
 * lines POSTed to reportUrl on a background thread. initSdk reads the configuration map and starts
 * AppLog. parseAdParams can later replace the reward slot and build sourceTag from online
 * parameters. All state is static and shared: the reward listeners read and write rewardState,
 * rewarded and rewardAd, and onAdClose starts the next load. reportAdEvent feeds the game, while
 * sendLog and reportEvent feed the log server; many callbacks call both.
 */
package com.telmenia.msdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.applog.o;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告工具类
 * 功能：穿山甲(GroMore)激励视频广告的加载与展示，模板Feed广告、全屏视频广告的事件监听；
 * 	AppLog 统计初始化及 OAID 获取；上报广告曝光、收益、事件等日志；并向游戏侧发送广告状态消息。
 */
public class AdUtil {


    public static String logTag = "AdUtil";
    private static GameMessageListener gameMessageListener;

    /**
     * Written as the third field of every log line that sendLog sends and as sdkId in every game
     * event that reportAdEvent does not skip.
     */
    public static int sdkId = 12;       // 广告sdk标识


    // ----------------------  AppLog埋点参数  ------------------------- //

    public static String reportUrl; // 埋点提交地址
    /**
     * Sent as ver in each log request.
     */
    public static String appVersion;

    private static String gameAppId = "";       // AppLog统计分配的应用id
    private static int channel;          // 自定义渠道号
    public static String sourceTag;        // 用于标识流量来源
    /**
     * Incremented before each log line is built, so the first line sent carries 10001; calls that
     * return early because reportUrl is unset leave it unchanged.
     */
    private static int eventSequence = 10000;   // AppLog事件序号
    /**
     * Written into every log line, after daysSinceInstall.
     */
    private static int sessionCount = 1;
    // ----------- AppLog事件id 取值： --------------
    // 2003 用户领取了广告奖励
    // 2004 视频广告开始播放
    // 2005 广告请求异常
    // 2007 视频广告缓存成功
    // 2008 视频广告播放结束，准备领取奖励
    // 2009 用户点击了广告
    // 2010 用户跳过了视频广告
    // 2011 广告关闭
    private static int daysSinceInstall = 1;

    // ----------------------  广告配置参数  ------------------------- //
    private static String videoCodeId = "";     // 激励视频广告位ID

    // ----------------------  与游戏交互的参数 ------------------------- //

    private static Activity activity;
    /**
     * Sent as uid in each log request.
     */
    public static int userId; // 发给服务端的用户标识

    /**
     * onRenderSuccess empties this container and adds the feed ad view, so it must be set before a
     * feed ad renders while feedDisplayMode is 1.
     */
    private static FrameLayout adContainer; // 原生广告容器

    // ----------------------  穿山甲(GroMore) SDK相关参数 ------------------------- //
    /**
     * 激励视频广告相关参数
     **/
    private static RewardListener rewardListenerCallback; // 游戏侧实现的激励广告展示、奖励监听
    /**
     * Set by both load callbacks and cleared on close or play error; the reward onAdShow reads its
     * mediation manager for eCPM data, so it must still hold the shown ad at that point.
     */
    private static TTRewardVideoAd rewardAd;             // 穿山甲SDK，激励广告对象

    private static Timer loadTimer;                      // 广告请求超时计时器
    private static int rewardPositionId;                 // 游戏侧实现的广告位ID
    private static int fullScreenPositionId;             // 全屏视频广告位置ID
    private static int fullScreenAdType;                 // 全屏视频广告类型
    private static boolean rewarded = false;             // 是否获得了激励广告奖励
    /**
     * onAdClose grants the reward only when this is above 0 and not 9. showRewardVideo sets 0 and
     * onAdShow sets 3, so a show that never reaches onAdShow, or a skipped one, gets no reward on
     * close.
     */
    private static int rewardState = 0;                  // 激励视频广告加载状态 0：未加载 1:正在加载  2：已缓存   3：播放中     -1：播放失败   9:跳过视频广告

    /**
     * Also decides whether a load error reaches the game as ad_error; the reload started after
     * each close sets it false, so that ad waits in cache.
     */
    private static boolean autoShowReward = false;       // 收到激励缓存成功的事件后是否自动显示激励广告

    /**
     * 原生模板广告 相关参数
     */
    private static int feedPositionId;           // 原生模板广告 -广告位ID
    private static TTFeedAd feedAd;              // 穿山甲SDK，原生模板广告
    /**
     * Checked when rendering finishes: a render that completes after the popup has closed destroys
     * the ad instead of adding it.
     */
    private static int feedDisplayMode;         // 1:弹窗显示中，展示Feed广告   其他:弹窗已关闭

    /**
     * 全屏视频广告相关参数
     */
    private static TTFullScreenVideoAd fullScreenAd;            // 全屏视频广告

    /**
     * 全屏视频广告 —— 广告事件监听
     */
    private static TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

        @Override
        public void onAdShow() {
            Log.d(logTag, "InterstitialFull onAdShow");
            // Reads fullScreenAd, so that field must still hold the shown ad; the same eCPM object
            // goes to the game event and to log 2004.
            final JSONObject adInfoJson = buildEcpmInfo(fullScreenAd.getMediationManager());
            reportAdEvent("ad_showed", fullScreenPositionId, fullScreenAdType, 200, null, adInfoJson);
            sendLog(2004, fullScreenPositionId, fullScreenAdType, "", adInfoJson);

        }

        @Override
        public void onAdVideoBarClick() {
            Log.d(logTag, "InterstitialFull onAdVideoBarClick");
        }


        @Override
        public void onSkippedVideo() {
            Log.d(logTag, "InterstitialFull onSkippedVideo");
        }

        @Override
        public void onVideoComplete() {
            Log.d(logTag, "InterstitialFull onVideoComplete");
        }

        @Override
        public void onAdClose() {
            Log.d(logTag, "InterstitialFull onAdClose");
            // Dropped on close; the two reports that follow only need the position and type ids.
            fullScreenAd = null;
            reportAdEvent("ad_closed", fullScreenPositionId, fullScreenAdType, 200, null, null);
            reportEvent(2011, fullScreenPositionId, fullScreenAdType);
        }

    };

    /**
     * 原生模板广告 —— 渲染及交互事件监听
     */
    private static MediationExpressRenderListener feedRenderListener = new MediationExpressRenderListener() {
        @Override
        public void onAdClick() {

        }

        @Override
        public void onAdShow() {

        }

        @Override
        public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
            Log.d(logTag, "feed express render success");
            if (feedAd != null) {
                final JSONObject adInfoJson = buildEcpmInfo(feedAd.getMediationManager());
                sendLog(2004, feedPositionId, 8, "", adInfoJson);

                View adView = feedAd.getAdView();     // 获取原生模板广告的视图
                // Android refuses to add a view that already has a parent, so the ad view is
                // detached from any earlier container before it goes into adContainer.
                ViewParent viewParent = adView.getParent();
                if (viewParent != null && viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(adView); // 确保没有旧的父View还关联在一起！
                }


                if (feedDisplayMode == 1) {
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                } else {
                    Log.e(logTag, "弹窗已关闭，销毁Native！");
                    feedAd.destroy();
                    feedAd = null;
                }

            }

        }

        @Override
        public void onRenderFail(View view, String errMsg, int errCode) {
            Log.d(logTag, "feed express render fail, errCode: " + errCode + ", errMsg: " + errMsg);
            // The render error code is embedded in the message, for example code 3 gives "Native
            // ShowFail(3)".
            sendLog(2005, feedPositionId, 8, "Native ShowFail(" + errCode + ")", null);
        }
    };

    /**
     * 激励视频广告 —— 加载状态监听
     */
    private static TTAdNative.RewardVideoAdListener rewardLoadListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            Log.e(logTag, "load RewardVideo ad error : " + code + ", " + message);
            if (autoShowReward) {   // 需要自动展示时才通知游戏侧加载失败
                reportAdEvent("ad_error", rewardPositionId, 1, 501, "Video LoadFail(" + code + ")", null);
            }
            // The log server always gets the load failure, whether or not the game was told.
            sendLog(2005, rewardPositionId, 1, "Video LoadFail(" + code + ")", null);
            // -1 is positive-false for the close check, so a failed load never leads to a
            // close-time reward.
            rewardState = -1;
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) { // 激励视频广告加载成功的回调
            Log.i(logTag, "load RewardVideo ad success!");
            rewardState = 2;    // 广告缓存成功
            rewardAd = ad;
            // Cancelling here keeps a pending timeout from firing after a successful load.
            if (loadTimer != null) {    // 缓存成功清除定时器！
                loadTimer.cancel();
                loadTimer = null;
            }
        }

        @Override
        public void onRewardVideoCached() //激励视频广告缓存成功的回调（无参版本）
        {

        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) // 激励视频缓存成功回调
        {
            // Stores the ad again in case this callback is the one the SDK delivers; with
            // autoShowReward it is shown at once.
            rewardState = 2;    // 广告缓存成功
            rewardAd = ad;
            Log.i(logTag, "onRewardVideoCached....缓存成功");
            if (autoShowReward) {   // 缓存成功后是否自动展示
                // showRewardVideo resets rewardState to 0 and rewarded to false before the ad
                // plays.
                showRewardVideo(ad);
            }
            reportEvent(2007, rewardPositionId, 1);

            if (loadTimer != null) {    // 缓存成功清除定时器！
                loadTimer.cancel();
                loadTimer = null;
            }
        }
    };

    /**
     * 穿山甲激励广告，广告事件监听
     */
    private static TTRewardVideoAd.RewardAdInteractionListener rewardInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {

        @Override
        public void onAdShow() { //激励视频广告视频显示回调
            Log.i(logTag, "onRewardedAdShow");
            // State 3 is what lets onAdClose grant a reward if no onRewardArrived comes.
            rewardState = 3;    // 广告播放中
            final JSONObject adInfoJson = buildEcpmInfo(rewardAd.getMediationManager());

            reportAdEvent("ad_showed", rewardPositionId, 1, 200, null, adInfoJson);
            sendLog(2004, rewardPositionId, 1, "", adInfoJson);

            if (rewardListenerCallback != null) {
                rewardListenerCallback.onShow();
            }
        }

        @Override
        public void onAdVideoBarClick() //激励视频广告视频栏点击回调
        {
            Log.i(logTag, "onRewardClick");
            // A click only goes to the log server, as 2009; the game is not told.
            reportEvent(2009, rewardPositionId, 1);
        }

        @Override
        public void onAdClose() {  //激励视频广告关闭回调
            rewardAd = null;
            // Example: ad shown (state 3), no onRewardArrived, then closed: rewarded is false and
            // 3 passes the test, so ad_award and onRewarded fire here; after onSkippedVideo the
            // state is 9 and nothing is granted.
            if (!rewarded && rewardState > 0 && rewardState != 9) {
                // 未收到奖励回调且未跳过视频时，关闭即发放奖励
                reportAdEvent("ad_award", rewardPositionId, 1, 200, null, null);
                if (rewardListenerCallback != null) {
                    rewardListenerCallback.onRewarded();
                }
            }

            // Reset before the preload below, which immediately sets state 1 and autoShowReward
            // false.
            rewardState = 0;    // 广告播放关闭显示状态
            Log.i(logTag, "onRewardedAdClosed");
            loadRewardVideo(false);    // 关闭时自动预加载下一条激励视频广告

            reportAdEvent("ad_closed", rewardPositionId, 1, 200, null, null);

            reportEvent(2011, rewardPositionId, 1);
        }


        @Override
        public void onVideoComplete() {    //激励视频广告播完成回调
            Log.i(logTag, "onVideoComplete");
            // Game hears ad_playend and the log gets 2008; the reward itself comes from
            // onRewardArrived or from the close fallback.
            reportAdEvent("ad_playend", rewardPositionId, 1, 200, null, null);
            reportEvent(2008, rewardPositionId, 1);
        }

        @Override
        public void onVideoError() { //激励视频广告广告播放出错回调
            Log.i(logTag, "onVideoError");
            reportAdEvent("ad_error", rewardPositionId, 1, 500, "video play error", null);
            sendLog(2005, rewardPositionId, 1, "video play error", null);
            // The failed ad is dropped and state -1 blocks any close-time reward.
            rewardAd = null;
            rewardState = -1;
        }

        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle bundle) { //奖励发放回调
            // Set even when isRewardValid is false, so onAdClose will not grant its fallback
            // reward for this show.
            rewarded = true;
            if (isRewardValid) {
                reportAdEvent("ad_award", rewardPositionId, 1, 200, null, null);
                if (rewardListenerCallback != null) {
                    rewardListenerCallback.onRewarded();
                }
            }
            // Log 2003 is sent whether or not the reward was valid.
            reportEvent(2003, rewardPositionId, 1);
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        }

        /**
         * 用户在视频播放过程中点击了跳过视频按钮的回调
         */
        @Override
        public void onSkippedVideo() {
            reportEvent(2010, rewardPositionId, 1);
            // State 9 tells onAdClose the user skipped, so no fallback reward is granted.
            rewardState = 9;
        }
    };


    /*
    读取广告配置参数并初始化 AppLog 统计
     */
    public static void initSdk(Application application, Map<String, Object> appMap) {
        // Each get below must find its key: a missing key returns null and toString throws, so
        // initialisation stops before AppLog starts.
        Log.i(logTag, "onAppCreate");

        // 各参数均需存在，读取后部分参数暂未使用
        appMap.get("adAppId").toString();  // 穿山甲媒体Id
        // This slot is the default; parseAdParams replaces it when online params carry a non-empty
        // video_id.
        videoCodeId = appMap.get("videoId").toString();  // 激励广告位
        appMap.get("splashId").toString(); // 开屏广告位
        gameAppId = appMap.get("gameAppId").toString(); // AppLog应用ID
        appMap.get("intersId").toString(); // 插屏广告位
        appMap.get("fVideoId").toString(); // 全屏视频广告位
        appMap.get("nativeId").toString(); // 原生模板广告位

        String channelIdStr = appMap.get("channel").toString(); // 自定义上报的渠道号
        // A non-numeric channel throws NumberFormatException here; the raw string is also handed
        // to the AppLog config.
        channel = Integer.parseInt(channelIdStr);

        String applogIdStr = appMap.get("applogId").toString(); // APPLOG统计ID

        // AppLog 统计初始化
        o config = new o(applogIdStr, channelIdStr);
        config.w0(0);

        com.bytedance.applog.a_2.d(true);
        config.s0(true);

        com.bytedance.applog.a_2.b(application, config);
    }

    /**
     * 获取oaid，异步回调给调用方
     *
     * @param callback 结果回调
     */
    public static void fetchOaid(final OaidCallback callback) {
        // The result arrives through the AppLog callback, and the caller always receives code 200
        // with the value as delivered; a null callback is ignored.
        com.bytedance.applog.a_2.e(new com.bytedance.applog.i() {
            @Override
            public void a(com.bytedance.applog.i.a_2 oaidResult) {
                Log.i("AdUtil", "GameLog:appLog获取oaid gOaid=" + oaidResult.a);  // oaid获取成功
                if (callback != null) {
                    callback.onResult(200, oaidResult.a);
                }
            }
        });
    }

    //  解析在线广告参数，更新激励广告位和流量来源标识
    public static void parseAdParams(String appModel, String appMsg) {
        // Defaults that apply when appMsg is null, empty, unparsable or lacks the fields.
        int platform = 0;
        String mediaSource = "";
        if (appMsg != null && !appMsg.isEmpty()) {
            try {
                JSONObject onlineParamsObj = new JSONObject(appMsg); // Json格式content
                if (onlineParamsObj.has("platform")) {
                    // optInt returns 0 when the value is not a number.
                    platform = onlineParamsObj.optInt("platform");
                }

                JSONObject parameters = onlineParamsObj.optJSONObject("params");
                if (parameters != null) {
                    mediaSource = parameters.optString("media_source"); // 渠道标识
                    String videoId = parameters.optString("video_id");  // 广告位
                    String splashId = parameters.optString("splash_id"); // 开屏广告位，暂未使用
                    // An empty video_id keeps the slot already set.
                    if (!videoId.isEmpty()) {
                        videoCodeId = videoId;
                    }
                }
            } catch (Exception e) {
                // Values read before the exception are kept; sourceTag is still rebuilt below.
                Log.e(logTag, "广告参数解析失败" + e.getMessage());
            }
        }
        // Example: platform 3 with media_source "abc" gives "3_abc"; no appMsg gives "0_00".
        sourceTag = platform + "_" + ((mediaSource != null && !mediaSource.isEmpty()) ? mediaSource : "00");
    }


    //------------------------- 穿山甲广告逻辑 ----------------------------

    public static void reportEvent(int eventCode, int positionId, int posType)
    {
        // No message and no eCPM object, so the eCPM fields of the line are blank.
        sendLog(eventCode, positionId, posType, null, null);
    }

    public static void sendLog(int eventCode, int positionId, int posType, String msg, JSONObject adEcpmObj)
    {
        // With no report address nothing is sent and the sequence does not advance.
        if (reportUrl == null || reportUrl.isEmpty()) {
            return;
        }

        eventSequence++;
        // A formatter per call means no instance is shared between the callback threads that log.
        String eventTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());

        String reportMsg = msg == null ? "" : msg;
        // Example: position 5, posType 1, no message gives "5;1;12;".
        reportMsg = String.format(Locale.US, "%d;%d;%d;%s", positionId, posType, sdkId, reportMsg);//adId,adType,sdkId,报错信息
        if (adEcpmObj != null) {
            String preEcpm = adEcpmObj.optString("preEcpm");
            String ptfId = adEcpmObj.optString("ptfId");
            String ritId = adEcpmObj.optString("ritId");
            // Appends preEcpm, daysSinceInstall, sessionCount, ptfId, ritId, an empty field and
            // sourceTag; the else branch keeps the same field count with blanks.
            reportMsg = String.format(Locale.US, "%s;%s;%d;%d;%s;%s;%s;%s", reportMsg, preEcpm, daysSinceInstall, sessionCount, ptfId, ritId, "", sourceTag);
        } else {
            // Without eCPM data the line keeps the same number of fields so the server can split
            // by position.
            reportMsg = String.format(Locale.US, "%s;%s;%d;%d;%s;%s;%s;%s", reportMsg, "", daysSinceInstall, sessionCount, "", "", "", sourceTag);
        }
        // Example: sequence 10001, code 2004, position 5, type 1, eCPM "120", ptfId "x", ritId
        // "y", sourceTag "0_00" gives "<time>;10001;2004;5;1;12;;120;1;1;x;y;;0_00".
        String logMsg = eventTime + ";" + eventSequence + ";" + eventCode + ";" + reportMsg;
        ArrayList<String> logsList = new ArrayList<String>();
        logsList.add(logMsg);

        JSONObject params = new JSONObject();
        try {                    // JSONObject的putOpt方法，value为null时不写入该key
            params.putOpt("app", gameAppId);    //AppLog应用ID
            params.putOpt("realtime", 1);
            params.putOpt("uid", userId);       // 游戏的userId
            params.putOpt("ver", appVersion);   //游戏整包版本
            params.putOpt("channel", channel);   //游戏包渠道号
            params.putOpt("uuid", "");
            // Each request carries exactly one log line in the logs array.
            params.putOpt("logs", new JSONArray(logsList));
            // Sent off the calling thread; the reply is only logged.
            postJson(reportUrl, params.toString(), new HttpResponseCallback() {
                @Override
                public void onResponse(int httpCode, String result) {
                    Log.i(logTag, "返回Code=" + httpCode + ", msg=" + result);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is no manager or no shown-eCPM info, which makes sendLog write blank
     * eCPM fields and reportAdEvent leave addInfo out.
     */
    private static JSONObject buildEcpmInfo(MediationBaseManager adManager) {
        JSONObject adInfoJson = null;
        if (adManager != null) {
            MediationAdEcpmInfo adEcpmInfo = adManager.getShowEcpm();
            if (adEcpmInfo != null) {
                String preEcpm = adEcpmInfo.getEcpm();      // 预期ecpm
                String ptfId = adEcpmInfo.getSdkName(); // 平台名称
                String ritId = adEcpmInfo.getSlotId();  // 广告位ID ritId

                adInfoJson = new JSONObject();
                try {                    // JSONObject的putOpt方法，value为null时不写入该key
                    adInfoJson.putOpt("preEcpm", preEcpm);
                    adInfoJson.putOpt("ptfId", ptfId);
                    adInfoJson.putOpt("ritId", ritId);
                    // unit goes only into the game event's addInfo; sendLog reads preEcpm, ptfId
                    // and ritId only.
                    adInfoJson.putOpt("unit", 1);   //ecpm单位
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return adInfoJson;
    }

    /**
     * 在子线程中把 JSON 数据 POST 到埋点服务器
     */
    private static void postJson(final String url, final String json, final HttpResponseCallback callback) {
        // Starts a new thread and a new OkHttpClient for every post.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json); //json为String类型的json数据
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().addHeader("Content-type", "application/json").url(url).post(requestBody).build();
                    Response response = client.newCall(request).execute();

                    String result = response.body().string();
                    // Code 200 means a body was read, whatever the HTTP status was.
                    callback.onResponse(200, result);
                } catch (Exception ex) {
                    // Any failure, including a null response body, reports 102.
                    callback.onResponse(102, "error");
                }
            }
        }).start();
    }


    /**
     * 激励视频广告加载接口
     *
     * @param autoShow 缓存成功后是否自动显示
     */
    private static void loadRewardVideo(boolean autoShow) {
        // State 1 marks a load in flight until a load callback sets 2 or -1.
        rewardState = 1;    // 广告开始加载
        autoShowReward = autoShow;
        // Uses the stored activity, so it must be set before any load.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(videoCodeId)//广告位id
                .setOrientation(1) //设置广告视频播放方向
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setExtraObject("pangle", "pangleRewardCustomData") //透传给对应平台的自定义数据
                        .setExtraObject("gdt", "gdtRewardCustomData") //透传给对应平台的自定义数据
                        .setExtraObject("baidu", "baiduRewardCustomData") //透传给对应平台的自定义数据
                        .setRewardAmount(1)
                        .setRewardName("奖励") //奖励的名称
                        .build())
                .build();

        // Results arrive in rewardLoadListener, which shows the ad only if autoShow was true.
        mTTAdNative.loadRewardVideoAd(adSlot, rewardLoadListener); //请求广告
    }

    /**
     * Clears rewarded so a reward from an earlier show cannot suppress or duplicate this show's
     * award on close.
     */
    private static void showRewardVideo(TTRewardVideoAd ad) {
        rewardState = 0;
        rewarded = false;
        // Set before showing so onAdShow and every later event are caught.
        ad.setRewardAdInteractionListener(rewardInteractionListener); //设置激励视频广告的交互监听器

        //展示广告
        ad.showRewardVideoAd(activity);
    }

    /**
     * 向游戏侧发送广告事件
     * adType  1=视频 8=原生模板广告，posId 为 1100 的激励视频事件不发送
     */
    public static void reportAdEvent(final String actionType, int posId, int adType, int code, String errorMsg, JSONObject adEcpmObj)
    {
        // Reward events for position 1100 never reach the game, while the log server still gets
        // them through sendLog.
        if (adType == 1 && posId == 1100) {
            return;
        }
        JSONObject params = new JSONObject();
        try {                    // JSONObject的putOpt方法，value为null时不写入该key
            params.putOpt("module", "ad");
            params.putOpt("sdkName", "QttAd");
            params.putOpt("eventKey", actionType);
            params.putOpt("code", code);   // 200 正常 500播放失败  501加载失败
            params.putOpt("positionId", posId);
            params.putOpt("sdkId", sdkId);
            params.putOpt("adType", adType);
            params.putOpt("taskId", 0);
            // eCPM info from buildEcpmInfo, absent when that returned null.
            params.putOpt("addInfo", adEcpmObj);
            params.putOpt("errorMsg", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToGame(params);
    }

    public static void setGameMessageListener(GameMessageListener listener) {
        gameMessageListener = listener;
    }

    /**
     * The message is always written to the device log, so it is visible even with no listener
     * registered.
     */
    private static void sendToGame(JSONObject json) {
        Log.i("JavaToGame", json.toString());
        if (gameMessageListener != null) {
            gameMessageListener.onMessage(json.toString());
        } else {
            Log.e("JavaToGame", "please call AdUtil.setGameMessageListener() first");
        }
    }


    //---------------------------广告接口 end-------------------------

    public interface GameMessageListener {
        /**
         * Receives each game event as a JSON string.
         */
        void onMessage(String msgStr);
    }


    /**
     * 获取OAid 回调
     */
    public interface OaidCallback {
        /**
         * code is 200 for a delivered oaid.
         */
        void onResult(int code, String oaid);
    }

    /**
     * onShow fires when a reward ad starts showing; onRewarded fires once per valid reward, or on
     * close when no reward callback came.
     */
    public interface RewardListener {
        void onRewarded();
        void onShow();
    }

    private interface HttpResponseCallback {
        /**
         * code is 200 when a response body was read and 102 on any failure.
         */
        void onResponse(int code, String msg);
    }
}
