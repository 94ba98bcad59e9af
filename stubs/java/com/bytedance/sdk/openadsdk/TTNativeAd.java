// Stand-in for the CSJ (Pangle) ad SDK (not rebuilt here): one native ad made from the code id.
// Title and description name it, image and icon point at the local placeholder picture, and the
// interaction type is the code id's last digit when that is 2-5, else 4 (download). Every answer
// is posted on the main thread.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class TTNativeAd {
    private static final String PICTURE_URL = "file://" + new File("stubs/ad.png").getAbsolutePath();
    private static final long APK_BYTES = 100 * 1024L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String codeId;
    private TTAppDownloadListener downloadListener;
    private int downloadState; // 0 idle, 1 active, 2 paused, 3 finished, 4 installed

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    TTNativeAd(String codeId) {
        this.codeId = codeId;
    }

    static int interactionTypeOf(String codeId) {
        char last = codeId.charAt(codeId.length() - 1);
        return last >= '2' && last <= '5' ? last - '0' : 4;
    }

    public String getTitle() {
        return "穿山甲广告 " + codeId;
    }

    public String getDescription() {
        return "代码位 " + codeId + " 的测试广告";
    }

    public TTImage getIcon() {
        return new TTImage(PICTURE_URL);
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(PICTURE_URL));
    }

    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
        logo.eraseColor(0xFF3A7BF7);
        return logo;
    }

    public int getInteractionType() {
        return interactionTypeOf(codeId);
    }

    public void setActivityForDownloadApp(Activity activity) {
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, AdInteractionListener listener) {
        registerViewForInteraction(container, clickViews, creativeViews, null, listener);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           View dislikeView, AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(v, this);
                }
            });
        }
        for (View view : creativeViews) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdCreativeClick(v, this);
                }
            });
        }
        if (listener != null) {
            handler.post(() -> listener.onAdShow(this));
        }
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike();
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
        downloadState = 0;
        handler.post(listener::onIdle);
    }

    public DownloadStatusController getDownloadStatusController() {
        return this::stepDownload;
    }

    /**
     * Unlike the real SDK, which pauses or resumes an actual download, this stub only advances a
     * counter capped at installed. It reports a fixed 100 KiB size, half done while active or
     * paused.
     */
    private void stepDownload() {
        TTAppDownloadListener listener = downloadListener;
        if (listener == null) {
            return;
        }
        downloadState = Math.min(downloadState + 1, 4);
        int state = downloadState;
        String fileName = codeId + ".apk";
        String appName = getTitle();
        handler.post(() -> {
            switch (state) {
                case 1:
                    listener.onDownloadActive(APK_BYTES, APK_BYTES / 2, fileName, appName);
                    break;
                case 2:
                    listener.onDownloadPaused(APK_BYTES, APK_BYTES / 2, fileName, appName);
                    break;
                case 3:
                    listener.onDownloadFinished(APK_BYTES, fileName, appName);
                    break;
                default:
                    listener.onInstalled(fileName, appName);
                    break;
            }
        });
    }
}
