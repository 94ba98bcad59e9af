// Stand-in for the GDT ad SDK (not rebuilt here): a banner that fills itself with a local view
// naming the pos id, answering on the main thread without network.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private int refresh;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * The value is only stored and no reload ever follows, while the GDT banner rotates to a new
     * ad every given number of seconds.
     */
    public void setRefresh(int seconds) {
        refresh = seconds;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(5004, "no ad for empty pos id"));
                return;
            }
            TextView tv = new TextView(getContext());
            tv.setText("GDT banner " + posId);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundColor(0xFF3F51B5);
            tv.setTextColor(0xFFFFFFFF);
            removeAllViews();
            addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onADReceive();
            listener.onADExposure();
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
