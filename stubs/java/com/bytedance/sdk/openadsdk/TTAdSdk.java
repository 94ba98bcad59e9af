// Stand-in for the CSJ (Pangle) ad SDK (not rebuilt here): the SDK entry point. init has nothing to
// start, since the stand-in serves local fills; getAdManager works before and after it.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
