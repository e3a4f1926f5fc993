/*
 * Robolectric tests that drive ForceUpdateApp end to end against a local update server started
 * from stubs/UpdateServer.java in a separate JVM. The server rereads its properties file on every
 * request, so writeApps changes the next reply without a restart. setVersionCode chooses which
 * threshold the app falls under, and check() or the started-activity queue captures what the app
 * did. await idles the main looper so that callbacks and broadcasts posted there actually run.
 */
package com.lanlanex.forceupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lanlanex.forceupdate.repo.UpdateRepositoryImpl;
import com.lanlanex.forceupdate.repo.model.CheckUpdateStatusResponse;
import com.lanlanex.forceupdate.repo.model.database.StatusDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The jobs of shared/JOBS.md, run as an app runs them, against the update-server stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateAppTest {

    /**
     * Must equal the token= entry that writeApps writes, or the server answers 403.
     */
    private static final String TOKEN = "test-token";
    /**
     * The server echoes this as the reply's link, and intents and download requests are compared
     * against it.
     */
    private static final String LINK = "https://downloads.example/app.apk";
    private static Process server;
    /**
     * A temporary properties file that is shared by all tests, so a test that rewrites it must
     * restore it.
     */
    private static File apps;
    private static String serverUrl;

    private Application app;

    @BeforeClass
    public static void startUpdateServer() throws Exception {
        apps = File.createTempFile("updates", ".properties");
        writeApps(1);
        // Runs the server source file with the current JVM, relative to the working directory.
        // Port 0 lets the server take a free port, and merged stderr means a start failure shows
        // up as the first line read below.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/UpdateServer.java", "0", apps.getPath()).redirectErrorStream(true).start();
        // Blocks until the server prints its first line, which is the full endpoint URL.
        serverUrl = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Points the library's requests at this server. A test that swaps the property must
        // restore this value.
        System.setProperty("forceupdate.url", serverUrl);
    }

    @AfterClass
    public static void stopUpdateServer() {
        server.destroy();
        apps.delete();
    }

    /** Versions below 10 must update, below 20 may, from 20 on are up to date. */
    private static void writeApps(int type) throws Exception {
        // The prefix must equal the app's package name, which the app sends as packageName, or the
        // server finds no token and answers 403.
        String pkg = "com.lanlanex.forceupdate.";
        Files.writeString(apps.toPath(), pkg + "token=" + TOKEN + "\n" + pkg + "minVersion=10\n"
                + pkg + "latestVersion=20\n" + pkg + "type=" + type + "\n" + pkg + "link=" + LINK + "\n"
                + pkg + "message=Please update\n");
    }

    @Before
    public void setUp() throws Exception {
        // Each test is a new app process with a new data folder: the repository singleton must not
        // keep the database of an earlier test.
        Field repository = UpdateRepositoryImpl.class.getDeclaredField("instance");
        // The field is private and static, so access is forced and the receiver passed to set is
        // null.
        repository.setAccessible(true);
        repository.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Granted here so every test starts online, because
        // offlineCheckAnswersFromTheCacheOfThisVersion denies it.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    private void setVersionCode(int versionCode) {
        // Writes into Robolectric's package info, which is what VersionHelper.getAppVersionCode
        // reads, so the next check sends this version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 20 s. Robolectric's paused main looper runs posted work only
        // when idled, so each round idles it.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Recorder check() throws InterruptedException {
        Recorder recorder = new Recorder();
        // A fresh Recorder per check means a non-null call can only come from this check's answer.
        ForceUpdateApp.getInstace(TOKEN).checkUpdateStatus(app, recorder);
        await(() -> recorder.call != null);
        return recorder;
    }

    private static Intent started(Context context) {
        // getNextStartedActivity consumes the intent it returns, so each call sees only activities
        // started since the previous call, or null.
        return shadowOf((Application) context.getApplicationContext()).getNextStartedActivity();
    }

    @Test
    public void onlineCheckReportsEachStatusAndCachesIt() throws Exception {
        // 5 is below minVersion 10, so the server replies "f" and the force callback fires.
        setVersionCode(5);
        Recorder forced = check();
        assertEquals("force", forced.call);
        assertEquals("f", forced.response.getStatus());
        assertEquals(1, forced.response.getType());
        assertEquals(LINK, forced.response.getLink());
        assertEquals("Please update", forced.response.getUserMessage());
        // The reply is cached as JSON under the version that asked, here 5.
        assertTrue(new StatusDatabase(app).loadStatus(5).contains("\"status\":\"f\""));

        setVersionCode(15);
        Recorder optional = check();
        assertEquals("optional", optional.call);
        assertEquals("o", optional.response.getStatus());
        assertTrue(new StatusDatabase(app).loadStatus(15).contains("\"status\":\"o\""));

        // 25 is not below latestVersion 20, so the reply is "p", reported as
        // onNoUpdateStatus(true).
        setVersionCode(25);
        Recorder none = check();
        assertEquals("none", none.call);
        assertTrue(none.upToDate);
        assertTrue(new StatusDatabase(app).loadStatus(25).contains("\"status\":\"p\""));
    }

    @Test
    public void offlineCheckAnswersFromTheCacheOfThisVersion() throws Exception {
        setVersionCode(7);
        // With no INTERNET permission and nothing cached for version 7, the check still answers,
        // but with upToDate false rather than true.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        Recorder nothingCached = check();
        assertEquals("none", nothingCached.call);
        assertFalse(nothingCached.upToDate);

        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // An online check fills the cache for version 7 with the "f" reply.
        assertEquals("force", check().call);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network also counts as offline even with the permission granted, so the
        // cached reply, link included, is what comes back.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Recorder cached = check();
        assertEquals("force", cached.call);
        assertEquals(LINK, cached.response.getLink());
    }

    @Test
    public void rejectedOrNonJsonReplyIsAnsweredFromTheCache() throws Exception {
        setVersionCode(12);
        // Caches an "o" reply for version 12.
        assertEquals("optional", check().call);

        Recorder rejected = new Recorder();
        // The server answers 403 to this token, and the listener still gets the cached optional
        // status.
        ForceUpdateApp.getInstace("wrong-token").checkUpdateStatus(app, rejected);
        await(() -> rejected.call != null);
        assertEquals("optional", rejected.call);

        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with a 200 HTML page, so the request succeeds but the body is not
        // JSON.
        broken.createContext("/", exchange -> {
            byte[] page = "<html>maintenance</html>\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        broken.start();
        System.setProperty("forceupdate.url", "http://127.0.0.1:" + broken.getAddress().getPort() + "/");
        try {
            Recorder cached = check();
            assertEquals("optional", cached.call);
            assertEquals("o", cached.response.getStatus());
        } finally {
            // Restored in finally so later tests reach the real server even when an assertion
            // fails.
            System.setProperty("forceupdate.url", serverUrl);
            broken.stop(0);
        }
    }

    @Test
    public void forcedCheckActsOnTheUpdateType() throws Exception {
        setVersionCode(3);
        // Without a listener the app acts on the reply itself. Type 1 opens the Play Store page.
        ForceUpdateApp.getInstace(TOKEN).checkUpdateStatus(app);
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = started(app)) != null);
        assertEquals("market://details?id=com.lanlanex.forceupdate", intent[0].getDataString());
        assertEquals("com.android.vending", intent[0].getPackage());

        // Type 2 makes the app use the reply's link: first in a browser, then, once storage may be
        // written, through DownloadManager.
        writeApps(2);
        try {
            ForceUpdateApp.getInstace(TOKEN).checkUpdateStatus(app);
            await(() -> (intent[0] = started(app)) != null);
            assertEquals(Intent.ACTION_VIEW, intent[0].getAction());
            assertEquals(LINK, intent[0].getDataString());
            assertNull(intent[0].getPackage());

            // With this permission the same type-2 check queues a download instead of starting an
            // activity.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
            ForceUpdateApp.getInstace(TOKEN).checkUpdateStatus(app);
            await(() -> downloads.getRequestCount() == 1);
            assertEquals(LINK, shadowOf(downloads.getRequest(0)).getUri().toString());
        } finally {
            // The file is shared and reread per request, so type 1 is put back for later tests.
            writeApps(1);
        }
    }

    @Test
    public void storePagesShowThisApp() {
        IUpdateStatusHandler handler = ForceUpdateApp.getStatusHanler();
        handler.openCafeBazaar(app);
        Intent bazaar = started(app);
        assertEquals("bazaar://details?id=com.lanlanex.forceupdate", bazaar.getDataString());
        assertEquals("com.farsitel.bazaar", bazaar.getPackage());

        handler.openGooglePlay(app);
        Intent play = started(app);
        assertEquals("market://details?id=com.lanlanex.forceupdate", play.getDataString());
        assertEquals("com.android.vending", play.getPackage());

        handler.openAllMarketsIntent(app);
        Intent markets = started(app);
        assertEquals(Intent.ACTION_VIEW, markets.getAction());
        assertEquals("market://details?id=com.lanlanex.forceupdate", markets.getDataString());
        assertNull(markets.getPackage());
        // The flag lets the view start from the application context used here.
        assertTrue((markets.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void updateLinksOpenInBrowserOrTelegram() {
        IUpdateStatusHandler handler = ForceUpdateApp.getStatusHanler();
        handler.openBrowser(app, LINK);
        Intent browser = started(app);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LINK, browser.getDataString());
        assertNull(browser.getPackage());

        handler.openMessageTelegram(app, "https://t.me/example/42");
        Intent telegram = started(app);
        assertEquals("https://t.me/example/42", telegram.getDataString());
        assertEquals("org.telegram.messenger", telegram.getPackage());
    }

    @Test
    public void directDownloadInstallsTheApkWhenComplete() {
        ForceUpdateApp.getStatusHanler().directDownload(app, LINK);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(LINK, request.getUri().toString());
        assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()), request.getTitle());
        assertEquals(app.getString(R.string.download_new_version), request.getDescription());
        // Queuing the download starts no activity. Installation waits for the completion
        // broadcast.
        assertNull(started(app));

        // The receiver installs only a successful download, so the shadow request is marked done
        // first.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId());
        app.sendBroadcast(complete);
        // The broadcast is delivered on the main looper, so it must be idled before the install
        // intent exists.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = started(app);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // a file:// Uri may not leave the app from API 24 on
        assertEquals("content://downloads/all_downloads/" + request.getId(), install.getDataString());
        // Without the read grant, the installer could not open the content Uri.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // installed once: the receiver is gone after its download completed
        app.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(app));
    }

    /**
     * Records which callback answered. call is set after the response fields, so a non-null call
     * means the fields are already filled. upToDate stays null unless onNoUpdateStatus ran.
     */
    private static class Recorder implements OnUpdateStatusReceiveListener {
        String call;
        CheckUpdateStatusResponse response;
        Boolean upToDate;

        @Override
        public void onForceUpdateStatus(CheckUpdateStatusResponse response) {
            this.response = response;
            call = "force";
        }

        @Override
        public void onOptionalUpdateStatus(CheckUpdateStatusResponse response) {
            this.response = response;
            call = "optional";
        }

        @Override
        public void onNoUpdateStatus(Boolean isUpToDate) {
            upToDate = isUpToDate;
            call = "none";
        }
    }
}
