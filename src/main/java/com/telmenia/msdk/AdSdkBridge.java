/*
 * Connects a game to the WindMill ad SDK and to an HTTP log endpoint, with all state held in
 * static fields that every method shares. The host calls onAppCreate to read ids from a channel
 * map, can call parseAdParams to override the video and splash ids and set adSource, then calls
 * onActivityCreate. onActivityCreate stores the activity and game callback, adds a splash
 * container and background to the root layout, and runs initSdk. initSdk starts the SDK, builds
 * the reward ad and requests a splash. Splash callbacks log through sendLog, call the reward ad's
 * showAd(-1), remove the splash views and notify the game; sendLog posts each log line from a
 * background thread.
 */
package com.telmenia.msdk;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.djing.datiyouqu.R;
import com.windmill.sdk.WMAdConfig;
import com.windmill.sdk.WMCustomController;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.splash.IWMSplashEyeAd;
import com.windmill.sdk.splash.WMSplashAd;
import com.windmill.sdk.splash.WMSplashAdListener;
import com.windmill.sdk.splash.WMSplashAdRequest;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdSdkBridge {
    /**
     * Goes into every reportEvent payload and into the third field of each sendLog line.
     */
    public static int sdkId = 17;
    private static String adAppId = "";
    private static String gameAppId = "";
    /**
     * Set by onAppCreate; parseAdParams replaces it with a non-empty splash_id, which only counts
     * if it runs before loadSplashAd builds the request.
     */
    private static String splashId = "";
    private static String videoId = "";
    /**
     * Parsed as an int from the channel map and sent as "channel" with each log post.
     */
    private static int channel = 0;
    /**
     * Built by parseAdParams as platform_source. Until then it is null, and String.format writes
     * it into log lines as the text null.
     */
    public static String adSource = null;
    private static Activity activity = null;
    private static FrameLayout rootLayout = null;
    /**
     * removeSplashView sets this to null, and that null is the guard against removing the views
     * twice.
     */
    private static FrameLayout splashContainer = null;
    private static FrameLayout backgroundLayout = null;
    private static WMSplashAd splashAd = null;
    public static int userId = 0;
    /**
     * The full display size from getRealMetrics, passed to the splash request as ad_key_width and
     * ad_key_height.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static BidRewardAd rewardAd = null;
    /**
     * initSdk works this out from the install timestamp and never lets it go below 1.
     */
    private static int daysSinceInstall = 1; // 距离安装的天数
    private static int sessionCount = 1;
    public static String logUrl = null;   // 日志上报的地址
    public static String appVersion = null;  // app的版本号
    /**
     * sendLog increments before use, so the first line sent carries 10001.
     */
    private static int logSeq = 10000;       // 日志的流水号, 递增
    public static String TAG = "ToBidUtil";  // 调试的Tag
    /**
     * Set in onActivityCreate. sendToGame checks it for null, but the splash close callback calls
     * it directly.
     */
    private static GameCallback javaToGameCallback;

    /**
     * Drops the event when adType is 1 and positionId is 1100. putOpt leaves out a key whose value
     * is null, so a null errorMsg or addInfo is simply absent from the message.
     */
    public static void reportEvent(String eventKey, int positionId, int adType, int code, String errorMsg, JSONObject addInfo) {
        if (adType == 1 && positionId == 1100) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.putOpt("module", "ad");
            data.putOpt("sdkName", "QttAd");
            data.putOpt("eventKey", eventKey);
            data.putOpt("code", code);
            data.putOpt("positionId", positionId);
            data.putOpt("sdkId", sdkId);
            data.putOpt("adType", adType);
            data.putOpt("taskId", 0);
            data.putOpt("addInfo", addInfo);
            data.putOpt("errorMsg", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToGame(data);
    }

    /**
     * The keys preEcpm, ptfId and ritId are the ones sendLog reads back. The network id becomes a
     * string through concatenation, and unit is always 1.
     */
    private static JSONObject buildEcpmInfo(final AdInfo adInfo) {
        final String eCPMStr = adInfo.geteCPM();
        final String networkId = "" + adInfo.getNetworkId();
        final String ritIdStr = adInfo.getNetworkPlacementId();
        JSONObject ecpmInfo = new JSONObject();
        try {
            ecpmInfo.putOpt("preEcpm", eCPMStr);
            ecpmInfo.putOpt("ptfId", networkId);
            ecpmInfo.putOpt("ritId", ritIdStr);
            ecpmInfo.putOpt("unit", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ecpmInfo;
    }

    /**
     * Every privacy hook is overridden, but each one returns the superclass answer, so this
     * behaves like the default controller. A different answer for any permission would go into the
     * matching override.
     */
    private static WMCustomController createCustomController() {
        return new WMCustomController() {
            @Override
            public boolean isCanUseLocation() {
                return super.isCanUseLocation();
            }

            @Override
            public Location getLocation() {
                return super.getLocation();
            }

            @Override
            public boolean isCanUsePhoneState() {
                return super.isCanUsePhoneState();
            }

            @Override
            public String getDevImei() {
                return super.getDevImei();
            }

            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            @Override
            public String getMacAddress() {
                return super.getMacAddress();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public boolean isCanUseAndroidId() {
                return super.isCanUseAndroidId();
            }

            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return super.isCanUsePermissionRecordAudio();
            }

            @Override
            public boolean isCanUseAppList() {
                return super.isCanUseAppList();
            }
        };
    }

    /**
     * Looks up the framework's internal status_bar_height dimension id by reflection and converts
     * it to pixels. Returns 0 if any step throws. Needs activity to be set already.
     */
    private static int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (int) field.get(obj);
            statusBarHeight = activity.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    private interface HttpCallback {
        public void onResult(int code, String msg);
    }

    /**
     * Starts a new thread and a new OkHttpClient for each call, so the callback runs on that
     * background thread and never on the UI thread.
     */
    private static void postJson(final String url, final String jsonData, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    final Request request = new Request.Builder()
                            .addHeader("Content-type", "application/json")
                            .url(url)
                            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData))
                            .build();

                    Call call = okHttpClient.newCall(request);
                    Response response = call.execute();
                    String msg = response.body().string();
                    // 200 here means only that the body was read; the HTTP status is not checked.
                    // Any exception, including a null body, reports 102 instead.
                    callback.onResult(200, msg);
                } catch (Exception e) {
                    callback.onResult(102, "error");
                }
            }
        }).start();
    }

    /**
     * timestamp is the install time in epoch seconds. Installed 90000 s ago gives 90000/86400 = 1,
     * plus 1 = 2. A timestamp 90000 s in the future gives -1 + 1 = 0, which is raised to 1.
     */
    private static void initSdk(Application application, int timestamp) {
        long now = new Date().getTime() / 1000;
        daysSinceInstall = (int) ((now - timestamp) / 86400) + 1;
        if (daysSinceInstall < 1) {
            daysSinceInstall = 1;
        }
        final WindMillAd sdk = WindMillAd.sharedAds();
        sdk.setAdult(true);
        sdk.setSupportMultiProcess(true);
        sdk.setPersonalizedAdvertisingOn(true);
        sdk.setDebugEnable(false);
        sdk.setLocalStrategyAssetPath(application, "localStrategy");
        final WMAdConfig config = new WMAdConfig
                .Builder()
                .customController(createCustomController())
                .build();
        // The SDK is started before the reward ad and the splash are created below.
        sdk.startWithAppId(application, adAppId, config);
        //初始化视频广告
        rewardAd = new BidRewardAd(activity, videoId, "" + userId);

        Log.i(TAG, "------------ initSdk -----------gGameAppId: " + adAppId);
        // Must come after rewardAd is assigned, because both the splash fail callback and the
        // present callback call rewardAd.showAd.
        loadSplashAd();
    }

    /**
     * Requires onActivityCreate to have set activity and splashContainer, and initSdk to have
     * created rewardAd.
     */
    public static void loadSplashAd() {
        // userId, screenWidth and screenHeight are read at this moment, so setUserId and
        // onActivityCreate must have run first.
        Map<String, Object> option = new HashMap<>();
        option.put("user_id", "" + userId);
        option.put("ad_key_width", screenWidth);
        option.put("ad_key_height", screenHeight);
        WMSplashAdRequest request = new WMSplashAdRequest(splashId, "" + userId, option);
        // The listener uses the static splashAd field. A second call to loadSplashAd replaces that
        // field, and earlier callbacks then act on the newer ad.
        splashAd = new WMSplashAd(activity, request, new WMSplashAdListener() {
            @Override
            public void onSplashAdSuccessLoad(String placementId) {
                // 加载数据, 这里没有成功的埋点
                Log.d("lance", "------onSplashAdSuccessLoad------" + splashAd.isReady() + ":" + placementId);
                // Loading only fetches the ad; it is shown here as soon as it arrives, into the
                // container that onActivityCreate added.
                splashAd.showAd(splashContainer);
            }

            @Override
            public void onSplashAdFailToLoad(WindMillError windMillError, String str) {
                Log.d("lance", "------onSplashAdFailToLoad------" + windMillError.toString() + ":" + str);
                // Logged as module 2005, position 0, code 6, with the SDK error code in the
                // message and no eCPM fields.
                sendLog(2005, 0, 6,
                        "Splash LoadFail(" + windMillError.getErrorCode() + ")", null);
                // The reward ad's showAd(-1) is called on load failure as well as on
                // presentation. The game continues either way.
                rewardAd.showAd(-1);
                removeSplashView();
            }

            @Override
            public void onSplashAdSuccessPresent(AdInfo adInfo) {
                Log.d("lance", "------onSplashAdSuccessPresent------" + adInfo.getPlacementId());
                // Module 2004 carries the eCPM fields that buildEcpmInfo takes from the presented
                // ad.
                sendLog(2004, 0, 6, "", buildEcpmInfo(adInfo));
                rewardAd.showAd(-1);
            }

            @Override
            public void onSplashAdClicked(AdInfo adInfo) {
                Log.d("lance", "------onSplashAdClicked------" + adInfo.getPlacementId());
            }

            @Override
            public void onSplashClosed(AdInfo adInfo, IWMSplashEyeAd iwmSplashEyeAd) {
                Log.d("lance", "------onSplashClosed------" + adInfo.getPlacementId());
                removeSplashView();
                // The game hears onClosed only here. On a load failure the views are removed, but
                // the callback is not invoked.
                javaToGameCallback.onClosed();
            }
        });
        // The request is issued on the UI thread; the success callback above then shows the ad.
        activity.runOnUiThread(() -> splashAd.loadAdOnly());
    }

    /**
     * The order inside matters: the static fields and the splash container must exist before
     * initSdk runs, because initSdk goes straight on to loadSplashAd.
     */
    public static void onActivityCreate(Activity activity,
                                        FrameLayout rootLayout, int timestamp,
                                        GameCallback callback) {
        Log.i(TAG, "onActCreate");
        AdSdkBridge.activity = activity;
        AdSdkBridge.rootLayout = rootLayout;
        AdSdkBridge.javaToGameCallback = callback;
        final DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics count the system bars too, so the sizes are the full physical screen.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // 获取系统状态栏高度
        getStatusBarHeight();
        // The splash container fills the root layout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        splashContainer = new FrameLayout(activity);
        // The background goes in below the splash container, so the ad draws above it.
        AdSdkBridge.rootLayout.addView(splashContainer, lp);

        // The background only wraps its content and sits at the top centre, unlike the full-screen
        // container.
        FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        blp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        backgroundLayout =new FrameLayout(activity);
        backgroundLayout.setPadding(0, 0, 0, 0);
        backgroundLayout.setBackgroundResource(R.drawable.a);
        // Adding at the container's current index pushes the container up by one position.
        AdSdkBridge.rootLayout.addView(backgroundLayout, AdSdkBridge.rootLayout.indexOfChild(splashContainer), blp);

        // Runs last, because initSdk and loadSplashAd read activity, splashContainer and the
        // screen size set above.
        initSdk(activity.getApplication(), timestamp);
    }

    /**
     * Each key read here must be present, or get returns null and toString throws. channel must
     * also parse as an int.
     */
    public static void onAppCreate(Application app, Map<String, Object> channelConfig) {
        Log.i(TAG, "onAppCreate");
        adAppId = channelConfig.get("adAppId").toString();
        videoId = channelConfig.get("videoId").toString();
        splashId = channelConfig.get("splashId").toString();
        gameAppId = channelConfig.get("gameAppId").toString();
        channelConfig.get("intersId").toString();
        channelConfig.get("fVideoId").toString();
        channelConfig.get("nativeId").toString();
        channel = Integer.parseInt(channelConfig.get("channel").toString());
    }

    /**
     * The null check makes repeated calls a no-op. Both the load-failure and close callbacks call
     * this, and the splash's background goes with it.
     */
    private static void removeSplashView() {
        if (splashContainer != null) {
            rootLayout.removeView(splashContainer);
            rootLayout.removeView(backgroundLayout);
            splashContainer = null;
        }
    }

    /**
     * {"platform":3,"params":{"media_source":"ks"}} gives adSource "3_ks". Null, empty or
     * unparsable JSON gives "0_00". A parse error keeps any values read before it failed.
     */
    public static void parseAdParams(String appModel, String jsonData) {
        String source = "";
        int platform = 0;
        if (jsonData != null && !jsonData.isEmpty()) {
            try {
                JSONObject rootJson = new JSONObject(jsonData);
                if (rootJson.has("platform")) {
                    platform = rootJson.optInt("platform");
                }
                final JSONObject params = rootJson.optJSONObject("params");
                if (params != null) {
                    source = params.optString("media_source");
                    final String videoIdTmp = params.optString("video_id");
                    final String splashIdTmp = params.optString("splash_id");
                    if (videoIdTmp != null && !videoIdTmp.isEmpty()) {
                        videoId = videoIdTmp;
                    }
                    if (splashIdTmp != null && !splashIdTmp.isEmpty()) {
                        splashId = splashIdTmp;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "广告参数解析失败" + e.getMessage());
            }
        }
        // optString returns an empty string for a missing key, so this default also covers params
        // that have no media_source.
        if (source == null || source.isEmpty()) {
            source = "00";
        }
        adSource = platform + "_" + source;
    }

    /**
     * userId is read when initSdk builds the reward ad and when loadSplashAd builds the request,
     * so it must be set before onActivityCreate for them to see it.
     */
    public static void setUserId(int id) {
        userId = id;
    }

    /**
     * Throws if initSdk has not run, since rewardAd is still null then.
     */
    public static void loadAndShowAd(int positionId) {
        rewardAd.showAd(positionId);
    }

    /**
     * With no message and no eCPM data, sendLog uses its layout with empty eCPM columns.
     */
    public static void logSimple(int module, int positionId, int code) {
        sendLog(module, positionId, code, null, null);
    }

    /**
     * Does nothing while logUrl is null or empty. Lines with and without eCPM data have the same
     * number of columns.
     */
    public static void sendLog(int module, int positionId, int code, String message, JSONObject ecpmInfo) {
        if (logUrl != null && !logUrl.isEmpty()) {
            logSeq ++;
            // Local time to the second, in a fixed US-locale format.
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            String str, preEcpm = "", ptfId = "", ritId = "";
            if (ecpmInfo != null) {
                preEcpm = ecpmInfo.optString("preEcpm");
                ptfId = ecpmInfo.optString("ptfId");
                ritId = ecpmInfo.optString("ritId");
            }
            if (message == null) {
                message = "";
            }
            str = String.format(Locale.US, "%d;%d;%d;%s", positionId, code, sdkId, message);
            if (ecpmInfo != null) {
                str = String.format(Locale.US, "%s;%s;%d;%d;%s;%s;%s;%s", str, preEcpm, daysSinceInstall, sessionCount, ptfId, ritId, "", adSource);
            } else {
                // For example position 0, code 6, message m, first day and first session gives
                // "0;6;17;m;;1;1;;;;0_00", before the timestamp;seq;module prefix is added.
                str = String.format(Locale.US, "%s;;%d;%d;;;;%s", str, daysSinceInstall, sessionCount, adSource);
            }
            str = timestamp + ";" + logSeq + ";" + module + ";" + str;
            List<String> list = new ArrayList<>();
            list.add(str);
            JSONObject data = new JSONObject();
            try {
                // Each post carries one log line, wrapped in a list and sent as the logs JSON
                // array.
                data.putOpt("app", gameAppId); //应用标识
                data.putOpt("realtime", 1); //固定为1
                data.putOpt("uid", userId); //游戏uid
                data.putOpt("ver", appVersion); //游戏版本号
                data.putOpt("channel", channel); //渠道号
                data.putOpt("uuid", "");

                data.putOpt("logs", new JSONArray(list));
                // The callback only logs the outcome; a failed post is not retried.
                postJson(logUrl, data.toString(), new HttpCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        Log.i(TAG, "gLogUrl: " + logUrl);
                        Log.i(TAG, "log data: " + data);
                        Log.i(TAG, "返回Code=" + code + ", msg="+msg);
                    }
                });
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Messages are dropped, with only an error logged, until onActivityCreate has set the
     * callback.
     */
    public static void sendToGame(JSONObject object) {
        if (javaToGameCallback != null) {
            Log.i("JavaToGame", object.toString());
            javaToGameCallback.onMessage(object.toString());
        } else {
            Log.e("JavaToGame", "please call AdSdkBridge.onActivityCreate() first");
        }
    }

    /**
     * onMessage gets JSON text from reportEvent and sendToGame; onClosed fires after the splash ad
     * is closed.
     */
    public interface GameCallback {
        void onMessage(String message);

        void onClosed();
    }

}
