/*
 * Tests the install code lookup in ShareInstall and the order of its sources. A META-INF/icode
 * entry in the APK comes first. A zcicode field in clipboard JSON comes next, then the install
 * server at the set URL. The result is an empty string when the server gives no usable answer.
 * Each lookup is polled for through install().
 */
package com.cyvora.burnfight;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.cyvora.burnfight.shareinstall.ShareInstall;
import com.cyvora.burnfight.shareinstall.listener.AppInstallAdapter;

import org.junit.Before;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.*;

public class ShareInstallTest extends AppRun {
    private ClipboardManager clipboard;

    @Before
    public void init() {
        // ShareInstall is initialised with the app before each test, and the clipboard handle is
        // reused by the tests.
        ShareInstall.init(app);
        clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void codeFromApkThenClipboardThenInstallServer() throws Exception {
        String base = startServer("{}");
        // Visiting /share with icode S3 on the stub comes first, and the later server lookups then
        // answer S3.
        assertEquals(200, ((HttpURLConnection) new URL(base + "/share?icode=S3").openConnection()).getResponseCode());
        ShareInstall.setUrl(base + "/index/icode");
        clipboard.setPrimaryClip(ClipData.newPlainText("", "{\"zcicode\":\"C2\"}"));
        DeviceTest.apk(app, "META-INF/icode", "A1");
        // The APK entry wins even though a code is on the clipboard.
        assertEquals("A1", install());
        DeviceTest.apk(app, "META-INF/channel", "x");
        assertEquals("C2", install());
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        // An empty clipboard falls through to the server, and so does one that is not JSON.
        assertEquals("S3", install());
        clipboard.setPrimaryClip(ClipData.newPlainText("", "see you"));
        assertEquals("S3", install());
    }

    @Test
    public void emptyWhenServerSilentOrNotJson() throws Exception {
        String base = startServer("{}");
        DeviceTest.apk(app, "META-INF/channel", "x");
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        // Asking /share instead of /index/icode, and then a closed port, both give an empty string
        // rather than null.
        ShareInstall.setUrl(base + "/share");
        assertEquals("", install());
        ShareInstall.setUrl("http://127.0.0.1:1/index/icode");
        assertEquals("", install());
    }

    /** What onInstall gets; it must come on the main thread. */
    private static String install() throws InterruptedException {
        String[] got = new String[1];
        ShareInstall.getInstall(new AppInstallAdapter() {
            @Override
            public void onInstall(String appData) {
                // If this assertion fails, it throws on the main looper while waitFor idles it, so
                // the test fails.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got[0] = appData;
            }
        });
        // Up to 100 rounds; null is returned if onInstall never ran.
        for (int i = 0; got[0] == null && i < 100; i++) {
            waitFor(100);
        }
        return got[0];
    }
}
