/*
 * Static helpers: loadUpgrade passes a URL to RxNoHttpManager.downloadApk, shareImage passes an
 * existing image path and a scene value to WeChatShareUtil, and compressImage re-encodes a Bitmap
 * as JPEG at falling quality until it fits a byte limit.
 */
package com.cyvora.burnfight;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cyvora.burnfight.wxapi.WeChatShareUtil;
import com.qq.e.union.demo.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class SDKHelper {

    public static void loadUpgrade(String url) {
        RxNoHttpManager.downloadApk(url);
    }

    public static void shareImage(String filePath, int scene) {
        File img = new File(filePath);
        // A path that does not exist is skipped silently, with nothing shared and no error
        // reported.
        if (img.exists()) {
            WeChatShareUtil instance = WeChatShareUtil.getInstance(MainActivity.activity);
            instance.sharePic(filePath, scene);
        }

    }

    /**
     * Quality drops by 5 per pass while the JPEG is larger than maxSize. With 300000 bytes at
     * quality 100 and a maxSize of 200000, it retries at 95, 90 and so on. Past quality 0 the loop
     * breaks and keeps the quality-0 bytes, so the result can still exceed maxSize.
     */
    private static Bitmap compressImage(Bitmap image, long maxSize) {

        int options = 100;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        image.compress(Bitmap.CompressFormat.JPEG, options, outputStream);
        Log.d("qire", "压缩+:" + outputStream.toByteArray().length);
        while (outputStream.toByteArray().length > maxSize) {

            options -= 5;// 每次都减少5

            // 如果options的值小于0 直接跳出

            if (options < 0) {

                break;

            }

            outputStream.reset();// 重置outputStream即清空outputStream

            image.compress(Bitmap.CompressFormat.JPEG, options, outputStream);// 这里压缩options%，把压缩后的数据存放到outputStream中
            Log.d("qire", "压缩-:" + outputStream.toByteArray().length);
        }

        return BitmapFactory.decodeStream(new ByteArrayInputStream(
                outputStream.toByteArray()), null, null);
    }
}
