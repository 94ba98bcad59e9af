/*
 * The three sources of an install code that ShareInstall tries in order: the app's own APK, the
 * clipboard and the install server. Each gives "" when it has nothing.
 */
package com.cyvora.burnfight.shareinstall.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.bytedance.android.UnionApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ReadUtil {

    // The code stored in the APK under META-INF/icode, by the same rule as the channel.
    public static String readApk(Context context) {
        return UnionApplication.getChannel(context, "icode");
    }

    public static String readClipboard(ClipboardManager clipboardManager) {
        if (clipboardManager == null || !clipboardManager.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static String readRemote(Context context, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            LogUtil.e("readRemote %s", e);
            return "";
        }
    }
}
