/*
 * Initializes the ad SDK once with a fixed app id and the app's name from resources, and returns
 * the SDK's shared ad manager to callers such as the ad controller and the splash page.
 */
package com.bytedance.android;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.cyvora.burnfight.R;

/**
 * 穿山甲 SDK 初始化与 TTAdManager 获取
 */
public class TTAdManagerHolder {
    private static final String CSJ_APP_ID = "YOUR_CSJ_APP_ID";
    /**
     * Set only after TTAdSdk.init returns, so a repeat call to init does nothing.
     */
    private static boolean sInit;

    /**
     * 在 Application.onCreate 中调用，只初始化一次
     */
    public static void init(Context context) {
        if (sInit) {
            return;
        }
        TTAdSdk.init(context, buildConfig(context));
        sInit = true;
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId(CSJ_APP_ID)
                .appName(context.getString(R.string.app_name))
                .build();
    }
}
