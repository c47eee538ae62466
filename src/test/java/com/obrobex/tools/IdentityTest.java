/*
 * Checks AppInfo, SystemUtil and RemoteLogger helpers under Robolectric. It covers how the install
 * id is derived from the device id or generated, and how it is kept in an INSTALLATION file. It
 * also covers local data in a GSAVEDDATA JSON file, user fields in shared preferences, channel
 * defaults, IMEI permission gating, drawable saving, MD5, clipboard and device-info strings, and
 * the result codes of HTTP calls. Static caches are cleared with setStatic to act like a fresh
 * process, so the order of setting the device id, clearing caches and reading matters.
 */
package com.obrobex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.obrobex.TestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdentityTest extends TestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Files are resolved under the app's storage path, the same directory AppInfo and SystemUtil
     * write to.
     */
    private File stored(String name) {
        return new File(SystemUtil.getStoragePath(app), name);
    }

    private static String read(File file) throws Exception {
        // The bytes are decoded as UTF-8 so file contents can be compared directly with the
        // expected strings.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void identityAndStorageKeepTheirValues() throws Exception {
        // The storage path ends with a slash, and stored() appends file names to it.
        assertTrue(SystemUtil.getStoragePath(app).endsWith("/.com.djing.datiyouqu/dt/"));
        // The device id is set before the first getInstallId call; a usable id becomes the install
        // id, which is also written to INSTALLATION.
        AppInfo.setDeviceId("oaid-device-1");
        assertEquals("oaid-device-1", AppInfo.getDeviceId(app));
        assertEquals("oaid-device-1", AppInfo.getDeviceUuid(app));
        assertEquals("oaid-device-1", AppInfo.getInstallId(app));
        assertEquals("oaid-device-1", read(stored("INSTALLATION")));

        // saveLocalData stores its entries as one JSON object in GSAVEDDATA, so a key is read back
        // with getString on the parsed file.
        AppInfo.saveLocalData(app, "k_Ad_Params", "{}");
        assertEquals("{}", new JSONObject(read(stored("GSAVEDDATA"))).getString("k_Ad_Params"));
        AppInfo.setUserId(app, 7);
        AppInfo.setAppVersion(app, "3");
        // User id and app version share one JSON string under kNormalData, so each setter must
        // keep the other's value; both are checked after both calls.
        JSONObject normal = new JSONObject(app.getSharedPreferences("GameSharedPreferences", Context.MODE_PRIVATE)
                .getString("kNormalData", ""));
        assertEquals(7, normal.getInt("kUserId"));
        assertEquals("3", normal.getString("kAppVersion"));

        AppInfo.setChannel(9);
        assertEquals(9, AppInfo.getChannel());
        // A channel of 0 reads back as 1, so zero acts as "not set" and falls back to the default.
        AppInfo.setChannel(0);
        assertEquals(1, AppInfo.getChannel());

        // A new process reads both files back.
        setStatic(AppInfo.class, "installId", null);
        setStatic(AppInfo.class, "localData", null);
        // Once the caches are cleared, a different device id must not change the install id; the
        // value comes back from the INSTALLATION file instead.
        AppInfo.setDeviceId("other-device-2");
        assertEquals("oaid-device-1", AppInfo.getInstallId(app));
        assertEquals("{}", AppInfo.getLocalData(app, "k_Ad_Params", "none"));
        // Saving an empty string makes getLocalData return the caller's default instead of the
        // empty value.
        AppInfo.saveLocalData(app, "k_Ad_Params", "");
        assertEquals("none", AppInfo.getLocalData(app, "k_Ad_Params", "none"));
    }

    @Test
    public void installIdIsRandomForShortOrZeroRunIds() throws Exception {
        // A device id of this form, and the short one below, are not used as the install id; a
        // random id is generated instead, and 36 is the length of a hyphenated UUID string after
        // the "install-" prefix.
        AppInfo.setDeviceId("00000000-0000-1111");
        String id = AppInfo.getInstallId(app);
        assertTrue(id.matches("install-[0-9a-f-]{36}"));
        assertEquals(id, read(stored("INSTALLATION")));
        // Deleting the file and clearing the cache keeps the second call from reusing the first
        // random id.
        stored("INSTALLATION").delete();
        setStatic(AppInfo.class, "installId", null);
        AppInfo.setDeviceId("short");
        String second = AppInfo.getInstallId(app);
        assertTrue(second.startsWith("install-"));
        assertNotEquals(id, second);
    }

    @Test
    public void theImeiIsReadOnlyWithThePhoneStatePermission() {
        // The telephony shadow already has a device id, yet getImei returns an empty string until
        // READ_PHONE_STATE is granted.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertEquals("", AppInfo.getImei(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("860000000000001", AppInfo.getImei(app));
    }

    @Test
    public void aDrawableThatCannotBeSavedLeavesNoFile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A colour resource is not a bitmap, so saving fails. Calling it twice shows the failure
        // repeats with an empty result, and no jpg is left under Images.
        int notABitmap = android.R.color.transparent;
        assertEquals("", SystemUtil.saveDrawableAsJpg(activity, notABitmap));
        assertEquals("", SystemUtil.saveDrawableAsJpg(activity, notABitmap));
        assertFalse(stored("Images/" + notABitmap + ".jpg").exists());
    }

    @Test
    public void systemUtilHashesAndReadsTheClipboard() {
        // These are the standard MD5 digests of "abc" and of the empty string, as 32 lowercase hex
        // characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SystemUtil.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SystemUtil.md5(""));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // With nothing on the clipboard the text is empty. With two items, their texts are joined
        // in order: "ab" + "cd" gives "abcd".
        assertEquals("", SystemUtil.getClipboardText(app));
        ClipData clip = ClipData.newPlainText("copy", "ab");
        clip.addItem(new ClipData.Item("cd"));
        clipboard.setPrimaryClip(clip);
        assertEquals("abcd", SystemUtil.getClipboardText(app));
        AppInfo.screenWidth = 720;
        AppInfo.screenHeight = 1280;
        AppInfo.signatureHash = "h";
        // getDeviceInfo joins the model, the OS release, width*height and the signature hash with
        // "|", here ending in "720*1280|h".
        assertEquals(android.os.Build.MODEL + "|" + android.os.Build.VERSION.RELEASE + "|720*1280|h", SystemUtil.getDeviceInfo());
    }

    @Test
    public void httpCallsAnswerWithTheirCodes() throws Exception {
        // Callbacks for real requests can arrive on another thread, so a blocking queue collects
        // "code:body" strings and the network cases poll with a timeout.
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(10);
        RemoteLogger.ResultCallback record = (code, body) -> answers.add(code + ":" + body);
        MockWebServer server = startLogServer();
        String url = server.url("/x").toString();

        // An empty URL answers 101 before the call returns, so plain poll() finds it; a null URL
        // with a null callback must simply not throw.
        RemoteLogger.httpGet("", record);
        assertEquals("101:", answers.poll());
        RemoteLogger.httpPostJson(null, "{}", null);
        RemoteLogger.httpPostJson("", "{}", record);
        assertEquals("101:", answers.poll());

        server.enqueue(new MockResponse().setBody("hello"));
        RemoteLogger.httpGet(url, record);
        // Codes as asserted: a successful GET gives 200 with the body, while a GET answered 404
        // gives 201:error. A POST answered 500 still gives 200 with the body. A dropped connection
        // gives 102:error for both methods.
        assertEquals("200:hello", answers.poll(15, TimeUnit.SECONDS));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        RemoteLogger.httpGet(url, record);
        assertEquals("201:error", answers.poll(15, TimeUnit.SECONDS));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("broken"));
        RemoteLogger.httpPostJson(url, "{\"a\":1}", record);
        assertEquals("200:broken", answers.poll(15, TimeUnit.SECONDS));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        RemoteLogger.httpGet(url, record);
        assertEquals("102:error", answers.poll(15, TimeUnit.SECONDS));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        RemoteLogger.httpPostJson(url, "{}", record);
        assertEquals("102:error", answers.poll(15, TimeUnit.SECONDS));
    }
}
