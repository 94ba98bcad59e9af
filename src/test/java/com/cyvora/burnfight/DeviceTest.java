/*
 * Tests device-level helpers on UnionApplication: the OAID and ANDROID_ID, the channel read from
 * the app's APK, vibration, the notification, and a native ad's image as JPEG. The apk helper
 * points the application's sourceDir at a temporary zip. That lets tests here and in
 * ShareInstallTest shape what the APK contains.
 */
package com.cyvora.burnfight;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bytedance.android.TTAdManagerHolder;
import com.bytedance.android.UnionApplication;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DeviceTest extends AppRun {

    /** Makes the app's APK a zip of these (name, content) entries, in order. */
    static void apk(Application app, String... entries) throws IOException {
        File file = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes("UTF-8"));
            }
        }
        // Pointing sourceDir at the zip makes reads of the app's APK read this file instead.
        app.getApplicationInfo().sourceDir = file.getPath();
    }

    @Test
    public void oaidFromIdSdkAndDeviceIds() {
        String id = "a1b2c3d4e5f60718";
        // Uses a different ANDROID_ID from device(), so the checks below see this value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        String[] sdk = new String[1];
        // The SDK's callback keeps the OAID it supplies, and idle lets it run.
        MdidSdkHelper.InitSdk(app, true, (support, supplier) -> sdk[0] = supplier.getOAID());
        idle();
        assertFalse(sdk[0].isEmpty());
        assertEquals(sdk[0], UnionApplication.getOaid());
        assertTrue(UnionApplication.getSupportOaid());
        // At the default SDK level, both the IMEI helper and the Android id helper return the
        // ANDROID_ID.
        assertEquals(id, UnionApplication.getPhoneIMEI(app));
        assertEquals(id, UnionApplication.getAndroidId(app));
    }

    @Test
    public void upidFromFirstMetaInfChannelEntry() throws IOException {
        // Only the first META-INF/channel entry counts; assets/a is passed over. Its name suffix,
        // underscore included, wins over a later plain channel entry. A plain entry coming first
        // gives a value from its content, here the line after x. With no channel entry, the result
        // is an empty string.
        apk(app, "assets/a", "1", "META-INF/channel_huawei", "", "META-INF/channel", "x");
        assertEquals("_huawei", UnionApplication.getUpid(app));
        apk(app, "META-INF/channel", "x\nvivo\n", "META-INF/channel_b", "");
        assertEquals("vivo", UnionApplication.getUpid(app));
        apk(app, "META-INF/icode", "A1");
        assertEquals("", UnionApplication.getUpid(app));
    }

    @Test
    public void vibratesForGivenTime() {
        // Starts a 300 ms vibration on the system vibrator service.
        UnionApplication.setVibrate(300);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());
    }

    // The only test calling showNotifictionIcon: PollingService keeps the manager of its first call.
    @Test
    public void notificationPostedUnderIdZero() {
        UnionApplication.showNotifictionIcon(app);
        // The notification is posted under id 0 with a fixed title and text.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("New mail from ", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Test", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void adLogoAsJpeg() {
        TTNativeAd[] ad = new TTNativeAd[1];
        // Loads one ad for this code id; the listener keeps the first ad loaded, and idle delivers
        // it.
        AdSlot slot = new AdSlot.Builder().setCodeId("945123001").setAdCount(1).build();
        TTAdManagerHolder.get().createAdNative(app).loadNativeAd(slot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                ad[0] = ads.get(0);
            }
        });
        idle();
        // The image comes back as JPEG bytes, which begin with the FF D8 start-of-image marker.
        byte[] jpeg = UnionApplication.getImageByte(ad[0]);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }
}
