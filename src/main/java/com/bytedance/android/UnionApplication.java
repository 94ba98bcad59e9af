/*
 * Sets up the ad, networking and device-id libraries at startup and exposes static helpers that
 * the rest of the app calls. The helpers cover device identifiers (OAID, IMEI or Android ID, and a
 * channel read from the installed APK), an update dialog, vibration, ad-logo bytes and a
 * notification. attachBaseContext initializes JLibrary before onCreate runs, and onCreate then
 * starts MiitHelper, whose callback fills the static OAID fields later. The static state is valid
 * only after onCreate, and the OAID fields only after that callback has fired.
 */
package com.bytedance.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cyvora.burnfight.RxNoHttpManager;
import com.cyvora.burnfight.idUtils.MiitHelper;
import com.cyvora.burnfight.util.CommonUtil;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class UnionApplication extends Application implements ActivityCompat.OnRequestPermissionsResultCallback {
    public final static int REQUEST_READ_PHONE_STATE = 1;
    /**
     * Null until onIdsAvailable runs; getOaid returns whatever is there, so callers early in startup
     * may see null.
     */
    private static String mOaid;
    private static boolean isSupportOaid;
    /**
     * Set in onCreate; calling setVibrate before that throws a NullPointerException.
     */
    private static Vibrator vibrator = null;
     private MiitHelper.AppIdsUpdater appIdsUpdater = new MiitHelper.AppIdsUpdater() {

        @Override
        public void onIdsAvailable(boolean isSupport, String oaid) {
            // Called by MiitHelper once the ids are ready, possibly after onCreate has returned;
            // it writes the static fields read by getOaid and getSupportOaid.
            isSupportOaid = isSupport;
            mOaid = oaid;
        }
         @Override
         public void onIdsAvailable(final String ids) {
             Log.e("++++++ids: ", ids);
         }
    };
    public static String getOaid() {
        return mOaid;
    }

    public static boolean getSupportOaid() {
        return isSupportOaid;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtil.init(this);
        config(this);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        TTAdManagerHolder.init(this);
        RxNoHttpManager.initNoOkHttp(getApplicationContext());
        // JLibrary was already initialized in attachBaseContext, which the framework calls before
        // onCreate.
        getInitID();
    }

    void config(Context ctx) {
        try {
            // Set unconditionally before the package lookup, so it still applies if
            // NameNotFoundException is thrown.
            GlobalSetting.setChannel(1);
            String apk =  ctx.getPackageName();
            // GET_META_DATA is needed for each ActivityInfo.metaData to be filled; without it
            // every activity would be skipped at the null check.
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(apk, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            if (packageInfo.activities != null) {
                for (ActivityInfo a : packageInfo.activities) {
                    Bundle meta = a.metaData;
                    if (meta == null) continue;
                    if (!(meta.containsKey("id") && meta.containsKey("content") && meta
                            .containsKey("action"))) {
                        continue;
                    }
                    try {
                        // Activities whose class can't be loaded in this process are skipped
                        // rather than failing the scan.
                        Class.forName(a.name);
                    } catch (ClassNotFoundException ex) {
                        continue;
                    }
                    meta.getString("id");
                    meta.getString("content");
                    meta.getString("action");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getUpid(Context context){
        return getChannel(context, "channel");
    }

    @SuppressLint("MissingPermission")
    public static String getPhoneIMEI(Context context) {
        // Starts empty, so every path that sets nothing (no TelephonyManager, or a permission
        // request) returns an empty string.
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // From Android 10 the ANDROID_ID setting is read in place of the device id, with no
            // permission check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imei = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // The context is cast to Activity here, so on this path callers must pass an
                    // Activity; the request is answered later, and this call still returns an
                    // empty string.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
                } else if (telephonyManager.getDeviceId() != null) {
                    imei = telephonyManager.getDeviceId();
                } else {
                    // Fallback used when the permission is granted but no device id is reported.
                    imei = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            Log.d("Unity", "getPhoneIMEI: ");
        }
        if(!imei.isEmpty()){
            return imei;
        }else {
            return "";
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the READ_PHONE_STATE request code is checked, and a grant takes no further action
        // here.
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户允许该权限
            }
        }
    }

    public static byte[] getImageByte(TTNativeAd ad){
        // The ad must supply a logo bitmap, since compress is called on it directly.
        Bitmap bitmap = ad.getAdLogo();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 gives the least JPEG compression, so the array can be large; any
        // transparency in the logo is lost in JPEG.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    public static String getAndroidId(Context context){
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Shows a blocking upgrade prompt: it can't be dismissed by back or outside taps, and its only
     * action opens url in whatever app handles ACTION_VIEW.
     */
    public static void showUpdateDialog(final String url, final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("有重大更新");
        builder.setMessage("必须升级才能使用哦");
        builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
            @Override
         public void onClick(DialogInterface dialog, int which) {
               Uri uri = Uri.parse(url);
               Intent intent = new Intent(Intent.ACTION_VIEW, uri);
               context.startActivity(intent);
            }
        });
        builder.setNegativeButton("", null);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * time is in milliseconds, and the call requires onCreate to have set vibrator.
     */
    public static void setVibrate(int time){
            vibrator.vibrate(time);
    }

    public static void showNotifictionIcon(Context context){
        PollingService.showNotification(context);
    }

    // Reads the channel from the first META-INF entry matching the key: its name suffix, or its last line if it has content.
    public static String getChannel(Context context, String key){
        String finalChannel = "";
        // The match uses contains, so the prefix may appear anywhere in an entry name. With key
        // "channel", an empty entry "META-INF/channel_abc" yields "_abc". If that entry holds the
        // lines "x" and "y", the result is "y", since each line overwrites the one before.
        String startFlag = "META-INF/" + key;
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.contains(startFlag)) {
                    finalChannel = entryName.replace(startFlag, "");
                    // getSize returns -1 when the size is unknown, in which case the value taken
                    // from the name is kept.
                    if (entry.getSize() > 0) {
                        try {
                            BufferedReader br = new BufferedReader(new InputStreamReader(zipfile.getInputStream(entry)));
                            String line;
                            while ((line = br.readLine()) != null) {
                                finalChannel = line;
                            }
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Stops at the first matching entry in enumeration order, so later matches are
                    // ignored.
                    break;
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Empty when no entry matches or the APK can't be opened.
        return finalChannel;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the library is initialized before getInitID asks MiitHelper for
        // ids.
        JLibrary.InitEntry(base);
    }
    private void getInitID(){
        // The answer comes through appIdsUpdater, possibly later; nothing here waits for it.
        MiitHelper appIdHelper = new MiitHelper(appIdsUpdater);
        appIdHelper.getDeviceIds(getApplicationContext());
    }
}
