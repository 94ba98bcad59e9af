/*
 * Hosts the Unity player and connects its side to ad, login, permission and device-info services,
 * sending results back through UnityPlayer.UnitySendMessage to the "SDKManager" object. The public
 * ad methods only post a message code to a main-thread Handler, which then creates or destroys the
 * banner view and loads or shows the reward video. onCreate builds that handler and a full-screen
 * overlay container that holds every ad view, then registers the WX API. If "KeyNeedShowAgree" is
 * true, it only requests permissions; otherwise it also fetches a remote setting that may open one
 * of two splash screens in turn, and forwards a clipboard invite code. Permission handling ends in
 * getPhoneIMEI, which reports a device identifier, and then clears the overlay container.
 */
package com.qq.e.union.demo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bytedance.android.TTAdManagerHolder;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.cyvora.burnfight.ADManager;
import com.cyvora.burnfight.R;
import com.cyvora.burnfight.RxNoHttpManager;
import com.cyvora.burnfight.bean.AdBean;
import com.cyvora.burnfight.callback.CallBackListener;
import com.cyvora.burnfight.content.PermissionApply;
import com.cyvora.burnfight.shareinstall.util.LogUtil;
import com.cyvora.burnfight.shareinstall.util.ReadUtil;
import com.cyvora.burnfight.util.CommonUtil;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
  String bannerPosId;
  // ----------广点通api
  private static final String TAG = "Unity";
  /**
   * Message codes switched on in the handler; each public ad entry point posts exactly one of
   * them.
   */
  private static final int SHOW_BANNER_AD = 101;
  private static final int HIDE_BANNER_AD = 102;
  private static final int SHOW_REWARD_VIDEO_AD = 103;//显示
  private static final int LOAD_REWARD_VIDEO_AD = 104;//加载
  private static final int LOAD_VIEW = 105;//请求feeds数据
  /**
   * The single live banner, replaced by getBanner and cleared by internalHideBannerAd;
   * onConfigurationChanged resizes it only when it is non-null.
   */
  UnifiedBannerView bv;// 实例
  // ------------------------
  private static Handler sHandler;
  private RewardVideoAD rewardVideoAD;

  private ViewGroup bannerContainer;
  /**
   * Set true by onADLoad and reset by loadVideoAd; showVideoAd refuses to show while it is false.
   */
  private boolean adLoaded; // 广告是否加载完毕
  private boolean videoCached; // 视频素材是否加载完毕
  /**
   * Overwritten by every onCreate, so it refers to the most recently created instance.
   */
  public static MainActivity activity;
  /**
   * Read in onVideoCached to decide whether a finished load shows the ad at once.
   */
  private boolean isLoadAndShow = false;
  /**
   * Keeps onRequestPermissionsResult from fetching the device id more than once per instance.
   */
  private boolean isDeviceIdAsked = false;
  private float startY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Must run before any public ad method, because sendMsgToHandler dereferences sHandler,
        // which is assigned only here.
        initHandler(); // 必须使用handler来处理多线程调用
        // The inflated container fills the whole window above the Unity view; banner and addAd
        // views are placed inside it.
        bannerContainer = (ViewGroup) this.getLayoutInflater().inflate(R.layout.view_banner, null);
        this.addContentView(bannerContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

      mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
      registerWxApp();
        ADManager.init();
        // The default is true, so when no value is stored this first branch runs and only
        // permissions are requested.
        if (CommonUtil.getSysBoolMap("KeyNeedShowAgree",true)) {
            requestPermission(PermissionApply.ANDROID_PERMISSION_GROUP_SDK, 1008);

        }else {
            ADManager.requestCSJPermission();  //不需提示同意每次进入重新注册一下各个SDK
            requestPermission(PermissionApply.ANDROID_PERMISSION_GROUP_SDK, 1008);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("platform","android");
            // The response is cast to AdBean; only a control value of exactly "1" for the splash
            // opens a splash screen, and a failure does nothing.
            RxNoHttpManager.rxNoHttpUtilsPost(System.getProperty("setting.url", "https://api.example/index/setting"), params, new CallBackListener() {
                @Override
                public void onSuccess(Object msg) {
                    AdBean adBean=(AdBean)msg;
                    if(adBean.getData().getControl().getSplashAD().equals("1")){
                        //显示开屏广告
                        showSplashAd();
                    }
                }

                @Override
                public void onFailed(String errMsg) {
                }
            });
            //查询邀请码
            String inviteCode=getInviteCode();
            // The clipboard lookup returns an empty string when nothing usable is found, so Unity
            // always receives a string here.
            UnityPlayer.UnitySendMessage("SDKManager", "inviteCodeBack",inviteCode);

        }
        //-----获取Notch屏信息
        SetNotch(this);

    }
    //-----检测notch屏幕------------------------
    public void SetNotch(Activity activity) {
        // Reports the notch result to Unity as "1" when present and "0" otherwise.
        NotchScreenManager.getInstance().getNotchInfo(activity, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                Log.i("notch", "Is this screen notch? " + notchScreenInfo.hasNotch);
                if(notchScreenInfo.hasNotch){
                    UnityPlayer.UnitySendMessage("SDKManager", "SetNotch","1");
                }else {
                    UnityPlayer.UnitySendMessage("SDKManager", "SetNotch","0");
                }
            }
        });
    }

    private void showSplashAd() {
        // 两个开屏页交替显示
        SharedPreferences sp = getSharedPreferences("my_sp", MODE_PRIVATE);
        // The stored key flips between 0 and 1 on each call. With no value yet it reads 0, writes
        // 1 and opens SplashActivity1; the next call reads 1, writes 0 and opens SplashActivity.
        int now = sp.getInt("SplashKey", 0);
        SharedPreferences.Editor editor = sp.edit();
        if (now == 0){
            editor.putInt("SplashKey", 1);
            startActivity(new Intent(this, SplashActivity1.class));
        }else {
            editor.putInt("SplashKey", 0);
            startActivity(new Intent(this, SplashActivity.class));
        }
        editor.commit();
    }

    //------------微信登录------------------------
    private IWXAPI api;
    private BroadcastReceiver broadcastReceiver;
    //注册app
    private void registerWxApp() {
        // api is kept in a field so that loginWX and the refresh receiver below reuse the same
        // instance.
        api = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID" , true);
        //把app注册到微信
        api.registerApp("YOUR_WX_APP_ID");
        //收到微信刷新广播时重新注册
        broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //将该app注册到微信
                api.registerApp("YOUR_WX_APP_ID");
            }
        };
        // Each refresh broadcast registers the app again with the same id.
        registerReceiver(broadcastReceiver,new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
    /**
     * 微信登录
     */
    public void loginWX(){
        Log.d(TAG, "loginWX: 微信登录");
        // A null api or a missing client app ends in a toast; otherwise an auth request with the
        // userinfo scope and a fixed state string is sent.
        if(api==null||!api.isWXAppInstalled()){
            Toast.makeText(this,"用户未安装微信",Toast.LENGTH_SHORT).show();
        }else {
            //微信登录
            SendAuth.Req req = new SendAuth.Req();
            req.scope ="snsapi_userinfo";
            req.state = "We_did_it";
            api.sendReq(req);

        }
    }

    /**
     * 获取粘贴板的邀请码
     */
    private String getInviteCode(){
        // The clipboard text is expected to be JSON carrying a "ggicode" field.
        ClipboardManager clipboardManager = (ClipboardManager)getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String clipboardText =ReadUtil.readClipboard(clipboardManager);
        LogUtil.d("getInviteCode clipboardText ="+clipboardText);
        try {
            if (!(TextUtils.isEmpty(clipboardText))) {
                // Text that is not JSON, or that lacks the key, throws JSONException and falls
                // through to the empty string.
                JSONObject jsonObject = new JSONObject(clipboardText);
                return jsonObject.getString("ggicode");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }






//-----------------以下为广点通方法-----------------------------------------------------------------
  // ----------------------------对外SDK调用接口---------------------------_
  /**
   * 外部调用的隐藏广告接口
   */
  public void hideBannerAd(){
    sendMsgToHandler(HIDE_BANNER_AD);
  }
  /**
   * 外部调用的显示广告接口
   */
  public void showBannerAd(){
    sendMsgToHandler(SHOW_BANNER_AD);
  }

  public void showFeedAd(){
    sendMsgToHandler(LOAD_VIEW);
  }

  /**
   * 加载激励视频广告
   */
  public void loadRewardVideoAd(){
    // Clearing the flag means the load only caches the video; showRewardVideoAd must be called
    // afterwards to show it.
    isLoadAndShow = false;
    sendMsgToHandler(LOAD_REWARD_VIDEO_AD);
  }
  /**
   * 激励广告显示接口
   */
  public void showRewardVideoAd(){
    sendMsgToHandler(SHOW_REWARD_VIDEO_AD);
  }
  /**
   * 加载激励视频广告，素材缓存后直接显示
   */
  public void loadAndShowRewardAd(){
    // With the flag set, onVideoCached calls showAD itself once the material is ready.
    isLoadAndShow = true;
    sendMsgToHandler(LOAD_REWARD_VIDEO_AD);
  }

  // ---------------------------内部调用---------------------------------_

  /**
   * handler初始化，通过消息模式处理其他方式调用的UI操作
   */
  private void initHandler() {
    // A Handler built without a Looper binds to the creating thread, here the main thread from
    // onCreate, so every view operation below runs on the UI thread whichever thread posted it.
    sHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
          case SHOW_BANNER_AD:
            internalShowBannerAd();//显示广告
            break;

          case HIDE_BANNER_AD:
            internalHideBannerAd();
            break;

          case LOAD_REWARD_VIDEO_AD:
            loadVideoAd();
            break;
          case SHOW_REWARD_VIDEO_AD:
            showVideoAd();
            break;

          // This code is only logged; no view or request is made for it.
          case LOAD_VIEW:
            Log.d(TAG, "handleMessage: 请求FeedView数据");
            break;
        }
      }
    };
  }


  /** 内部调用显示banner广告 */
  private void internalShowBannerAd() {
    // 创建广告控件
    UnifiedBannerView banner = getBanner();
    // getBanner destroys any previous banner first, so each show request starts a fresh load.
    banner.loadAD();
  }

  /** 内部调用隐藏banner广告 */
  private void internalHideBannerAd() {
    // Removes every child of the container, including views added through addAd, not only the
    // banner.
    bannerContainer.removeAllViews();
    if (bv != null) {
      bv.destroy();
      bv = null;
    }
  }

  /** 向handler发送广告消息 */
  private synchronized void sendMsgToHandler(int typeMsg) {
    // obtainMessage takes a pooled Message already targeted at sHandler, so sendToTarget queues it
    // on the main thread.
    Message msg = sHandler.obtainMessage();
    msg.what = typeMsg;
    msg.sendToTarget();
  }

  /**
   * 监听横竖屏切换
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The banner size is derived from the current display width, so it is recomputed after
    // rotation.
    if (bv != null) {
      bv.setLayoutParams(getUnifiedBannerLayoutParams());
    }
  }

  private UnifiedBannerView getBanner() {
    // The old banner is detached and destroyed before the field is reassigned, so the container
    // never holds two of them.
    if (bv != null) {
      bannerContainer.removeView(bv);
      bv.destroy();
    }
      bannerPosId ="YOUR_BANNER_POS_ID";
    bv = new UnifiedBannerView(this, "YOUR_GDT_APP_ID", bannerPosId, new UnifiedBannerADListener() {
      @Override
      public void onNoAD(AdError adError) {
      }

      @Override
      public void onADReceive() {
      }

      @Override
      public void onADExposure() {
      }

      @Override
      public void onADClosed() {
      }

      @Override
      public void onADClicked() {
      }

      @Override
      public void onADLeftApplication() {
      }

      @Override
      public void onADOpenOverlay() {
      }

      @Override
      public void onADCloseOverlay() {
      }
    });
    bv.setRefresh(0);
    bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
    return bv;
  }

  private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
    Point screenSize = new Point();
    getWindowManager().getDefaultDisplay().getSize(screenSize);
    // Full display width with a 6.4:1 ratio, for example 1080 px wide gives 1080 / 6.4 = 168.75,
    // rounded to 169 px high.
    return new FrameLayout.LayoutParams(screenSize.x,
        Math.round(screenSize.x / 6.4f));
  }

  /**
   * 加载激励视频广告
   */
  private void loadVideoAd() {
    Log.i(TAG, "loadVideoAd");
    // Every load builds a new RewardVideoAD and drops the previous one; its listener updates the
    // flags and reports playback to Unity.
    rewardVideoAD = new RewardVideoAD(this, "YOUR_GDT_APP_ID",
        "YOUR_REWARD_POS_ID", new RewardVideoADListener() {
      @Override
      public void onADLoad() {
        adLoaded = true;
      }

      @Override
      public void onVideoCached() {
        // 视频素材加载完成
        videoCached = true;
        // In load-and-show mode this shows directly, skipping the hasShown and expiry checks in
        // showVideoAd.
        if (isLoadAndShow) {
          rewardVideoAD.showAD();//加载完并且显示
        }

      }

      @Override
      public void onADShow() {
        Log.i(TAG, "onADShow");
      }

      @Override
      public void onADExpose() {
      }

      @Override
      public void onReward() {
        Log.i(TAG, "onReward");
      }

      @Override
      public void onADClick() {
        Log.i(TAG, "onADClick");
      }

      @Override
      public void onVideoComplete() {
        // Completion and close are each reported to Unity with the value "1".
        UnityPlayer.UnitySendMessage("SDKManager", "OnAdGDTCompleteCallback","1");
      }

      @Override
      public void onADClose() {
        UnityPlayer.UnitySendMessage("SDKManager", "OnAdGDTCloseCallback","1");
      }

      @Override
      public void onError(AdError adError) {
        String msg = String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg());
        Log.i(TAG, msg);
      }
    });
    // Both flags are reset before loadAD, so a show request made while loading is refused until
    // onADLoad fires.
    adLoaded = false;
    videoCached = false;
    rewardVideoAD.loadAD();
  }

  /**
   * 激励视频广告展示方法
   */
  private void showVideoAd() {
    Log.i(TAG, "showVideoAd");
    // Only adLoaded is checked; the video may still be uncached when the ad is shown.
    if (!adLoaded || rewardVideoAD == null) {
      Log.i(TAG, "成功加载广告后再进行广告展示！");
      return;
    }
    // An ad instance can be shown once; after that, a new load is needed.
    if (rewardVideoAD.hasShown()) {
      Log.i(TAG, "此条广告已经展示过，请再次请求广告后进行广告展示！");
      return;
    }
    long delta = 1000; //过期前预留1秒
    // The expiry is compared on the elapsedRealtime clock with a 1000 ms margin; for example, an
    // expire timestamp of 500000 allows showing only while the clock is below 499000.
    if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
      rewardVideoAD.showAD();
    } else {
      Log.i(TAG, "激励视频广告已过期，请再次请求广告后进行广告展示！");
    }
  }

  /**
   * 在Activity上增加view
   * @param view 待增加的view
   * @param layoutParams 对view设置的layout参数
   */
  public void addAd(View view, FrameLayout.LayoutParams layoutParams) {
    // A null layoutParams adds the view with the container's default parameters.
    if (null != layoutParams) {
      bannerContainer.addView(view, layoutParams);
    }else {
      bannerContainer.addView(view);
    }
  }

  /**
   * 删除广告的所有显示view
   */
  public void removeAllAdView(){
    // The count check only skips removeAllViews when the container is already empty.
    int nCount = bannerContainer.getChildCount();
    if (nCount > 0) {
      bannerContainer.removeAllViews();
    }
  }

  /**
   * 显示简单toast
   * @param str toast要显示的字符串内容
   */
  public void showToast(String str) {
    Toast.makeText(MainActivity.this, str, Toast.LENGTH_SHORT).show();
  }
  //权限
  public void requestPermission(String[] permissions, int requestCode) {
    // When everything is granted, the device id is reported and the overlay container is cleared
    // right away.
    if (checkPermissions(permissions)) {
      getPhoneIMEI(MainActivity.this);
      removeAllAdView();
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      requestPermissions(permissions, requestCode);
    } else {
      getPhoneIMEI(MainActivity.this);
      removeAllAdView();
    }
  }

  public boolean checkPermissions(String[] permissions){
    // Below API level M, permissions are granted at install, so no runtime check is made.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
    for (String permission :permissions ) {
      if (ContextCompat.checkSelfPermission(this,
              permission ) !=  PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    // Reached only when every permission is granted, so the device id is reported as a side effect
    // of the check.
    getPhoneIMEI(MainActivity.this);
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode){
      case 1008:
        for (int i = 0 ; i < permissions.length ; i++) {
          // Triggers on the presence of READ_PHONE_STATE in the request, whether or not it was
          // granted; getPhoneIMEI checks the grant itself.
          if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && !isDeviceIdAsked){
            isDeviceIdAsked = true;
            getPhoneIMEI(MainActivity.this);

          }
        }
        // The container is cleared after every result for code 1008, whatever was granted.
        removeAllAdView();
      default:
        break;
    }
  }

  @SuppressLint({"MissingPermission"})
  public void getPhoneIMEI(Context context) {
    String uniqueId = "";
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // From API level Q, ANDROID_ID is used; below it, the telephony device id is used, and that
      // needs READ_PHONE_STATE.
      if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
      {
        uniqueId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      }
      else
      {
        int per = ActivityCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE);
        if(per != PackageManager.PERMISSION_GRANTED)
        {
          // Without the permission, nothing is sent to Unity.
          return;
        }
        uniqueId = tm.getDeviceId();
      }

      // Empty or missing ids are not forwarded, so Unity receives SendDeviceId only when a value
      // was obtained.
      if (!TextUtils.isEmpty(uniqueId)) {
        UnityPlayer.UnitySendMessage("SDKManager", "SendDeviceId", uniqueId);
      }
    } catch (Exception e) {
      e.printStackTrace();
      if (!TextUtils.isEmpty(uniqueId)) {
        UnityPlayer.UnitySendMessage("SDKManager", "SendDeviceId", uniqueId);
      }
    }
  }

//------------穿山甲---------------------

  private TTAdNative mTTAdNative;



}
