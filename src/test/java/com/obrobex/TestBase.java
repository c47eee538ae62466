/*
 * Gives Robolectric tests a shared reset and a set of helpers. After each test it shuts down the
 * mock servers that test started and restores the JVM's default proxy selector. It also puts the
 * app's static fields back, partly by reflection through setStatic. startLogServer and
 * startHttpsHost run local mock servers for the hosts the app code contacts; the HTTPS one also
 * replaces the default proxy selector and sets trust store system properties. nextJson, waitFor
 * and viewWithText let tests wait for requests, for background work and for views.
 */
package com.obrobex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrobex.tools.AppInfo;
import com.obrobex.tools.GameBridge;
import com.obrobex.tools.LocalConfigStore;
import com.obrobex.tools.RemoteLogger;
import com.telmenia.msdk.AdSdkBridge;
import com.telmenia.msdk.AdUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app keeps its state in statics, which outlive one Robolectric test: each test starts from
 * the state a fresh process has.
 */
public abstract class TestBase {
    /**
     * Servers this test started. The reset shuts each one down, so fixed ports such as 8004 are
     * free again for the next test.
     */
    private final ArrayList<MockWebServer> servers = new ArrayList<>();
    /**
     * Captured once, when the class loads and before any test swaps the selector, so every reset
     * can put the JVM's own selector back.
     */
    private static final ProxySelector systemProxies = ProxySelector.getDefault();

    @After
    public void resetProcessState() throws Exception {
        for (MockWebServer server : servers) {
            server.shutdown();
        }
        ProxySelector.setDefault(systemProxies);
        // These are set to null through setStatic, which reaches a field whatever its access
        // modifier.
        for (String name : new String[]{"localData", "prefs", "normalData", "installId", "deviceId"}) {
            setStatic(AppInfo.class, name, null);
        }
        AppInfo.overrideChannel = -1;
        AppInfo.appModel = "";
        AppInfo.logUrl = "";
        AppInfo.userId = 0;
        LocalConfigStore.jokeIndex = 0;
        LocalConfigStore.questionIndex = 0;
        // groupIds gets a fresh empty list, not null, unlike the AppInfo fields above.
        setStatic(LocalConfigStore.class, "groupIds", new ArrayList<Integer>());
        RemoteLogger.pendingLogs.clear();
        // Callbacks a test installed are removed, so later tests don't reach lambdas that hold
        // state from a finished test.
        GameBridge.setCallback(null);
        AdSdkBridge.logUrl = null;
        AdUtil.reportUrl = null;
        AdUtil.setGameMessageListener(null);
    }

    /**
     * getDeclaredField finds only fields declared on type itself, not inherited ones.
     * setAccessible opens private fields, and set with a null target works only for static fields.
     */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Same lookup as setStatic, returning the current value; a primitive comes back boxed.
     */
    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** The log collector that logUrl (127.0.0.1) + ":8004/api/logs/put" names. */
    protected MockWebServer startLogServer() throws Exception {
        MockWebServer server = new MockWebServer();
        servers.add(server);
        // Starts on the fixed port 8004 so the app's log URL reaches it. start throws if the port
        // is already taken.
        server.start(8004);
        return server;
    }

    /**
     * Serves the answers for an HTTPS host that the code names, on this machine: requests reach
     * it through a proxy, and its certificate is trusted for the test.
     */
    protected MockWebServer startHttpsHost(String host, MockResponse... responses) throws Exception {
        // The certificate names host as a subject alternative name, so hostname checks for that
        // host pass against this server.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(host).build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate).build();
        // A PKCS12 key store holding only this certificate. It is written to a temp file because
        // the trust store properties take a file path, and its password only has to match the one
        // set below.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry(host, certificate.certificate());
        File trustFile = File.createTempFile("trust", ".p12");
        trustFile.deleteOnExit();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(trustFile)) {
            trust.store(out, "test".toCharArray());
        }
        // JSSE reads these properties when it builds its default trust manager, so connections
        // that use that manager trust this certificate.
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "test");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        MockWebServer server = new MockWebServer();
        servers.add(server);
        // With true, the server expects tunnelled requests: it answers the proxy CONNECT in plain
        // text and then speaks TLS.
        server.useHttps(serverCertificates.sslSocketFactory(), true);
        for (MockResponse response : responses) {
            // Every response needs a CONNECT answer before it. UPGRADE_TO_SSL_AT_END answers the
            // tunnel request and then switches that socket to TLS. So two responses are queued per
            // request, and two requests are recorded, which is why a caller takes one request
            // before the real one.
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
            server.enqueue(response);
        }
        server.start();
        // Every URI, whatever its host, is sent to this server as an HTTP proxy until the reset
        // restores the saved selector.
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public java.util.List<Proxy> select(java.net.URI uri) {
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
            }
        });
        return server;
    }

    /** The next request's JSON body, waiting up to 20 s for it. */
    protected static JSONObject nextJson(MockWebServer server) throws Exception {
        // takeRequest returns null after the timeout, and that becomes an assertion failure
        // instead of a NullPointerException. A body that is not a JSON object throws
        // JSONException.
        RecordedRequest request = server.takeRequest(20, TimeUnit.SECONDS);
        if (request == null) {
            throw new AssertionError("no request arrived");
        }
        return new JSONObject(request.getBody().readUtf8());
    }

    /** Runs the main looper while background threads finish, until the condition holds or 20 s pass. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // 400 rounds of 50 ms give the 20 s limit. The looper is idled before each check, so
        // main-thread work posted by background threads has run.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        // Callers assert the result, so a timeout shows up as a failed assertion.
        return false;
    }

    /** The first view under root whose text is the given one. */
    public static View viewWithText(View root, String text) {
        // contentEquals compares characters only, so styled or spanned text also matches, and
        // subclasses of TextView such as Button count too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // The search is depth-first in child order, so when several views share the text, the one
        // found first along the earliest branch wins.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
