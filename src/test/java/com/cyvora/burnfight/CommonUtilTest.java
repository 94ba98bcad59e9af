/*
 * Checks CommonUtil's SharedPreferences helpers, resource and asset lookups, APK install intent,
 * and object store/read round trip against the running app. Each value type is written and then
 * read back. Install is driven from a started MainActivity, and the resulting intent is taken from
 * Robolectric's record of started activities.
 */
package com.cyvora.burnfight;

import android.content.Intent;

import com.cyvora.burnfight.util.CommonUtil;
import com.qq.e.union.demo.MainActivity;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CommonUtilTest extends AppRun {

    @Test
    public void preferencesResourcesAndAssets() {
        Set<String> set = new HashSet<>(Arrays.asList("a", "b"));
        CommonUtil.addSysMap("k", "v");
        CommonUtil.addSysBoolMap("b", true);
        CommonUtil.addSysIntMap("i", 7);
        // 1L << 40 is beyond int range, so a value cut to an int would fail the read below.
        CommonUtil.addSysLongMap("l", 1L << 40);
        CommonUtil.addSysSet("s", set);
        // The values land in the SharedPreferences file named APP_CACHE_PATH.
        assertEquals("v", app.getSharedPreferences(CommonUtil.APP_CACHE_PATH, 0).getString("k", null));
        assertEquals("v", CommonUtil.getSysMap("k"));
        assertTrue(CommonUtil.getSysBoolMap("b", false));
        assertEquals(7, CommonUtil.getSysIntMap("i"));
        assertEquals(1L << 40, CommonUtil.getSysLongMap("l", 0));
        assertEquals(set, CommonUtil.getSysSet("s"));
        assertTrue(CommonUtil.removeSysMap("k"));
        // A removed or missing key reads back as an empty string, not null.
        assertEquals("", CommonUtil.getSysMap("k"));
        assertEquals("BurnFight", CommonUtil.getString(R.string.app_name));
        // A missing asset reads as an empty string instead of throwing.
        assertEquals("", CommonUtil.readAssetsFile("missing.txt"));
    }

    @Test
    public void installApkStartsInstallerThroughProvider() throws Exception {
        UpgradeTest.forgetProviderRoots();
        MainActivity activity = startMain();
        File apk = new File(activity.getFilesDir(), "x.apk");
        apk.createNewFile();
        CommonUtil.installAPK(activity, apk);
        Intent it;
        // Skips earlier started intents, such as permission requests, until the VIEW intent that
        // installs the file.
        while ((it = shadowOf(app).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(it.getAction())) {
        }
        // The file is shared through a content URI from the app's provider under files/, with the
        // APK MIME type and read permission granted.
        assertEquals("content://com.cyvora.playdog.the.provider/files/x.apk", it.getData().toString());
        assertEquals("application/vnd.android.package-archive", it.getType());
        assertTrue((it.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void readGivesObjectOnlyForExactClass() {
        Vector<String> vector = new Vector<>(Arrays.asList("a", "b"));
        assertEquals(vector, CommonUtil.read(stored(vector), Vector.class));
        // The class must match exactly: Stack extends Vector, yet it still reads as null.
        assertNull(CommonUtil.read(stored(vector), String.class));
        Stack<String> stack = new Stack<>();
        stack.push("a");
        assertNull(CommonUtil.read(stored(stack), Vector.class));
    }

    private static InputStream stored(Object object) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // store must report success; its bytes are then offered back through an in-memory stream.
        assertTrue(CommonUtil.store(out, object));
        return new ByteArrayInputStream(out.toByteArray());
    }
}
