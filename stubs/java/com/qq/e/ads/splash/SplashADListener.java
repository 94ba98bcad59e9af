// Stand-in for the GDT ad SDK (not rebuilt here): splash callbacks.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADPresent();
    void onADClicked();
    void onADTick(long millisUntilFinished);
    void onADExposure();
    void onADDismissed();
    void onNoAD(AdError adError);
}
