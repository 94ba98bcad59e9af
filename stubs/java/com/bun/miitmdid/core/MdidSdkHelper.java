/*
 * Stand-in for the MSA device-id SDK (not rebuilt here): answers on the main thread whether ids
 * are supported, with an OAID derived from the device's ANDROID_ID (unsupported when it has none).
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {

    public static int InitSdk(final Context context, boolean isDebug, final IIdentifierListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                final String oaid = TextUtils.isEmpty(androidId) ? ""
                        : UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
                listener.OnSupport(!oaid.isEmpty(), () -> oaid);
            }
        });
        return 0;
    }
}
