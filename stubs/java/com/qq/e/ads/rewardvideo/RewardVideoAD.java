// Stand-in for the GDT ad SDK (not rebuilt here): a reward video that loads at once, expires
// 30 minutes later on the elapsedRealtime clock, and plays straight to the end when shown, once.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private static final long EXPIRE_MS = 30 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onError(new AdError(5004, "no ad for empty pos id"));
                return;
            }
            expireTimestamp = SystemClock.elapsedRealtime() + EXPIRE_MS;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD() {
        if (shown) {
            handler.post(() -> listener.onError(new AdError(5012, "ad already shown")));
            return;
        }
        shown = true;
        // All five callbacks fire in one main-thread task with no video playing, and onADClick is
        // never called, unlike a real played ad.
        handler.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onReward();
            listener.onVideoComplete();
            listener.onADClose();
        });
    }
}
