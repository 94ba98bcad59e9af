/*
 * Shares a picture to WeChat as an image message with a small thumbnail, to the chat (scene 0) or
 * the timeline (scene 1).
 */
package com.cyvora.burnfight.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeChatShareUtil {
    private static final int THUMB_SIZE = 120;
    /**
     * Made once by getInstance with the first caller's context; later calls get the same object
     * whatever context they pass.
     */
    private static WeChatShareUtil instance;
    private final IWXAPI api;

    private WeChatShareUtil(Context context) {
        // The application context keeps the singleton from holding on to an Activity; registerApp
        // ties the API object to the app id.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), WXEntryActivity.AppId, true);
        api.registerApp(WXEntryActivity.AppId);
    }

    public static synchronized WeChatShareUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShareUtil(context);
        }
        return instance;
    }

    public boolean sharePic(String filePath, int scene) {
        // decodeFile gives null for a missing or unreadable file; the message is then sent without
        // a thumbnail.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = filePath;
        WXMediaMessage msg = new WXMediaMessage(imageObject);
        if (bitmap != null) {
            // The thumbnail is 120 px wide with the aspect kept, e.g. 1080x1920 gives 120x213 by
            // integer division; Math.max keeps a very wide image at least 1 px tall.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE,
                    Math.max(1, THUMB_SIZE * bitmap.getHeight() / bitmap.getWidth()), true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
            msg.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        // Any scene other than 1 goes to the chat; sendReq returns whether the request was handed
        // to WeChat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }
}
