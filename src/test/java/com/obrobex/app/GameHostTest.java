/*
 * Runs the game host screen end to end under Robolectric and talks to it as the game does.
 * Commands go in through GameToJava.doCommand as module, cmd and args JSON. What the host handed
 * the game is read back from the engine's log tag, where each evaluated script is EVAL plus a
 * quoted JSON string plus a closing parenthesis. Each test calls openGameHost first, which keeps
 * the launched controller in host for later newIntent calls. The tests cover the splash ad, device
 * queries, auth and ad commands with their error codes, WeChat answers, and rewarded video with
 * its log posts.
 */
package com.obrobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obrobex.TestBase;
import com.obrobex.tools.AppInfo;
import com.obrobex.tools.GameBridge;
import com.obrobex.tools.SystemUtil;
import com.obrobex.wxapi.WXEntryActivity;
import com.obrobex.wxapi.WeChatAuth;
import com.telmenia.bridge.GameToJava;
import com.telmenia.msdk.AdSdkBridge;
import com.telmenia.msdk.AdUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.windmill.sdk.WindMillAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameHostTest extends TestBase {
    /**
     * Every script the host passes to the engine starts with this call; gameMessages strips it
     * off.
     */
    private static final String EVAL = "G.MiddleMgr.handleEventJson(";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openGameHost and used to deliver new intents to the same activity.
     */
    private ActivityController<ActivityMain> host;

    /** Opens the game host the way the launcher does for the "game" model. */
    private ActivityMain openGameHost() throws Exception {
        // Storing the agreement flag skips the consent dialog. The cached model game makes the
        // launcher open ActivityMain.
        app.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE).edit()
                .putBoolean("userAgreementResult", true).commit();
        AppInfo.saveLocalData(app, "k_app_model", "game");
        Activity launch = Robolectric.buildActivity(ActivityLaunch.class).setup().get();
        Intent[] next = new Intent[1];
        // The launcher starts its next screen from background work, so waitFor polls until the
        // intent shows up or 20 s pass.
        assertTrue(waitFor(() -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null));
        host = Robolectric.buildActivity(ActivityMain.class, next[0]).setup();
        // Idling runs the work the host posted during setup, such as putting up the splash ad,
        // before the test looks at views.
        ShadowLooper.idleMainLooper();
        return host.get();
    }

    /** What the game has been handed so far, as the scripts the engine evaluated. */
    private static List<JSONObject> gameMessages() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        // Every line under this tag must be EVAL, one JSON string literal and a closing
        // parenthesis, or the assertion fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            assertTrue(item.msg.startsWith(EVAL) && item.msg.endsWith(")"));
            String quoted = item.msg.substring(EVAL.length(), item.msg.length() - 1);
            // Wrapping the literal in brackets lets JSONArray undo its escapes. For the literal
            // "{\"from\":\"ad\"}", getString(0) gives {"from":"ad"}, which is then parsed as the
            // message.
            messages.add(new JSONObject(new JSONArray("[" + quoted + "]").getString(0)));
        }
        return messages;
    }

    private static JSONObject lastMessage() throws Exception {
        List<JSONObject> messages = gameMessages();
        // Throws IndexOutOfBoundsException if the game has heard nothing yet.
        return messages.get(messages.size() - 1);
    }

    private static JSONObject command(String json) throws Exception {
        return new JSONObject(GameToJava.doCommand(json));
    }

    /**
     * args is inserted as raw JSON, so value("device", "getUDID", "{}") sends
     * {"module":"device","cmd":"getUDID","args":{}}. Any code other than 200 fails the test, and a
     * result without value gives an empty string from optString.
     */
    private static String value(String module, String cmd, String args) throws Exception {
        JSONObject answer = command("{\"module\":\"" + module + "\",\"cmd\":\"" + cmd + "\",\"args\":" + args + "}");
        assertEquals(200, answer.getInt("code"));
        return answer.getJSONObject("result").optString("value");
    }

    @Test
    public void gameHostShowsTheSplashAdAndPassesMessagesToTheGame() throws Exception {
        ActivityMain main = openGameHost();
        // The host keeps the screen on through its window flags.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        String regTime = AppInfo.getLocalData(main, "RegTime", "");
        // RegTime is stored in whole seconds, so it is compared with the current milliseconds
        // divided by 1000 and must be within a minute.
        assertTrue(Math.abs(Long.parseLong(regTime) - System.currentTimeMillis() / 1000) < 60);

        View content = main.findViewById(android.R.id.content);
        View ad = viewWithText(content, "AD");
        assertNotNull(ad);
        // The AD label's parent is the splash layer, and that layer's parent is the root, which
        // also holds the game's view.
        ViewGroup splash = (ViewGroup) ad.getParent();
        ViewGroup root = (ViewGroup) splash.getParent();
        // Nothing draws over the ad, and closing it leaves the game's view alone.
        assertEquals(splash, root.getChildAt(root.getChildCount() - 1));
        // Clicking the label closes the splash: it leaves the root, and the game's view stays as
        // the root's only child.
        ad.performClick();
        assertNull(splash.getParent());
        assertEquals(1, root.getChildCount());

        // Both bridges deliver through the engine's evaluator. Idling runs the posted evaluation
        // before the log is read.
        GameBridge.sendToGame(new JSONObject("{\"from\":\"bridge\"}"));
        AdSdkBridge.sendToGame(new JSONObject("{\"from\":\"ad\"}"));
        ShadowLooper.idleMainLooper();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        // The expected text is the escaped form: EVAL, the message as a quoted JSON string, and a
        // closing parenthesis.
        assertTrue(scripts.contains(EVAL + "\"{\\\"from\\\":\\\"bridge\\\"}\")"));
        assertTrue(scripts.contains(EVAL + "\"{\\\"from\\\":\\\"ad\\\"}\")"));
        // The report reaches the game as a message whose eventKey is the event name and whose
        // sdkId is 12.
        AdUtil.reportAdEvent("ad_showed", 5, 1, 200, null, null);
        ShadowLooper.idleMainLooper();
        assertEquals("ad_showed", lastMessage().getString("eventKey"));
        assertEquals(12, lastMessage().getInt("sdkId"));

        // A new intent sets it all up again: another splash ad, and RegTime stays as stored.
        host.newIntent(new Intent(main, ActivityMain.class));
        ShadowLooper.idleMainLooper();
        assertNotNull(viewWithText(content, "AD"));
        assertEquals(regTime, AppInfo.getLocalData(main, "RegTime", ""));
    }

    @Test
    public void deviceCommandsAnswerFromTheDevice() throws Exception {
        // The device id is set before the host opens, so getIDFA answers with it.
        AppInfo.setDeviceId("oaid-1");
        ActivityMain main = openGameHost();
        // getUDID answers with uniqueId, whose dt_ start matches the udidPrefix dt read from the
        // config.
        assertEquals(AppInfo.uniqueId, value("device", "getUDID", "{}"));
        assertTrue(AppInfo.uniqueId.startsWith("dt_"));
        assertEquals(AppInfo.getDeviceId(main), value("device", "getIDFA", "{}"));
        // The expected values here are those of the app under test: operator 0, version code 1,
        // names 1.0 and 1.0.1, and channel 1.
        assertEquals("0", value("device", "getOperator", "{}"));
        assertEquals("1", value("device", "getVersionCode", "{}"));
        assertEquals("1.0", value("device", "getVersionName", "{}"));
        assertEquals("1.0.1", value("device", "getVersionInfo", "{}"));
        assertEquals("答题笑话", value("device", "getAppName", "{}"));
        assertEquals(android.os.Build.MODEL, value("device", "getDeviceName", "{}"));
        assertEquals(SystemUtil.getDeviceInfo(), value("device", "getDeviceInfo", "{}"));
        assertEquals("" + AppInfo.networkType, value("device", "getApnType", "{}"));
        assertEquals("com.djing.datiyouqu", value("device", "getAppPackageName", "{}"));
        assertEquals(SystemUtil.getStoragePath(main), value("device", "getUserDataSavePath", "{}"));
        assertEquals("1", value("device", "getChannelId", "{}"));
        // getDrawableUrl writes the splash image into the Images folder, named by its resource id,
        // and answers with the file path. The file must not be empty.
        String jpg = value("device", "getDrawableUrl", "{}");
        assertTrue(jpg.endsWith("/Images/" + com.djing.datiyouqu.R.drawable.splash_default + ".jpg"));
        assertTrue(new File(jpg).length() > 0);
        // These two commands still answer 200 but carry no value, so value returns an empty
        // string.
        assertEquals("", value("device", "isApplicationExist", "{}"));
        assertEquals("", value("device", "camera", "{}"));

        // copyString and getPasteString make a round trip through the clipboard.
        value("device", "copyString", "{\"text\":\"复制的字\"}");
        assertEquals("复制的字", value("device", "getPasteString", "{}"));
        // dt is the vibration length in milliseconds, as the vibrator shadow reports it.
        value("device", "vibrate", "{\"dt\":30}");
        assertEquals(30, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void authAdShareAndBadCommandsAnswerTheirCodes() throws Exception {
        ActivityMain main = openGameHost();
        // login with loginType 0 answers at once, and the handler sees the whole request.
        JSONObject[] argsSeen = new JSONObject[1];
        // getArgs is read inside the callback because the args are held only while a command runs,
        // as the null check after login shows.
        GameBridge.setCallback(json -> argsSeen[0] = GameToJava.getArgs());
        value("auth", "login", "{\"loginType\":0}");
        assertEquals("login", argsSeen[0].getString("cmd"));
        assertNull(GameToJava.getArgs());
        // A new intent runs the host's setup again before the next commands.
        host.newIntent(new Intent(main, ActivityMain.class));

        value("auth", "setVersion", "{\"version\":\"3\"}");
        assertEquals("3", AppInfo.appVersion);
        assertEquals("3.1.0.1", AdSdkBridge.appVersion);
        value("auth", "setUid", "{\"uid\":42}");
        assertEquals(42, AppInfo.userId);
        assertEquals(42, AdSdkBridge.userId);
        value("auth", "setLogUrl", "{\"logUrl\":\"http://127.0.0.1:8004/api/logs/put\"}");
        assertEquals("http://127.0.0.1:8004/api/logs/put", AdSdkBridge.logUrl);
        assertEquals(AdSdkBridge.logUrl, AppInfo.logUrl);
        // app_clearUser empties the stored UdidExt.
        value("auth", "app_clearUser", "{}");
        assertEquals("", AppInfo.getLocalData(main, "UdidExt", ""));
        assertEquals("false", value("auth", "showExitAlert", "{}"));
        // getAuthInfo needs no args field and answers loginType 0 here.
        assertEquals(0, command("{\"module\":\"auth\",\"cmd\":\"getAuthInfo\"}").getJSONObject("result").getInt("loginType"));
        value("auth", "logout", "{}");
        value("auth", "setRegisterTime", "{}");

        value("ad", "loadAndShowAD", "{\"positionId\":2,\"adType\":3}");
        value("ad", "clearAllAD", "{}");
        // An unknown command in a known module, an unknown module and a missing module all answer
        // 300. Text that is not JSON answers 500.
        assertEquals(300, command("{\"module\":\"ad\",\"cmd\":\"nothing\"}").getInt("code"));
        assertEquals(300, command("{\"module\":\"device\",\"cmd\":\"nothing\"}").getInt("code"));
        assertEquals(300, command("{\"module\":\"auth\",\"cmd\":\"nothing\"}").getInt("code"));
        assertEquals(300, command("{\"module\":\"share\",\"cmd\":\"share\"}").getInt("code"));
        assertEquals(300, command("{\"module\":\"pay\",\"cmd\":\"buy\"}").getInt("code"));
        assertEquals(300, command("{\"cmd\":\"getUDID\"}").getInt("code"));
        assertEquals(500, command("{not json").getInt("code"));
        // Failed commands leave no args behind either.
        assertNull(GameToJava.getArgs());

        // mGameConfig is cleared so that the next getGameConfig builds the config from the current
        // appModel.
        setStatic(GameToJava.class, "mGameConfig", null);
        AppInfo.appModel = "game";
        String config = GameToJava.getGameConfig();
        JSONObject device = new JSONObject(config).getJSONObject("device");
        assertEquals("http://127.0.0.1/service.html", device.getString("serviceUrl"));
        assertEquals("http://127.0.0.1/privacy.html", device.getString("privacyUrl"));
        assertEquals("game", device.getString("appModel"));
        assertEquals("http://127.0.0.1/share.html", new JSONObject(config).getJSONObject("share").getString("shareUrl"));
        // The config is cached after its first build, so changing appModel afterwards still
        // returns the same text.
        AppInfo.appModel = "tools";
        assertEquals(config, GameToJava.getGameConfig());
    }

    @Test
    public void loginWithoutWeChatAndWeChatAnswersReachTheGame() throws Exception {
        ActivityMain main = openGameHost();
        // loginType 2 goes through WeChat. Without it the game hears code 202 for
        // auth_login_result at once.
        value("auth", "login", "{\"loginType\":2}");
        JSONObject missing = lastMessage();
        assertEquals(202, missing.getInt("code"));
        assertEquals("wechat", missing.getString("sdkName"));
        assertEquals("auth_login_result", missing.getString("eventKey"));
        // showWithdrawAuth tells the game with auth_withdraw_qutt. The WeChat answer below carries
        // this key too, so the key follows the request made last.
        value("auth", "showWithdrawAuth", "{}");
        assertEquals("auth_withdraw_qutt", lastMessage().getString("eventKey"));

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "wx-code-1";
        setStatic(WeChatAuth.class, "authState", "state-1"); // the request that startLogin sent
        granted.state = "state-1";
        // A matching state and ERR_OK give code 200 with the WeChat code and the app id in data,
        // and the entry activity finishes.
        entry.onResp(granted);
        assertTrue(entry.isFinishing());
        JSONObject answer = lastMessage();
        assertEquals(200, answer.getInt("code"));
        assertEquals("wx", answer.getString("sdkName"));
        assertEquals("auth_withdraw_qutt", answer.getString("eventKey"));
        assertEquals("wx-code-1", answer.getJSONObject("data").getString("wxCode"));
        assertEquals(WeChatAuth.appId, answer.getJSONObject("data").getString("appId"));
        assertEquals("wx_app_10001", WeChatAuth.appId);
        // The same answer again, like one for a request this app did not send, is no login.
        WXEntryActivity replayed = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        replayed.onResp(granted);
        // Code 201 shows that the stored state was used up by the first answer.
        assertEquals(201, lastMessage().getInt("code"));

        // A fresh login sets the event key back to auth_login_result.
        value("auth", "login", "{\"loginType\":2}");
        WXEntryActivity refused = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // A refused answer, carrying no state, gives 201 and puts the failure text in wxCode.
        refused.onResp(denied);
        assertEquals(201, lastMessage().getInt("code"));
        assertEquals("auth_login_result", lastMessage().getString("eventKey"));
        assertEquals("授权失败", lastMessage().getJSONObject("data").getString("wxCode"));

        WXEntryActivity request = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // An incoming request also finishes the entry activity.
        request.onReq(new SendAuth.Req());
        assertTrue(request.isFinishing());
    }

    @Test
    public void rewardVideoRewardsTheGameAndLogsEachStep() throws Exception {
        // The collector listens on 8004, the port that the log URL below names.
        MockWebServer logs = startLogServer();
        openGameHost();
        value("auth", "setLogUrl", "{\"logUrl\":\"http://127.0.0.1:8004/api/logs/put\"}");
        // Only messages after this index count, so earlier splash traffic is ignored.
        int before = gameMessages().size();
        // The splash preloaded the video, so this plays it at once; the next one loads first.
        for (int round = 0; round < 2; round++) {
            value("ad", "loadAndShowAD", "{\"positionId\":5,\"adType\":1}");
            ShadowLooper.idleMainLooper();
            List<String> events = new ArrayList<>();
            // Each round the game gets exactly ad_award and then ad_closed, both for position 5.
            for (JSONObject message : gameMessages().subList(before, gameMessages().size())) {
                assertEquals(5, message.getInt("positionId"));
                events.add(message.getString("eventKey"));
            }
            assertEquals(List.of("ad_award", "ad_closed"), events);
            before = gameMessages().size();

            Set<String> codes = new HashSet<>();
            // There are four posts per round. Their order is not checked, only the set of codes
            // they carry.
            for (int i = 0; i < 4; i++) {
                JSONObject post = nextJson(logs);
                assertEquals("10001", post.getString("app"));
                // Each post carries one semicolon-separated line. split with -1 keeps empty
                // trailing fields, so the count stays at 14: field 2 is the event code, field 3
                // the position, field 13 the ad source.
                String[] line = post.getJSONArray("logs").getString(0).split(";", -1);
                assertEquals("5", line[3]);
                assertEquals(14, line.length);
                assertEquals(AdSdkBridge.adSource, line[13]);
                codes.add(line[2]);
            }
            assertEquals(Set.of("2004", "2008", "2003", "2011"), codes);
        }

        // A video that can't load is logged as 2005, and the game hears nothing.
        WindMillAd.sharedAds().startWithAppId(app, "", null);
        value("ad", "loadAndShowAD", "{\"positionId\":6,\"adType\":1}");
        String line = nextJson(logs).getJSONArray("logs").getString(0);
        // Passing line as the message shows the logged text if the check fails.
        assertTrue(line, line.contains(";2005;6;1;17;Video LoadFail("));
        assertEquals(before, gameMessages().size());

        // A negative position only preloads: nothing reaches the game, even once the ad is ready.
        WindMillAd.sharedAds().startWithAppId(app, "wm_app_10001", null);
        // The call runs twice with idling in between, so the second call finds the ad already
        // loaded.
        AdSdkBridge.loadAndShowAd(-1);
        ShadowLooper.idleMainLooper();
        AdSdkBridge.loadAndShowAd(-1);
        ShadowLooper.idleMainLooper();
        assertEquals(before, gameMessages().size());
    }
}
