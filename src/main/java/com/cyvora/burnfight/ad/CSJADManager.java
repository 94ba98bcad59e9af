/*
 * Loads and shows the ad SDK's rewarded videos, banners and template (express) ads on top of the
 * Unity game. Each kind can be preloaded into a static map keyed by code id and shown later, or
 * loaded and shown in one call. A show removes its map entry, so a cached ad is shown once and the
 * next show for that id misses until it is loaded again. Views go into a FrameLayout positioned by
 * margins on MainActivity's ad layer, and a closed video is reported to Unity. init must run
 * before any load, since all loads go through mTTAdNative.
 */
package com.cyvora.burnfight.ad;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.android.TTAdManagerHolder;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cyvora.burnfight.widget.TouchFrameLayout;
import com.qq.e.union.demo.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 穿山甲广告控制
 */
public class CSJADManager {
    private static final String TAG = CSJADManager.class.getSimpleName();
    /**
     * Built by init from MainActivity.activity; while it is null, every load call throws a
     * NullPointerException.
     */
    private static TTAdNative mTTAdNative;
    /**
     * A second load for a code id replaces the earlier ad in its map without showing or destroying
     * it.
     */
    private static Map<String, TTRewardVideoAd> csjVideoMap = new HashMap<>();
    private static Map<String, TTBannerAd> csjBannerMap = new HashMap<>();
    private static Map<String, TTNativeExpressAd> csjExpressMap = new HashMap<>();
    // 已展示的模板广告，onDestroy 时销毁
    private static List<TTNativeExpressAd> shownExpressAds = new ArrayList<>();

    public static void init() {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(MainActivity.activity);
    }

    /**
     * 权限申请之后重新创建加载对象
     */
    public static void init2() {
        // Only replaces mTTAdNative; ads already in the three maps stay cached.
        init();
    }

    /**
     * 预加载激励视频
     */
    public static void loadCSJVideoAd(String codeId) {
        loadVideo(codeId, false);
    }

    public static boolean showCSJVideoAd(String codeId) {
        // 展示过的视频移出缓存
        final TTRewardVideoAd videoAd = csjVideoMap.remove(codeId);
        Log.d(TAG, "穿山甲 缓存 视频广告 ID : " + codeId + (videoAd != null ? " 命中" : " 未命中"));
        // A miss plays nothing and returns false, leaving any fallback to the caller.
        if (videoAd == null) {
            return false;
        }
        // The cache entry is taken on the caller's thread, while the SDK show call is posted to
        // the UI thread.
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playVideo(videoAd);
            }
        });
        return true;
    }

    public static void loadShowCSJVideoAd(final String codeId) {
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadVideo(codeId, true);
            }
        });
    }

    /**
     * 加载激励视频，play 时加载后直接播放，否则缓存
     */
    private static void loadVideo(final String codeId, final boolean play) {
        // Asks for one ad with a 1080x1920 accepted image size; play decides in the load callback
        // whether the ad is shown now or cached.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setAdCount(1)
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Only logged: nothing is cached and Unity gets no fPlayADFinished, so a
                // load-and-show that fails sends nothing back.
                Log.e(TAG, "穿山甲视频加载失败 : " + code + ", " + message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                if (play) {
                    playVideo(ad);
                } else {
                    Log.d(TAG, "穿山甲添加预加载视频");
                    csjVideoMap.put(codeId, ad);
                }
            }
        });
    }

    private static void playVideo(TTRewardVideoAd videoAd) {
        videoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.i(TAG, "onAdShow");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                Log.i(TAG, "onRewardVerify " + rewardVerify + " " + rewardAmount + " " + rewardName);
            }

            @Override
            public void onVideoComplete() {
                Log.i(TAG, "onVideoComplete");
            }

            @Override
            public void onAdClose() {
                Log.i(TAG, "onAdClose");
                // Sent on every close with "1", whatever onRewardVerify reported, so Unity gets
                // the same finish message for a verified or unverified reward.
                UnityPlayer.UnitySendMessage("SDKManager", "fPlayADFinished", "1");
            }
        });
        videoAd.showRewardVideoAd(MainActivity.activity);
    }

    /**
     * 预加载穿山甲自带布局 Banner
     */
    public static void loadCSJBannerAd(final String codeId) {
        // Banner requests use a 600x257 accepted image size and, unlike the video and template
        // requests, set no ad count.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .build();
        mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "穿山甲Banner加载失败 : " + code + ", " + message);
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ad) {
                Log.d(TAG, "穿山甲添加预加载Banner");
                csjBannerMap.put(codeId, ad);
            }
        });
    }

    /**
     * 显示缓存的 Banner，没有缓存时返回 null
     */
    public static View showCSJBannerAd(String codeId, int adType, int adIndex, float x, float y, float w, float h, boolean isTouch) {
        // 广告View只能有一个父布局，展示过的移出缓存
        TTBannerAd bannerAd = csjBannerMap.remove(codeId);
        Log.d(TAG, "穿山甲 缓存 Banner ID : " + codeId + (bannerAd != null ? " 命中" : " 未命中"));
        if (bannerAd == null) {
            return null;
        }
        // The banner view goes straight into a new container; a later show for the same id returns
        // null until loadCSJBannerAd fills the map again.
        return addAdView(bannerAd.getBannerView(), x, y, w, h, isTouch);
    }

    /**
     * 预加载模板广告，渲染成功后缓存
     */
    public static void loadCSJNativeAndBannerExpressAd(int adType, float w, float h, final String codeId) {
        // Only a rendered ad is cached; a load or render failure leaves the id empty, so
        // showCSJNativeExpressAd returns null for it.
        loadExpressAd(adType, codeId, w, h, new OnExpressAdRendered() {
            @Override
            public void onRendered(TTNativeExpressAd ad, View view) {
                Log.d(TAG, "穿山甲添加预加载模板广告");
                csjExpressMap.put(codeId, ad);
            }
        });
    }

    /**
     * 显示缓存的模板广告，没有缓存时返回 null
     */
    public static View showCSJNativeExpressAd(String codeId, float x, float y, float w, float h, boolean isTouch) {
        TTNativeExpressAd ad = csjExpressMap.remove(codeId);
        Log.d(TAG, "穿山甲 缓存 模板广告 ID : " + codeId + (ad != null ? " 命中" : " 未命中"));
        if (ad == null) {
            return null;
        }
        // Recorded before placing, so onDestroy destroys this ad; ads still waiting in
        // csjExpressMap are not in this list.
        shownExpressAds.add(ad);
        return addAdView(ad.getExpressAdView(), x, y, w, h, isTouch);
    }

    /**
     * 先放置空容器，加载渲染成功后把模板广告放进去
     */
    public static View loadShowCSJNativeBanner(int adType, String codeId, float x, float y, float w, float h, boolean isTouch) {
        // The empty container goes on screen at once so the caller gets a View right away; if
        // loading or rendering fails it stays empty.
        final FrameLayout frameLayout = addAdView(null, x, y, w, h, isTouch);
        loadExpressAd(adType, codeId, w, h, new OnExpressAdRendered() {
            @Override
            public void onRendered(TTNativeExpressAd ad, View view) {
                shownExpressAds.add(ad);
                // Clears the container before adding, so it holds only the rendered view.
                frameLayout.removeAllViews();
                frameLayout.addView(view);
                Log.d("qire", "渲染成功");
            }
        });
        return frameLayout;
    }

    /**
     * Called from onRenderSuccess with the ad and its rendered view, letting the cache path and
     * the show-now path share loadExpressAd.
     */
    private interface OnExpressAdRendered {
        void onRendered(TTNativeExpressAd ad, View view);
    }

    /**
     * 加载并渲染模板广告，adType 1 为 Banner 模板，其余为原生模板
     */
    private static void loadExpressAd(int adType, String codeId, float w, float h, final OnExpressAdRendered rendered) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(w, h)
                .build();
        TTAdNative.NativeExpressAdListener listener = new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "穿山甲模板广告加载失败 : " + code + ", " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list ends the load quietly: no render and no callback.
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                final TTNativeExpressAd ad = ads.get(0);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.e(TAG, "onRenderFail : " + code + ", " + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        rendered.onRendered(ad, view);
                    }
                });
                // render() leads to onRenderSuccess or onRenderFail; only success reaches the
                // callback.
                ad.render();
            }
        };
        if (adType == 1) {
            mTTAdNative.loadBannerExpressAd(adSlot, listener);
        } else {
            mTTAdNative.loadNativeExpressAd(adSlot, listener);
        }
    }

    /**
     * 按位置宽高放入容器（isTouch 时拦截触摸），添加到 unity 渲染好的 View 上面
     */
    private static FrameLayout addAdView(View adView, float x, float y, float width, float height, boolean isTouch) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins and size are rounded to whole pixels, e.g. x 10.4 gives 10 and y 10.5 gives 11;
        // width and height replace the WRAP_CONTENT values given above.
        params.leftMargin = Math.round(x);
        params.topMargin = Math.round(y);
        params.width = Math.round(width);
        params.height = Math.round(height);
        FrameLayout frameLayout;
        // TouchFrameLayout consumes touches that reach it, so they don't pass to the game below; a
        // plain FrameLayout lets them through.
        if (isTouch) {
            frameLayout = new TouchFrameLayout(MainActivity.activity);
        } else {
            frameLayout = new FrameLayout(MainActivity.activity);
        }
        // loadShowCSJNativeBanner passes null to get an empty container that it fills later.
        if (adView != null) {
            frameLayout.addView(adView);
        }
        MainActivity.activity.addAd(frameLayout, params);
        return frameLayout;
    }

    public static void onDestroy() {
        // Destroys only ads that were shown; cached express ads, banners and videos in the maps
        // are left as they are.
        for (TTNativeExpressAd ad : shownExpressAds) {
            ad.destroy();
        }
        // Cleared so a later onDestroy does not destroy the same ads twice.
        shownExpressAds.clear();
    }
}
