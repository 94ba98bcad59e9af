/*
 * Checks WeChat features on a device without WeChat: image sharing, login, and how the WeChat
 * entry activity handles login and payment responses. Results are read back through Robolectric
 * shadows: log entries for share requests, toasts for user messages, and messages the base class
 * records as sent to the game.
 */
package com.cyvora.burnfight;

import android.graphics.Bitmap;

import com.cyvora.burnfight.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.*;

public class WeChatTest extends AppRun {

    // Without WeChat installed the real SDK refuses the request; its log is what shows one was sent.
    @Test
    public void shareSendsExistingPictureOnly() throws Exception {
        startMain();
        File pic = new File(app.getFilesDir(), "shot.png");
        // The picture does not exist yet, so no request should be sent.
        SDKHelper.shareImage(pic.getPath(), 0);
        assertEquals(0, sendReqs());
        try (OutputStream out = new FileOutputStream(pic)) {
            // Writes a real 200x100 PNG, so the second share has an existing file and one request
            // is logged.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SDKHelper.shareImage(pic.getPath(), 1);
        assertEquals(1, sendReqs());
    }

    @Test
    public void loginWithoutWeChatToasts() {
        startMain().loginWX();
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void entryActivityAnswersGameOrToastsThenFinishes() {
        startMain();
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.code = "c0de";
        // A successful login shows no toast and forwards the code to the game.
        assertNull(respond(ok, BaseResp.ErrCode.ERR_OK));
        assertTrue(unity().contains("OnLoginBack(c0de)"));
        assertEquals("登录取消", respond(new SendAuth.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("登录失败", respond(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED));
        assertEquals("支付取消", respond(new PayResp(), BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("支付失败", respond(new PayResp(), BaseResp.ErrCode.ERR_COMM));
        assertNull(respond(new PayResp(), BaseResp.ErrCode.ERR_OK));
    }

    /**
     * Resets the toast record first, so a toast from an earlier call is not read. Each response
     * goes to a fresh, fully set-up activity, and the activity must finish whatever the result.
     * Returns the latest toast text, or null when none was shown.
     */
    private static String respond(BaseResp resp, int errCode) {
        ShadowToast.reset();
        resp.errCode = errCode;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        return ShadowToast.shownToastCount() == 0 ? null : ShadowToast.getTextOfLatestToast();
    }

    private static long sendReqs() {
        // Counts entries under the SDK's log tag whose message starts with sendReq, one per
        // request the SDK refused.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().filter(l -> l.msg.startsWith("sendReq")).count();
    }
}
