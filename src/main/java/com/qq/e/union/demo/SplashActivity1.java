/*
 * Loads a splash ad through the ad SDK set up by TTAdManagerHolder and shows its view in
 * fl_container, closing the page on a load error, on a load timeout, when the user skips or when
 * the ad's time runs out.
 */
package com.qq.e.union.demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.android.TTAdManagerHolder;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.cyvora.burnfight.R;

/**
 * 穿山甲开屏页：在 fl_container 中展示开屏广告，跳过、倒计时结束、加载失败或超时时结束。
 */
public class SplashActivity1 extends Activity {
    private static final String TAG = SplashActivity1.class.getSimpleName();
    private static final String CSJ_SPLASH_CODE_ID = "YOUR_CSJ_SPLASH_CODE_ID";
    /**
     * Load timeout in milliseconds, passed to loadSplashAd; when it passes, onTimeout closes the
     * page.
     */
    private static final int AD_TIME_OUT = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);
        final FrameLayout flContainer = findViewById(R.id.fl_container);
        // A TTAdNative of its own, built from this activity rather than the one CSJADManager
        // shares.
        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(CSJ_SPLASH_CODE_ID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "LoadSplashADFail, code=" + code + ", message=" + message);
                finish();
            }

            @Override
            public void onTimeout() {
                Log.e(TAG, "LoadSplashADTimeout");
                finish();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // Set before the view is added, so skip and time-over already reach this page when
                // the ad appears.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdShow(View view, int type) {
                        Log.i(TAG, "AD_DEMO SplashADShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.i(TAG, "AD_DEMO SplashADSkip");
                        finish();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.i(TAG, "AD_DEMO SplashADTimeOver");
                        finish();
                    }
                });
                // Clears whatever the layout put in the container, leaving the splash view as its
                // only child.
                flContainer.removeAllViews();
                flContainer.addView(ad.getSplashView());
            }
        }, AD_TIME_OUT);
    }
}
