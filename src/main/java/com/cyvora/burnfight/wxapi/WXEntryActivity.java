/*
 * Activity that receives WeChat OpenSDK results. Each intent, whether it starts the activity or
 * arrives later, goes to api.handleIntent, which calls onReq or onResp on this object. onResp
 * sends a login auth code to Unity, or shows a toast through MainActivity.activity for a cancelled
 * or failed login or payment. It then always closes the activity. api is static, so the last
 * created instance is visible to other classes.
 */
package com.cyvora.burnfight.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qq.e.union.demo.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String AppId = "YOUR_WX_APP_ID";
    public static final String AppSecret = "";
    public static IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the API object with signature checking on and registers AppId again each time
        // the activity is created.
        api = WXAPIFactory.createWXAPI(this, AppId, true);
        api.registerApp(AppId);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this latest intent rather than the one that started the
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        System.out.println("微信响应" + resp.errCode);
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH: //登录
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        // If ERR_OK arrives with a null code, nothing is sent to Unity, but the
                        // activity still finishes.
                        if (((SendAuth.Resp) resp).code != null) {
                            System.out.println("用户同意");
                            SendAuth.Resp response = (SendAuth.Resp) resp;
                            String code = response.code;
                            Log.d("Unity", "onResp: code:" + code);
                            // Calls method OnLoginBack on the Unity GameObject SDKManager, with
                            // the auth code as its string argument.
                            UnityPlayer.UnitySendMessage("SDKManager", "OnLoginBack", code);
                        }
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        // MainActivity.activity must be set before any response arrives, or these
                        // toast calls throw.
                        MainActivity.activity.showToast("登录取消");
                        break;

                    default:
                        MainActivity.activity.showToast("登录失败");
                        break;
                }
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX://支付
                // A successful payment, ERR_OK, shows nothing here.
                if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                    if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        MainActivity.activity.showToast("支付取消");
                    } else {
                        MainActivity.activity.showToast("支付失败");
                    }
                }
                break;

        }
        // Finishes for every response type, including types no case handles.
        finish();

    }
}
