// Stand-in for the CSJ (Pangle) ad SDK (not rebuilt here): a native or banner express ad whose
// view names the code id; render answers onRenderSuccess on the main thread with the requested
// express size, and destroy empties the view.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTNativeExpressAd {
    private final FrameLayout expressView;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;

    public interface ExpressAdInteractionListener {
        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, String codeId, float width, float height, boolean banner) {
        this.width = width;
        this.height = height;
        expressView = new FrameLayout(context);
        TextView title = new TextView(context);
        title.setText((banner ? "穿山甲 Banner 模板广告 " : "穿山甲原生模板广告 ") + codeId);
        title.setGravity(Gravity.CENTER);
        title.setBackgroundColor(0xFFFFF3E0);
        expressView.addView(title);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onRenderSuccess(expressView, width, height));
    }

    public View getExpressAdView() {
        return expressView;
    }

    public void destroy() {
        expressView.removeAllViews();
    }
}
