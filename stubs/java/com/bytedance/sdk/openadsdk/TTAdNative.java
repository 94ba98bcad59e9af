// Stand-in for the CSJ (Pangle) ad SDK (not rebuilt here): the ad loader. Every load answers on the
// main thread with a fill made from the AdSlot (adCount ads where a list is answered); an empty or
// null code id gets onError instead. No network is used.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    private static final int ERROR_NO_AD = 20001;
    private static final String NO_AD_MESSAGE = "no ad for empty code id";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * Unlike the real SDK, which requests fills over the network, this stub builds them locally
     * and posts them to the main thread, and only an empty code id fails.
     */
    public void loadNativeAd(AdSlot adSlot, NativeAdListener listener) {
        handler.post(() -> {
            if (TextUtils.isEmpty(adSlot.getCodeId())) {
                listener.onError(ERROR_NO_AD, NO_AD_MESSAGE);
                return;
            }
            List<TTNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < adSlot.getAdCount(); i++) {
                ads.add(new TTNativeAd(adSlot.getCodeId()));
            }
            listener.onNativeAdLoad(ads);
        });
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        handler.post(() -> {
            if (TextUtils.isEmpty(adSlot.getCodeId())) {
                listener.onError(ERROR_NO_AD, NO_AD_MESSAGE);
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot.getCodeId()));
        });
    }

    public void loadBannerAd(AdSlot adSlot, BannerAdListener listener) {
        handler.post(() -> {
            if (TextUtils.isEmpty(adSlot.getCodeId())) {
                listener.onError(ERROR_NO_AD, NO_AD_MESSAGE);
                return;
            }
            listener.onBannerAdLoad(new TTBannerAd(context, adSlot.getCodeId()));
        });
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener, false);
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener, true);
    }

    private void loadExpressAd(AdSlot adSlot, NativeExpressAdListener listener, boolean banner) {
        handler.post(() -> {
            if (TextUtils.isEmpty(adSlot.getCodeId())) {
                listener.onError(ERROR_NO_AD, NO_AD_MESSAGE);
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < adSlot.getAdCount(); i++) {
                ads.add(new TTNativeExpressAd(context, adSlot.getCodeId(), adSlot.getExpressViewAcceptedWidth(),
                        adSlot.getExpressViewAcceptedHeight(), banner));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    /**
     * This stub ignores timeout and never calls onTimeout; the real SDK reports a splash load that
     * outlasts it.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        handler.post(() -> {
            if (TextUtils.isEmpty(adSlot.getCodeId())) {
                listener.onError(ERROR_NO_AD, NO_AD_MESSAGE);
                return;
            }
            listener.onSplashAdLoad(new TTSplashAd(context, adSlot.getCodeId()));
        });
    }
}
