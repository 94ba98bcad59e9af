// Stand-in for the CSJ (Pangle) ad SDK (not rebuilt here): hands out ad loaders; no permission is
// ever needed, so the permission request does nothing.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    public void requestPermissionIfNecessary(Context context) {
    }
}
