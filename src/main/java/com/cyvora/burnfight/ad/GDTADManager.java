/*
 * Drives splash, reward-video and native express ads from the ads SDK and reports back to Unity.
 * Splash ads are inflated into layout_splash and shown at once. Reward videos and native views are
 * loaded ahead of time and cached by placement ID in gdtVideoMap and gdtNativeMap, so
 * showGDTVideoAD and showGDTNativeAd find something only after onADLoad or onRenderSuccess has
 * run. Showing removes the entry, so each loaded ad is shown once and needs a fresh load.
 * loadShowGDTRewardVideo skips the cache and shows as soon as loading ends, and closing a reward
 * video sends fPlayADFinished with "1" to SDKManager.
 */
package com.cyvora.burnfight.ad;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvora.burnfight.R;
import com.cyvora.burnfight.widget.TouchFrameLayout;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.union.demo.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 廣點通广告控制
 */
public class GDTADManager {
    private static final String TAG = GDTADManager.class.getSimpleName();
    private static final String GDT_APP_ID = "YOUR_GDT_APP_ID";
    /**
     * Holds the native view most recently taken from gdtNativeMap by showGDTNativeAd; onDestroy
     * destroys only this view.
     */
    private static NativeExpressADView nativeExpressADView;
    /**
     * Reward videos whose load finished, keyed by placement ID; a second load for the same ID
     * overwrites the earlier entry.
     */
    private static Map<String, RewardVideoAD> gdtVideoMap = new HashMap<>();
    /**
     * Native views that rendered successfully, keyed by placement ID; only the latest render for
     * each ID is kept.
     */
    private static Map<String, NativeExpressADView> gdtNativeMap = new HashMap<>();

    /**
     * 显示开屏广告
     *
     * @param posID 开屏广告posID
     */
    public static void showGDTSplashAd(final String posID) {
        // Runs on the UI thread because it inflates views and attaches them to the activity. The
        // container is added before the SDK fills fl_container, and removeAllAdView takes it down
        // on dismissal.
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View container = LayoutInflater.from(MainActivity.activity).inflate(R.layout.layout_splash, null);
                FrameLayout flContainer = container.findViewById(R.id.fl_container);
                MainActivity.activity.addAd(container, null);
                SplashAD splashAD = new SplashAD(MainActivity.activity, GDT_APP_ID, posID, new SplashADListener() {
                    @Override
                    public void onADPresent() {
                        Log.i(TAG, "AD_DEMO SplashADPresent");
                    }

                    @Override
                    public void onADClicked() {
                        Log.i(TAG, "AD_DEMO SplashADClicked clickUrl: ");
                    }

                    @Override
                    public void onADTick(long millisUntilFinished) {
                        Log.i(TAG, "AD_DEMO " + millisUntilFinished + "ms");
                    }

                    @Override
                    public void onADExposure() {
                        Log.i(TAG, "AD_DEMO SplashADExposure");
                    }

                    @Override
                    public void onADDismissed() {
                        MainActivity.activity.removeAllAdView();
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        Log.e(TAG, String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
                        // 如果加载广告失败，则3秒之后移除广告视图
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.activity.removeAllAdView();
                            }
                        }, 3000);
                    }
                });
                splashAD.fetchAndShowIn(flContainer);
            }
        });

    }

    public static void loadGDTVideoAd(final String posId) {
        // 每次加载用自己的广告对象，先后发起的加载不会互相覆盖
        final RewardVideoAD[] videoAD = new RewardVideoAD[1];
        // The one-element array lets the listener, built in the same expression, reach the ad
        // object once it is assigned. onADLoad then caches it in gdtVideoMap under posId for
        // showGDTVideoAD.
        videoAD[0] = new RewardVideoAD(MainActivity.activity, GDT_APP_ID, posId, new RewardVideoADListener() {


            @Override
            public void onADLoad() {
                Log.d(TAG, "广点通添加预加载视频");
                gdtVideoMap.put(posId, videoAD[0]);
            }

            @Override
            public void onVideoCached() {
                Log.i(TAG, "onVideoCached");
            }

            @Override
            public void onADShow() {
                Log.i(TAG, "onADShow");
            }

            @Override
            public void onADExpose() {
                Log.i(TAG, "onADExpose");
            }

            @Override
            public void onReward() {
                Log.i(TAG, "onReward");
            }

            @Override
            public void onADClick() {

            }

            @Override
            public void onVideoComplete() {
                Log.i(TAG, "onVideoComplete");
            }

            @Override
            public void onADClose() {
                Log.i(TAG, "onADClose");
                // Unity hears "1" on every close, whether or not onReward fired; onReward itself
                // only logs.
                UnityPlayer.UnitySendMessage("SDKManager", "fPlayADFinished", "1");
            }

            @Override
            public void onError(AdError adError) {
                String error = String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg());
                // Load errors are only logged, so nothing is cached and a later showGDTVideoAD for
                // this ID returns false.
                Log.d(TAG, error);
            }
        });
        videoAD[0].loadAD();
    }

    /**
     * Returns true once a cached video for postID is removed and showAD is posted to the UI
     * thread. Returns false when no key matches, for example before onADLoad has run for that ID.
     */
    public static boolean showGDTVideoAD(String postID) {
        for (Map.Entry<String, RewardVideoAD> entry : gdtVideoMap.entrySet()) {
            String key = entry.getKey();
            Log.d(TAG, "广点通的 缓存 视频广告 ID : " + key);
            if (key.equals(postID)) {
                final RewardVideoAD videoAd = entry.getValue();
                if (videoAd != null) {
                    // 展示过的视频移出缓存
                    gdtVideoMap.remove(postID);
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoAd.showAD();

                        }
                    });
                    // Returning right after remove keeps the for-each loop from advancing over a
                    // changed map, which would throw ConcurrentModificationException.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 加载原生广告
     *
     * @param postId 广告位置
     */
    public static void loadGDTNativeAd(final float width, final float height, final String postId) {
        // Sizes are rounded, so 320.6 becomes 321. Only the width reaches the ad size, because
        // getMyADSize always asks for automatic height.
        int intWidth = Math.round(width);
        int intHeight = Math.round(height);
        NativeExpressAD nativeExpressAD = new NativeExpressAD(MainActivity.activity, getMyADSize(intWidth, intHeight), GDT_APP_ID, postId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Log.e(TAG, String.format("onNoAD, error code: %d, error msg: %s", adError.getErrorCode(),
                        adError.getErrorMsg()));
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                Log.i(TAG, "onADLoaded: " + adList.size());
                // With an empty list, a toast is shown and nothing is rendered or cached.
                if (adList == null || adList.isEmpty()) {
                    MainActivity.activity.showToast("广告为空");
                    return;
                }
                // Only the first view is used, matching loadAD(1). It enters gdtNativeMap only
                // when render() leads to onRenderSuccess.
                NativeExpressADView nativeExpressADView = adList.get(0);
                nativeExpressADView.render();
                Log.d(TAG, "广点通添加预加载图文");

            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "onRenderSuccess");
                gdtNativeMap.put(postId, nativeExpressADView);
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "onADExposure");
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "onADClicked" + nativeExpressADView.ext.get("clickUrl"));
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "onADClosed");
                MainActivity.activity.removeAllAdView();

            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                Log.i(TAG, "onADCloseOverlay");
            }
        });
        // Video creatives are capped at 60 seconds, and a single ad is requested.
        nativeExpressAD.setMaxVideoDuration(60);
        nativeExpressAD.loadAD(1);
    }

    // 宽度为0时铺满，高度始终自适应
    private static ADSize getMyADSize(int widthPx, int heightPx) {

        if (widthPx == 0) {
            widthPx = ADSize.FULL_WIDTH;
        }
        return new ADSize(widthPx, ADSize.AUTO_HEIGHT);
    }

    private static int convertPixelToDp(int pixel) {
        DisplayMetrics dm = MainActivity.activity.getApplicationContext().getResources().getDisplayMetrics();
        // Divides by screen density and truncates, so 300 px at density 2.75 gives 109 dp.
        return (int) (pixel / dm.density);
    }


    /**
     * Acts only on the view last taken by showGDTNativeAd; views still waiting in gdtNativeMap are
     * left untouched.
     */
    public static void onDestroy() {
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
    }

    /**
     * Wraps the cached view for postId in a new FrameLayout, or a TouchFrameLayout when isTouch is
     * true, adds it through addAd and returns the wrapper. Returns null when nothing is cached for
     * that ID.
     */
    public static View showGDTNativeAd(String postId, int adType, final int adIndex, float x, float y, float width, float height, boolean isTouch) {
        for (Map.Entry<String, NativeExpressADView> entry : gdtNativeMap.entrySet()) {
            String key = entry.getKey();
            Log.d(TAG, "广点通 的 缓存  图文广告 ID : " + key);
            if (key.equals(postId)) {
                // Storing the view in the shared field lets onDestroy reach it after it has been
                // shown.
                nativeExpressADView = entry.getValue();
                if (nativeExpressADView != null) {
                    // 广告View只能有一个父布局，展示过的移出缓存
                    gdtNativeMap.remove(postId);
                    int intX = Math.round(x);
                    int intY = Math.round(y);
                    int intWidth = Math.round(width);
                    int intHeight = Math.round(height);
                    // The WRAP_CONTENT values are replaced below by the rounded caller sizes, and
                    // x and y become margins. For example, x 10.5 and width 300.4 give leftMargin
                    // 11 and width 300.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = intX;
                    params.topMargin = intY;
                    params.width = intWidth;
                    params.height = intHeight;
                    FrameLayout frameLayout;
                    if (isTouch) {
                        frameLayout = new TouchFrameLayout(MainActivity.activity);
                    } else {
                        frameLayout = new FrameLayout(MainActivity.activity);
                    }
                    frameLayout.addView(nativeExpressADView);
                    MainActivity.activity.addAd(frameLayout, params);
                    Log.d("qire", "渲染成功");
                    return frameLayout;
                }
            }
        }
        return null;
    }

    /**
     * Loads and shows in one step on the UI thread: onADLoad calls showAD directly, nothing enters
     * gdtVideoMap, and a failed load is only logged.
     */
    public static void loadShowGDTRewardVideo(final String postId) {
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final RewardVideoAD[] videoAD = new RewardVideoAD[1];
                videoAD[0] = new RewardVideoAD(MainActivity.activity, GDT_APP_ID, postId, new RewardVideoADListener() {
                    @Override
                    public void onADLoad() {
                        videoAD[0].showAD();
                    }

                    @Override
                    public void onVideoCached() {
                        Log.i(TAG, "onVideoCached");
                    }

                    @Override
                    public void onADShow() {
                        Log.i(TAG, "onADShow");
                    }

                    @Override
                    public void onADExpose() {
                        Log.i(TAG, "onADExpose");
                    }

                    @Override
                    public void onReward() {
                        Log.i(TAG, "onReward");
                    }

                    @Override
                    public void onADClick() {
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG, "onVideoComplete");
                    }

                    @Override
                    public void onADClose() {
                        Log.i(TAG, "onADClose");
                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "onADClose");
                                UnityPlayer.UnitySendMessage("SDKManager", "fPlayADFinished", "1");
                            }
                        });

                    }

                    @Override
                    public void onError(AdError adError) {
                        String error = String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                                adError.getErrorCode(), adError.getErrorMsg());
                        Log.d(TAG, error);
                    }
                });
                videoAD[0].loadAD();
            }
        });

    }
}
