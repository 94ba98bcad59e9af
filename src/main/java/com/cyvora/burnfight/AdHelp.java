/*
 * Provides static entry points that log their arguments and forward ad requests to ADManager for
 * banner, video and text-image ads. Banner calls carry a platform, type, slot index, code id,
 * position, size and touch flag. fAdMove later passes that same index to ADManager.movePos to
 * reposition the banner.
 */
package com.cyvora.burnfight;

import android.util.Log;

public class AdHelp {

    private static final String TAG = AdHelp.class.getSimpleName();

    public static void loadExpressedAd() {

    }

    public static void fLoadAndCustomBannerView(int adPlatform, int adType, int adIndex, String codeId, float posX, float posY, float width, float height, boolean isTouch) {
        Log.d(TAG, "adPlatform: " + adPlatform + "\n" +
                "adType:" + adType + "\n" +
                "adIndex:" + adIndex + "\n" +
                "codeId:" + codeId + "\n" +
                "posX:" + posX + "\n" +
                "posY:" + posY + "\n" +
                "width:" + width + "\n" +
                "height:" + height + "\n" +
                "isTouch:" + isTouch
        );

        // Only platform 0 is acted on; any other value is logged and then ignored.
        if (adPlatform == 0) {
            ADManager.showCSJCustomBanner(adType, adIndex, codeId, posX, posY, width, height, isTouch);
        }
    }

    public static void fAdMove(int adIndex, float posX, float posY) {
        Log.d(TAG, "fAdMove ------\n" +
                "adIndex:" + adIndex + "\n" +
                "posX:" + posX + "\n" +
                "posY:" + posY
        );
        // Positions are rounded to whole numbers before the move: 10.4 becomes 10 and 10.5 becomes
        // 11.
        ADManager.movePos(adIndex, Math.round(posX), Math.round(posY));
    }

    public static void fRemoveAllExpressedAd() {
        ADManager.removeView();
    }

    public static void loadVideoAd(int adPlatform, String adId) {
        ADManager.loadVideoAd(adPlatform, adId);
    }

    public static void showVideoAd(int adPlatform, String adId) {
        ADManager.showVideoAd(adPlatform, adId);
    }

    public static void loadTextImgAd(int adPlatform, float width, float height, String adId) {
        ADManager.loadTextImgAd(adPlatform, width, height, adId);
    }

    public static void showTextImgAd(int adPlatform, int adType, int adIndex, String codeId, float posX, float posY, float width, float height, boolean isTouch) {
        ADManager.showTextImgAd(adPlatform, adType, adIndex, codeId, posX, posY, width, height, isTouch);
    }
}
