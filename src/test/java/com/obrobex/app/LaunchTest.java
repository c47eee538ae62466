/*
 * Checks the app's start and the launch screen under Robolectric. The application reads its
 * config, makes its storage folder and loads local data before any test body runs. The launch
 * screen shows a consent dialog until the agreement flag is stored. Once the flag is stored, it
 * picks the next screen: ActivityMain when the model game is cached or when the ad parameters
 * fetched over HTTPS carry params, otherwise ActivityTools. A channel file inside the APK
 * overrides the configured channel.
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
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.TextView;

import com.djing.datiyouqu.R;
import com.obrobex.TestBase;
import com.obrobex.tools.ActivityTools;
import com.obrobex.tools.AppInfo;
import com.obrobex.tools.LocalConfigStore;
import com.obrobex.tools.SystemUtil;
import com.telmenia.msdk.AdSdkBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends TestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The consent result is stored in this preferences file, under a key of the same name.
     */
    private SharedPreferences agreement() {
        return app.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
    }

    private Activity launch() {
        return Robolectric.buildActivity(ActivityLaunch.class).setup().get();
    }

    /** Launches after consent was given and returns the screen that the launch opens. */
    private Intent launchAgreed() throws Exception {
        agreement().edit().putBoolean("userAgreementResult", true).commit();
        Activity launch = launch();
        Intent[] next = new Intent[1];
        // The next screen is started from background work, so the test polls for it; after that
        // the launch screen must be finishing.
        assertTrue(waitFor(() -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null));
        assertTrue(launch.isFinishing());
        return next[0];
    }

    @Test
    public void appStartReadsConfigMakesImagesFolderAndLoadsData() throws Exception {
        // The test runner builds AppMain as the application, and its start has already read the
        // config: channel 1, prefix dt, game app id 10001.
        assertTrue(app instanceof AppMain);
        assertEquals(1, AppInfo.channel);
        assertEquals("dt", AppInfo.udidPrefix);
        assertEquals("10001", AppInfo.gameAppId);
        File dir = new File(SystemUtil.getStoragePath(app));
        // The storage folder is a hidden folder named after the package, with the prefix dt below
        // it.
        assertTrue(dir.getPath().endsWith(".com.djing.datiyouqu/dt"));
        assertTrue(new File(dir, "Images").isDirectory());
        // GSAVEDDATA holds the local data as JSON; its UdidExt must match the one in memory.
        String saved = new String(Files.readAllBytes(new File(dir, "GSAVEDDATA").toPath()), "UTF-8");
        assertEquals(AppInfo.udidExt, new JSONObject(saved).getString("UdidExt"));
        assertEquals(12, LocalConfigStore.questions.length());
        assertEquals(5, LocalConfigStore.jokes.length());
        // Nothing has been answered yet, so the stats for this key count 0.
        assertEquals(0, LocalConfigStore.getStats("困难").getInt("total"));

        // The random UdidExt is made once: a later start reads it back from the file.
        String udidExt = AppInfo.udidExt;
        // Dropping the cached local data forces initFromMeta to read it back from the file.
        setStatic(AppInfo.class, "localData", null);
        AppInfo.initFromMeta(app, R.xml.sdk_config_msdk);
        assertEquals(udidExt, AppInfo.udidExt);
    }

    @Test
    public void firstLaunchShowsTheConsentDialogWithLinks() {
        Activity launch = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        DisplayMetrics metrics = new DisplayMetrics();
        launch.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The dialog is sized to 80% of the screen with integer math, so a screen 480 px wide
        // gives 384.
        assertEquals(metrics.widthPixels * 80 / 100, dialog.getWindow().getAttributes().width);
        assertEquals(metrics.heightPixels * 80 / 100, dialog.getWindow().getAttributes().height);

        TextView content = dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The dialog text holds four links.
        assertEquals(4, links.length);
        for (ClickableSpan link : links) {
            String title = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            // Each click opens a view intent. The link whose text is 《用户协议》 opens the service
            // page, and every other link opens the privacy page.
            link.onClick(content);
            Intent opened = shadowOf(launch).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(title.equals("《用户协议》") ? "http://127.0.0.1/service.html" : "http://127.0.0.1/privacy.html",
                    opened.getDataString());
        }

        // Back and Home are both consumed while the dialog is up, and the screen stays open.
        assertTrue(launch.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(launch.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertFalse(launch.isFinishing());
    }

    @Test
    public void agreeStoresTheFlagStartsTheSdksAndOpensTheTools() throws Exception {
        Activity launch = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button is found by its text in the dialog's view tree.
        viewWithText(dialog.getWindow().getDecorView(), "同意").performClick();

        assertFalse(dialog.isShowing());
        assertTrue(agreement().getBoolean("userAgreementResult", false));
        // The OAID stand-in answers at once; the ad params follow 1 s later and fail here.
        assertNotNull(AppInfo.getDeviceId(app));
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null));
        assertEquals(ActivityTools.class.getName(), next[0].getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void disagreeEndsTheProcessAndStoresNothing() {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        viewWithText(dialog.getWindow().getDecorView(), "不同意").performClick();

        // The process shadow records the kill, and no agreement key is written.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(agreement().contains("userAgreementResult"));
    }

    @Test
    public void laterLaunchSkipsTheDialog() throws Exception {
        launchAgreed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is null when no dialog was shown during this test.
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void cachedGameModelOpensTheGameHostWithoutAsking() throws Exception {
        // No ad params host is running here, so the cached model alone decides which screen opens.
        AppInfo.saveLocalData(app, "k_app_model", "game");
        Intent next = launchAgreed();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertEquals("game", AppInfo.appModel);
        assertEquals("0_00", AdSdkBridge.adSource);
    }

    @Test
    public void adParamsWithParamsAreCachedAndOpenTheGameHost() throws Exception {
        String body = "{\"platform\":3,\"params\":{\"media_source\":\"ks\",\"video_id\":\"v9\"}}";
        // The host name is served locally, through the proxy and trust store that startHttpsHost
        // sets up.
        MockWebServer host = startHttpsHost("api.adserver.example", new MockResponse().setBody(body));
        Intent next = launchAgreed();

        host.takeRequest(); // the proxy's CONNECT
        // The second recorded request is the real GET, carrying the package name, device id and
        // channel in its query.
        RecordedRequest request = host.takeRequest();
        assertEquals("/v1/ad_parms/10001?packageName=com.djing.datiyouqu&deviceId="
                + AppInfo.getDeviceId(app) + "&channel=1", request.getPath());
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        // The whole body is cached as received, and the model game is stored for later launches.
        assertEquals(body, AppInfo.getLocalData(app, "k_Ad_Params", ""));
        assertEquals("game", AppInfo.getLocalData(app, "k_app_model", ""));
        assertEquals("game", AppInfo.appModel);
    }

    @Test
    public void adParamsWithoutParamsOpenTheTools() throws Exception {
        // A body without params sends the launch to the tools screen and stores no model.
        startHttpsHost("api.adserver.example", new MockResponse().setBody("{\"platform\":3}"));
        Intent next = launchAgreed();
        assertEquals(ActivityTools.class.getName(), next.getComponent().getClassName());
        assertEquals("", AppInfo.getLocalData(app, "k_app_model", ""));
        assertEquals("tools", AppInfo.appModel);
    }

    @Test
    public void channelWrittenIntoTheApkOverridesTheConfig() throws Exception {
        File apk = File.createTempFile("app", ".apk");
        // The APK here is a zip file holding only META-INF/channel, whose content is 7.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/channel"));
            zip.write("7".getBytes("UTF-8"));
            zip.closeEntry();
        }
        // Pointing sourceDir at this file makes the app read it as its own APK.
        app.getApplicationInfo().sourceDir = apk.getPath();
        launchAgreed();
        // The channel from the APK, 7, wins over the configured 1.
        assertEquals(7, AppInfo.getChannel());
    }
}
