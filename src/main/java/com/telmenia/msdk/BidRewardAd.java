/*
 * Wraps one reward ad for one activity, placement and user. showAd creates the ad on first use,
 * installs a listener bound to that call's positionId, and then on the UI thread either shows a
 * ready ad or starts a load whose success callback shows it. A negative positionId turns the call
 * into a preload. The listener sends logs and game events through AdSdkBridge with ad type 1, and
 * the rewarded flag links onVideoRewarded to the close handler, which alone reports the award.
 */
package com.telmenia.msdk;

import android.app.Activity;
import android.util.Log;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 激励视频广告工具类
 */
public class BidRewardAd {

    private Activity activity = null;    // 展示激励广告的 Activity
    private WMRewardAd rewardAd = null;  // 激励广告
    private String placementId = "";     // 激励广告位
    private String userId = "";          // 用户id
    private boolean rewarded = false;    // 是否发放奖励

    /**
     * Only stores the values; the ad object is created on the first showAd.
     */
    BidRewardAd(Activity mActivity, String adPlacementId, String adUserid) {
        this.activity = mActivity;
        this.placementId = adPlacementId;
        this.userId = adUserid;
    }

    private JSONObject buildEcpmInfo(AdInfo adInfo) {
        String preEcpm = adInfo.geteCPM();          // 预期ecpm
        // The numeric network id becomes a string, for example 7 gives "7"; adInfo must not be
        // null.
        String ptfId = adInfo.getNetworkId() + "";  // 平台id
        String ritId = adInfo.getNetworkPlacementId();  // 广告位ID ritId

        JSONObject adInfoJson = new JSONObject();
        try {                    // JSONObject的putOpt方法，value为null时不写入该key
            adInfoJson.putOpt("preEcpm", preEcpm);
            adInfoJson.putOpt("ptfId", ptfId);
            adInfoJson.putOpt("ritId", ritId);
            adInfoJson.putOpt("unit", 1);   //ecpm单位
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adInfoJson;
    }

    //初始化激励视频广告
    private void initRewardAd() {
        //Map<String, Object> options  透传给广告请求
        Map<String, Object> options = new HashMap<>();
        options.put("user_id", userId);

        // The user id goes both into the request and into the options map under user_id.
        WMRewardAdRequest request = new WMRewardAdRequest(placementId, userId, options);
        rewardAd = new WMRewardAd(activity, request);
    }

    private void showWhenReady(int positionId) {

        // Cleared on every call, including preloads, so a reward from the previous show does not
        // carry into this one.
        rewarded = false;

        // A ready ad plays now; otherwise the listener set in showAd shows it after loading.
        // A negative positionId only preloads, so a ready ad waits for the next showAd.
        if (rewardAd.isReady()) {
            if (positionId < 0) {
                return;
            }
            //展示时的可选参数
            HashMap<String, String> options = new HashMap<>();
            options.put("scene_id", "567"); //设置场景id
            options.put("scene_desc", "转盘抽奖"); //设置场景描述

            //展示激励视频
            rewardAd.show(activity, options);
        } else {
            // 尚未就绪时加载激励视频广告
            rewardAd.loadAd();
        }
    }

    private void logMsg(String msg) {
        Log.i("ToBidRewardAd", "-------------- " + msg + " --------------");
    }

    /**
     * 展示激励广告，未就绪时先加载，加载成功后展示
     * @param positionId 广告位置ID，小于0时仅预加载
     */
    public void showAd(final int positionId) {

        logMsg("showAd!");
        // positionId is captured by the listener; every log and event from this show uses it.
        if (rewardAd == null) {    // 初始化广告对象
            logMsg("initAd!");
            initRewardAd();
        }

        // Each call replaces the listener, so callbacks use the positionId of the latest showAd.
        rewardAd.setRewardedAdListener(new WMRewardAdListener() {

            // Uses the same scene options as the ready path in showWhenReady.
            private void showRewardAd() {

                //展示激励视频广告时需要的额外参数
                HashMap<String, String> options = new HashMap<>();
                options.put("scene_id", "567"); //设置场景id
                options.put("scene_desc", "转盘抽奖"); //设置场景描述

                rewardAd.show(activity, options);
                logMsg("load rewardAd success and show rewardAd!");
            }

            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                // A preload only leaves the ad ready; the next showAd finds it ready and shows it
                // directly.
                if (positionId < 0) {  //预加载
                    logMsg("preload rewardAd success!");
                } else {
                    // Showing is posted to the UI thread, as showAd does with showWhenReady.
                    activity.runOnUiThread(() -> showRewardAd());
                }
            }

            @Override
            public void onVideoAdPlayStart(AdInfo adInfo) {
                logMsg("onVideoAdPlayStart!");
                // 记录eCPM埋点
                final JSONObject adInfoJson = buildEcpmInfo(adInfo);
                // Log 2004 carries the eCPM fields from buildEcpmInfo.
                AdSdkBridge.sendLog(2004, positionId, 1, "", adInfoJson);
            }

            @Override
            public void onVideoAdPlayError(WindMillError error, String placementId) {
                logMsg("onVideoAdPlayError!");
                // Play failures go only to the log server; the game is not told.
                AdSdkBridge.sendLog(2005, positionId, 1, "video play error", null);
            }

            @Override
            public void onVideoAdPlayEnd(AdInfo adInfo) {
                logMsg("onVideoAdPlayEnd!");
                AdSdkBridge.logSimple(2008, positionId, 1);
            }


            @Override
            public void onVideoAdClicked(AdInfo adInfo) {
                logMsg("onVideoAdClicked!");
            }

            @Override
            public void onVideoAdClosed(AdInfo adInfo) {
                // True only if onVideoRewarded fired before closing; only then are ad_award and
                // log 2003 sent.
                if (rewarded) {
                    // 已获得奖励，关闭时上报领取
                    AdSdkBridge.reportEvent("ad_award", positionId, 1, 200, null, null);
                    AdSdkBridge.logSimple(2003, positionId, 1);
                }
                logMsg("onVideoAdClosed! positionId: " + positionId + " | m_isReward: " + rewarded);
                // Every close reports ad_closed and log 2011, rewarded or not.
                AdSdkBridge.reportEvent("ad_closed", positionId, 1, 200, null, null);
                AdSdkBridge.logSimple(2011, positionId, 1);
            }

            @Override
            public void onVideoRewarded(AdInfo adInfo, WMRewardInfo wmRewardInfo) {
                // Only marks the reward; ad_award goes to the game once, on close.
                rewarded = true;
                // 满足观看足够时长 准备发放奖励: ad_award goes to the game once, on close.
                logMsg("onVideoRewarded! positionId: " + positionId + "");
            }

            @Override
            public void onVideoAdLoadError(WindMillError windMillError, String placementId) {
                logMsg("onVideoAdLoadError!");
                // The SDK error code goes into the message, for example code 5 gives "Video
                // LoadFail(5)".
                AdSdkBridge.sendLog(2005, positionId, 1, "Video LoadFail(" + windMillError.getErrorCode() + ")", null);
            }
        });
        // Runs after the listener is set, so a load started here reports to this call's listener.
        activity.runOnUiThread(() -> showWhenReady(positionId));
    }


}
