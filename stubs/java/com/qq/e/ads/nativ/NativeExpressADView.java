// Stand-in for the GDT ad SDK (not rebuilt here): one native express ad, a view whose title
// names the pos id.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class NativeExpressADView extends FrameLayout {
    public Map<String, Object> ext = new HashMap<>();
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize adSize, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        ext.put("clickUrl", "https://ad.example/click?posId=" + posId);
        setLayoutParams(new LayoutParams(adSize.width, adSize.height));
        TextView title = new TextView(context);
        title.setText("GDT 原生广告 " + posId);
        title.setBackgroundColor(0xFFE0E0E0);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * This always reports success, while the GDT view can also end in onRenderFail.
     */
    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onRenderSuccess(this));
    }

    public void destroy() {
        removeAllViews();
    }
}
