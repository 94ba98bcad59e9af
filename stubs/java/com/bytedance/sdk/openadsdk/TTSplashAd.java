// Stand-in for the CSJ (Pangle) ad SDK (not rebuilt here): a splash whose view names the code id
// and has a skip button. Once the view is first attached to a window it answers onAdShow, then
// onAdTimeOver 3 s later; the skip button answers onAdSkip instead. All on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTSplashAd {
    private static final long SHOW_MS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FrameLayout splashView;
    private AdInteractionListener listener;
    private final Runnable timeOver = () -> listener.onAdTimeOver();
    private boolean shown;

    public interface AdInteractionListener {
        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context, String codeId) {
        splashView = new FrameLayout(context);
        TextView title = new TextView(context);
        title.setText("穿山甲开屏 " + codeId);
        title.setGravity(Gravity.CENTER);
        title.setBackgroundColor(0xFF3A7BF7);
        splashView.addView(title);
        TextView skip = new TextView(context);
        skip.setText("跳过");
        skip.setOnClickListener(v -> {
            handler.removeCallbacks(timeOver);
            listener.onAdSkip();
        });
        splashView.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        int type = TTNativeAd.interactionTypeOf(codeId);
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (shown) {
                    return;
                }
                shown = true;
                handler.post(() -> listener.onAdShow(splashView, type));
                handler.postDelayed(timeOver, SHOW_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        return splashView;
    }
}
