/*
 * Fetches a splash ad from the GDT SDK into fl_container and closes the page once the ad is
 * dismissed or no ad can be fetched; the other callbacks only log.
 */
package com.qq.e.union.demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.cyvora.burnfight.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通开屏页：在 fl_container 中展示开屏广告，广告关闭或拉取失败时结束。
 */
public class SplashActivity extends Activity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    private static final String GDT_APP_ID = "YOUR_GDT_APP_ID";
    private static final String SPLASH_POS_ID = "YOUR_SPLASH_POS_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);
        FrameLayout flContainer = findViewById(R.id.fl_container);
        // Only onADDismissed and onNoAD call finish(), so the page stays open through the ad's
        // countdown and a click.
        SplashAD splashAD = new SplashAD(this, GDT_APP_ID, SPLASH_POS_ID, new SplashADListener() {
            @Override
            public void onADPresent() {
                Log.i(TAG, "AD_DEMO SplashADPresent");
            }

            @Override
            public void onADClicked() {
                Log.i(TAG, "AD_DEMO SplashADClicked");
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
                Log.i(TAG, "AD_DEMO SplashADDismissed");
                finish();
            }

            @Override
            public void onNoAD(AdError adError) {
                // The error code and message are logged before closing, so a page that closes at
                // once leaves its reason in the log.
                Log.e(TAG, String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
                finish();
            }
        });
        // One call both loads the ad and puts its view into flContainer.
        splashAD.fetchAndShowIn(flContainer);
    }
}
