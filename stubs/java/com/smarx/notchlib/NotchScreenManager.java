/*
 * Small working replacement for the notch library: answers from the window's real DisplayCutout
 * once the decor view is attached (no cutout: no notch).
 */
package com.smarx.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public class NotchScreenManager {
    private static final NotchScreenManager instance = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return instance;
    }

    public void getNotchInfo(Activity activity, final INotchScreen.NotchScreenCallback callback) {
        final View decorView = activity.getWindow().getDecorView();
        // View.post waits for the view to be attached, when its insets are known.
        decorView.post(() -> {
            INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets insets = decorView.getRootWindowInsets();
                info.hasNotch = insets != null && insets.getDisplayCutout() != null;
            }
            callback.onResult(info);
        });
    }
}
