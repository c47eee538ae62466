/*
 * Checks the ad log paths against a local log server. AdSdkBridge and AdUtil each post single
 * lines with their own sequence counter, but only once their URL is set. RemoteLogger queues lines
 * until AppInfo.logUrl is set, then sends them in order, at most thirty per post. Further tests
 * cover how parsed ad params set the source tag and ad ids, and AdUtil's event messages and
 * fetchOaid callback. Every line has the form "time;sequence;fields", so lines are split into
 * three parts and sequences are compared with counters read beforehand.
 */
package com.telmenia.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.obrobex.TestBase;
import com.obrobex.tools.AppInfo;
import com.obrobex.tools.RemoteLogger;

import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdLogTest extends TestBase {
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    /** The one line that a post carries: its sequence number, and the fields after it. */
    private static String[] onlyLine(MockWebServer server) throws Exception {
        // Each post is a JSON body whose "logs" array must hold exactly one line.
        JSONArray lines = nextJson(server).getJSONArray("logs");
        assertEquals(1, lines.length());
        assertTrue(lines.getString(0), lines.getString(0).matches(TIME + ";\\d+;.*"));
        // With a limit of 3 the split gives time, sequence and the rest, and the rest keeps its
        // own semicolons.
        return lines.getString(0).split(";", 3);
    }

    @Test
    public void adLogsPostOneLineEachOnceTheirUrlIsSet() throws Exception {
        MockWebServer server = startLogServer();
        String url = server.url("/api/logs/put").toString();
        JSONObject ecpm = new JSONObject("{\"preEcpm\":\"12.5\",\"ptfId\":\"7\",\"ritId\":\"r1\"}");
        // Parsing empty params resets both sources to "0_00", which every expected line below ends
        // with.
        AdSdkBridge.parseAdParams("game", "");
        AdUtil.parseAdParams("game", "");

        // Without a URL nothing is sent and the sequence stays where it is.
        int bridgeSeq = (int) getStatic(AdSdkBridge.class, "logSeq");
        // Counters are read by reflection so expected sequences stay relative to whatever earlier
        // tests left behind.
        int utilSeq = (int) getStatic(AdUtil.class, "eventSequence");
        AdSdkBridge.sendLog(2004, 3, 1, "", ecpm);
        // With no URL these calls send nothing and leave the counters alone, as the +1 below and
        // the total of four requests at the end show.
        AdUtil.sendLog(2004, 3, 1, "", ecpm);
        AdSdkBridge.logUrl = url;
        AdUtil.reportUrl = url;
        AdSdkBridge.sendLog(2005, 0, 6, "Splash LoadFail(1)", null);
        String[] bridge = onlyLine(server);
        assertEquals(bridgeSeq + 1, Integer.parseInt(bridge[1]));
        // The fourth field is 17 for AdSdkBridge lines and 12 for AdUtil lines. Given an ecpm
        // object, its preEcpm, ptfId and ritId fill the sixth, ninth and tenth fields; with null
        // those fields stay empty.
        assertEquals("2005;0;6;17;Splash LoadFail(1);;1;1;;;;0_00", bridge[2]);
        AdSdkBridge.sendLog(2004, 3, 1, "", ecpm);
        String[] withEcpm = onlyLine(server);
        assertEquals("2004;3;1;17;;12.5;1;1;7;r1;;0_00", withEcpm[2]);
        assertEquals(bridgeSeq + 2, Integer.parseInt(withEcpm[1]));

        // reportEvent posts like sendLog with an empty message and no ecpm fields.
        AdUtil.reportEvent(2011, 5, 1);
        String[] util = onlyLine(server);
        assertEquals(utilSeq + 1, Integer.parseInt(util[1]));
        assertEquals("2011;5;1;12;;;1;1;;;;0_00", util[2]);
        // A null message becomes an empty field, just like "".
        AdUtil.sendLog(2004, 5, 1, null, ecpm);
        String[] utilEcpm = onlyLine(server);
        assertEquals("2004;5;1;12;;12.5;1;1;7;r1;;0_00", utilEcpm[2]);
        assertEquals(utilSeq + 2, Integer.parseInt(utilEcpm[1]));
        // Four requests in all confirm that the two calls made before the URLs were set sent
        // nothing.
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void remoteLoggerQueuesUntilItHasAUrlThenSendsThirtyACall() throws Exception {
        MockWebServer server = startLogServer();
        for (int i = 1; i <= 35; i++) {
            RemoteLogger.log(1200, "e" + i);
        }
        // All 35 lines wait in pendingLogs while no URL is set.
        assertEquals(35, RemoteLogger.pendingLogs.size());
        AppInfo.logUrl = server.url("/api/logs/put").toString();
        // Setting the URL alone sends nothing; the next log call flushes. The oldest 30 lines go
        // in one post, leaving 5 + e36 = 6 queued.
        RemoteLogger.log(1200, "e36");
        JSONArray first = nextJson(server).getJSONArray("logs");
        assertEquals(30, first.length());
        assertEquals(6, RemoteLogger.pendingLogs.size());
        // Sequence numbers run in log order, so e1 has seq and each later line is one higher.
        int seq = Integer.parseInt(first.getString(0).split(";")[1]);
        for (int i = 0; i < 30; i++) {
            String[] line = first.getString(i).split(";");
            assertEquals(seq + i, Integer.parseInt(line[1]));
            assertEquals("1200", line[2]);
            assertEquals("e" + (i + 1), line[3]);
        }
        // e37 flushes the 6 queued lines plus itself, 7 in all. Its number is seq + 36 because e1
        // was numbered seq.
        RemoteLogger.log(1200, "e37");
        JSONArray second = nextJson(server).getJSONArray("logs");
        assertEquals(7, second.length());
        assertTrue(second.getString(6).endsWith(";" + (seq + 36) + ";1200;e37"));
        assertTrue(RemoteLogger.pendingLogs.isEmpty());
    }

    @Test
    public void adParamsSetTheSourceAndTheAdIds() throws Exception {
        AdSdkBridge.parseAdParams("game", "{\"platform\":3,\"params\":{\"media_source\":\"ks\",\"video_id\":\"v1\",\"splash_id\":\"s1\"}}");
        // The source tag is platform + "_" + media_source: 3 and "ks" give "3_ks".
        assertEquals("3_ks", AdSdkBridge.adSource);
        assertEquals("v1", getStatic(AdSdkBridge.class, "videoId"));
        assertEquals("s1", getStatic(AdSdkBridge.class, "splashId"));
        // Empty ids keep the ones before; a missing source is "00" and a missing platform 0.
        AdSdkBridge.parseAdParams("game", "{\"params\":{\"video_id\":\"\"}}");
        // An empty video_id keeps the previous id, while a missing source gives "00" and a missing
        // platform gives 0, hence "0_00".
        assertEquals("0_00", AdSdkBridge.adSource);
        assertEquals("v1", getStatic(AdSdkBridge.class, "videoId"));
        // Params that do not parse, or null, also reset the tag to "0_00".
        AdSdkBridge.parseAdParams("game", "not json");
        assertEquals("0_00", AdSdkBridge.adSource);
        AdSdkBridge.parseAdParams("game", null);
        assertEquals("0_00", AdSdkBridge.adSource);

        AdUtil.parseAdParams("game", "{\"platform\":2,\"params\":{\"media_source\":\"abc\",\"video_id\":\"v7\"}}");
        assertEquals("2_abc", AdUtil.sourceTag);
        assertEquals("v7", getStatic(AdUtil.class, "videoCodeId"));
        AdUtil.parseAdParams("game", "{\"platform\":4,\"params\":{\"video_id\":\"\"}}");
        // AdUtil behaves the same way: platform 4 without media_source gives "4_00", and an empty
        // video_id keeps "v7".
        assertEquals("4_00", AdUtil.sourceTag);
        assertEquals("v7", getStatic(AdUtil.class, "videoCodeId"));
        AdUtil.parseAdParams("game", "");
        assertEquals("0_00", AdUtil.sourceTag);
    }

    @Test
    public void adEventsAreDroppedWithoutAListenerAndTheOaidAnswers200() throws Exception {
        // The log is cleared so only entries from the calls below are counted.
        ShadowLog.clear();
        AdUtil.reportAdEvent("ad_showed", 5, 1, 200, null, new JSONObject("{\"preEcpm\":\"1\"}"));
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("JavaToGame");
        // With no listener, the message is logged under JavaToGame and followed by an error-level
        // entry, giving exactly two items.
        assertEquals(2, logged.size());
        JSONObject message = new JSONObject(logged.get(0).msg);
        assertEquals("ad", message.getString("module"));
        assertEquals("QttAd", message.getString("sdkName"));
        assertEquals("ad_showed", message.getString("eventKey"));
        assertEquals(12, message.getInt("sdkId"));
        assertEquals(5, message.getInt("positionId"));
        assertEquals("1", message.getJSONObject("addInfo").getString("preEcpm"));
        // errorMsg is left out of the message when null is passed for it.
        assertFalse(message.has("errorMsg"));
        assertEquals(Log.ERROR, logged.get(1).type);
        // Video events at position 1100 are never built.
        AdUtil.reportAdEvent("ad_closed", 1100, 1, 200, null, null);
        // An ad_closed event at position 1100 adds no log entries.
        assertEquals(2, ShadowLog.getLogsForTag("JavaToGame").size());

        String[] oaid = new String[2];
        int[] code = new int[1];
        AdUtil.fetchOaid((c, id) -> { code[0] = c; oaid[0] = id; });
        AdUtil.fetchOaid((c, id) -> oaid[1] = id);
        // The callbacks have run by the time fetchOaid returns. The second call sees the same id
        // as the first, and a null callback is accepted.
        assertEquals(200, code[0]);
        assertTrue(oaid[0].length() > 0);
        assertEquals(oaid[0], oaid[1]);
        AdUtil.fetchOaid(null);
    }
}
