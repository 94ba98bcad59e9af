// Stand-in for the GDT ad SDK (not rebuilt here): a splash that shows a local view naming the
// pos id, ticks once a second for 3 s on the main thread, then dismisses.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private static final long SHOW_MS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(5004, "no ad for empty pos id"));
                return;
            }
            TextView tv = new TextView(container.getContext());
            tv.setText("GDT 开屏 " + posId);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundColor(0xFFFF9800);
            container.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            listener.onADExposure();
            tick(SHOW_MS);
        });
    }

    private void tick(long msLeft) {
        if (msLeft <= 0) {
            listener.onADDismissed();
            return;
        }
        listener.onADTick(msLeft);
        // The countdown is fixed, with no skip and no click: onADClicked is never called, and
        // nothing stops the ticks once they start.
        handler.postDelayed(() -> tick(msLeft - 1000), 1000);
    }
}
