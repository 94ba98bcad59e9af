/*
 * Tests the in-app upgrade path against a loopback HTTP server that serves a fixed 50,000-byte
 * random body at /app.apk. When a request has a Range header, the server answers 206 from the
 * requested offset instead of 200. Each test starts the main activity and then triggers a
 * download, the installer or the update dialog. It then polls Robolectric's started intents for an
 * ACTION_VIEW one. The server records every Range header it receives, so tests can tell a fresh
 * download from a resumed one. FileProvider's static cache is cleared before each test so that
 * paths resolve against that test's app.
 */
package com.cyvora.burnfight;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Button;

import com.bytedance.android.UnionApplication;
import com.qq.e.union.demo.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpgradeTest extends AppRun {
    /**
     * Filled from a fixed seed in setup, so every run serves the same bytes; its length is the
     * full size the server reports.
     */
    private final byte[] body = new byte[50000];
    /**
     * Holds the Range header of each request, or the text "null" when none was sent; it is
     * synchronized because requests are handled on the server's thread, not the test thread.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    private String url;

    @Before
    public void apkServer() throws Exception {
        // Must run before the app touches FileProvider, or a root cached for an earlier test's app
        // would be reused.
        forgetProviderRoots();
        new Random(1).nextBytes(body);
        // Port 0 lets the system pick a free port; the URL below is built from the port actually
        // bound.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/app.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Keeps only the digits, so "bytes=20000-" gives 20000; only an open-ended range
            // starting at an offset parses correctly this way.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range != null) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            // For example, a start offset of 20000 sends a 206 with 30000 bytes and Content-Range
            // "bytes 20000-49999/50000".
            ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            ex.getResponseBody().write(body, from, body.length - from);
            ex.close();
        });
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/app.apk";
    }

    @After
    public void stopApkServer() {
        http.stop(0);
    }

    @Test
    public void downloadReportsPercentsThenStartsInstallerAndFinishes() throws Exception {
        MainActivity activity = startMain();
        File apk = new File(activity.getFilesDir(), "BurnFight.apk");
        apk.delete();
        SDKHelper.loadUpgrade(url);
        // Allows up to 100 rounds of 200 ms for the background download to finish and the
        // installer to start.
        Intent install = started(Intent.ACTION_VIEW, 100);
        assertNotNull(install);
        // Exactly one request was made, with no Range header, because the file was deleted first.
        assertEquals("[null]", ranges.toString());
        assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
        assertEquals("content://com.cyvora.playdog.the.provider/files/BurnFight.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(activity.isFinishing());
        List<Integer> percents = new ArrayList<>();
        // Keeps the digits of each progress message, so DownloadAppProgress(42) gives 42.
        for (String got : unity()) {
            if (got.startsWith("DownloadAppProgress(")) {
                percents.add(Integer.valueOf(got.replaceAll("\\D", "")));
            }
        }
        // More than two reports, with the first below 100, shows that progress came during the
        // download and not only at its end.
        assertTrue(percents.toString(), percents.size() > 2 && percents.get(0) < 100);
        List<Integer> sorted = new ArrayList<>(percents);
        Collections.sort(sorted);
        // Matching its sorted copy means the percents never went down.
        assertEquals(sorted, percents);
        assertEquals(100, (int) percents.get(percents.size() - 1));
    }

    @Test
    public void partialFileIsCompletedWithRangeRequest() throws Exception {
        MainActivity activity = startMain();
        File apk = new File(activity.getFilesDir(), "BurnFight.apk");
        // Leaves the first 20000 bytes on disk, so the download has to resume from that offset.
        Files.write(apk.toPath(), Arrays.copyOf(body, 20000));
        SDKHelper.loadUpgrade(url);
        assertNotNull(started(Intent.ACTION_VIEW, 100));
        // A single request that asks only for the bytes still missing.
        assertEquals("[bytes=20000-]", ranges.toString());
        assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
        assertTrue(unity().contains("DownloadAppProgress(100)"));
    }

    // Before Android 7 the installer reads the app's private file itself.
    @Test
    public void beforeAndroid7InstallerCanReadPrivateFile() throws Exception {
        // Makes Robolectric report Android 6 (M) for the rest of this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        MainActivity activity = startMain();
        File apk = new File(activity.getFilesDir(), "BurnFight.apk");
        Files.write(apk.toPath(), body);
        // Starts the file as owner-only, so the last assertion shows that installAPK opened it to
        // other readers.
        Files.setPosixFilePermissions(apk.toPath(), PosixFilePermissions.fromString("rw-------"));
        RxNoHttpManager.installAPK(activity, apk);
        assertEquals(Uri.fromFile(apk), started(Intent.ACTION_VIEW, 1).getData());
        assertTrue(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_READ));
    }

    @Test
    public void updateDialogCannotBeCancelledAndOpensUrl() throws Exception {
        UnionApplication.showUpdateDialog(url, startMain());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        Button upgrade = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("立即升级", upgrade.getText().toString());
        upgrade.performClick();
        assertEquals(url, started(Intent.ACTION_VIEW, 1).getDataString());
    }

    /** FileProvider keeps the files folder of the first app it served; each test's app has its own. */
    static void forgetProviderRoots() throws Exception {
        // Reaches FileProvider's private static cache by reflection; clearing it makes the next
        // lookup build roots from the current app.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The first started intent with this action, waiting up to tries * 200 ms of clock time. */
    private Intent started(String action, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            waitFor(200);
            for (Intent it; (it = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (action.equals(it.getAction())) {
                    return it;
                }
            }
        }
        return null;
    }
}
