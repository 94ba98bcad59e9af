// Stand-in for the CSJ (Pangle) ad SDK (not rebuilt here): a banner in the SDK's own layout, a
// visible view naming the code id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTBannerAd {
    private final TextView bannerView;

    TTBannerAd(Context context, String codeId) {
        bannerView = new TextView(context);
        bannerView.setText("穿山甲 Banner " + codeId);
        bannerView.setGravity(Gravity.CENTER);
        bannerView.setBackgroundColor(0xFFE3F2FD);
    }

    public View getBannerView() {
        return bannerView;
    }
}
