/*
 * Routes ad requests to two SDK wrappers, CSJADManager and GDTADManager, picked by an integer
 * platform code (0 for CSJ, 1 for GDT), and places the resulting views as overlays on
 * MainActivity.activity. Load methods prefetch ads. Show methods first try a view the wrapper
 * already holds; if there is none, they build a custom layout and fill it with a newly loaded
 * native ad. Up to two banner views are kept in the static slots pageAd0 and pageAd1, keyed by ad
 * index, so movePos can reposition them and removeView can drop them. The class also shows the
 * consent page, which posts an action log and records the user's agreement.
 */
package com.cyvora.burnfight;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.android.TTAdManagerHolder;
import com.bytedance.android.UnionApplication;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DownloadStatusController;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cyvora.burnfight.ad.CSJADManager;
import com.cyvora.burnfight.ad.GDTADManager;
import com.cyvora.burnfight.content.PermissionApply;
import com.cyvora.burnfight.util.CommonUtil;
import com.cyvora.burnfight.widget.TouchFrameLayout;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.qq.e.union.demo.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ADManager
{
    private static final String TAG = ADManager.class.getSimpleName();

    // 穿山甲广告加载对象
    private static TTAdNative mTTAdNative;
    /**
     * Set in showGDTNativeAd's onADLoaded to the first loaded ad, so it only refers to the most
     * recent GDT custom banner; removeView destroys it.
     */
    private static NativeExpressADView nativeExpressADView; // 广点通原生banner广告对象
    private static float yf;

    /**
     * Throttles the close-button toast on the consent page: set on the first click, cleared 2
     * seconds later, and reset each time showPermission runs.
     */
    private static boolean mCloseHintShown; // 多次点击提示

    /**
     * Must run after MainActivity.activity exists and before showCSJCustomBanner, which calls
     * loadNativeAd on mTTAdNative without a null check.
     */
    public static void init()
    {
        // 创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = TTAdManagerHolder.get().createAdNative(MainActivity.activity);
        // 穿山甲
        CSJADManager.init();
    }

    /**
     * The CSJ permission request is issued first, then the second init stage in CSJADManager.init2
     * runs on the same call.
     */
    public static void requestCSJPermission()
    {
        // 请求穿山甲所需权限，然后继续初始化
        TTAdManagerHolder.get().requestPermissionIfNecessary(MainActivity.activity);

        CSJADManager.init2();
    }

    /**
     * 加载全屏视频广告
     */
    public static void loadVideoAd(int adPlatform, String adId)
    {
        Log.d(TAG, "加载 视频广告 ： adPlatform: " + adPlatform + "\ncodeId:" + adId);
        // Only 0 and 1 are handled; any other platform code is logged and silently ignored, so no
        // ad is loaded.
        switch (adPlatform)
        {
            case 0: // 穿山甲
                CSJADManager.loadCSJVideoAd(adId);
                break;
            case 1: // 广点通
                GDTADManager.loadGDTVideoAd(adId);
                break;
            default:
                break;
        }
    }


    /**
     * 显示全屏视频广告
     */
    public static void showVideoAd(int adPlatform, String codeId)
    {
        Log.d(TAG, "显示视频广告 ： adPlatform: " + adPlatform + "\ncodeId:" + codeId);
        switch (adPlatform)
        {
            case 0: // 穿山甲
                // A false result means the wrapper could not show an ad now, so a combined
                // load-and-show call is made instead and the ad appears once loading finishes.
                boolean isShowCSJ = CSJADManager.showCSJVideoAd(codeId);
                if (!isShowCSJ)
                {
                    CSJADManager.loadShowCSJVideoAd(codeId);
                }
                break;
            case 1: // 广点通
                // Same fallback as the CSJ branch: if no ad can be shown right away, load and show
                // it in one call.
                boolean isShowGDT = GDTADManager.showGDTVideoAD(codeId);
                if (!isShowGDT)
                {
                    GDTADManager.loadShowGDTRewardVideo(codeId);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 加载文字图片广告
     */
    public static void loadTextImgAd(int adPlatform, float width, float height, String adId)
    {
        Log.d(TAG, "加载 图文广告 ： adPlatform: " + adPlatform + "\ncodeId:" + adId);
        // Width and height are passed only on the GDT path; the CSJ banner load takes just the
        // code id.
        switch (adPlatform)
        {
            case 0: // 穿山甲
                CSJADManager.loadCSJBannerAd(adId);
                break;
            case 1: // 广点通
                GDTADManager.loadGDTNativeAd(width, height, adId);
                break;
            default:
                break;
        }
    }


    /**
     * 显示文字图片广告
     */
    public static void showTextImgAd(int adPlatform, int adType, int adIndex, String codeId,
                                     float posX, float posY, float width, float height, boolean isTouch)
    {
        Log.d(TAG, "adPlatform: " + adPlatform + "\n" +
                "adType:" + adType + "\n" +
                "adIndex:" + adIndex + "\n" +
                "codeId:" + codeId + "\n" +
                "posX:" + posX + "\n" +
                "posY:" + posY + "\n" +
                "width:" + width + "\n" +
                "height:" + height + "\n" +
                "isTouch:" + isTouch);

        // All branches create or attach views, so the work is posted to the UI thread and this
        // method can be called from any thread.
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (adPlatform) {
                    case 0: // 穿山甲
                        // 穿山甲自带布局 Banner
                        View view = CSJADManager.showCSJBannerAd(codeId, adType, adIndex, posX, posY, width, height, isTouch);

                        // The fallback draws a custom layout right away and fills it
                        // asynchronously. It records its own slot, so showAd is not called on this
                        // path.
                        if (view == null) {
                            Log.d(TAG, "穿山甲广告View为空");
                            // 自定义布局
                            showCSJCustomBanner(adType, adIndex, codeId, posX, posY, width, height, isTouch);
                        } else {
                            Log.d(TAG, "穿山甲广告View不为空");
                            showAd(adIndex, view);
                        }
                        break;
                    case 1: // 广点通
                        // GDT returns a ready view if one is available; otherwise a native express
                        // ad is loaded and attached by showGDTNativeAd.
                        View view1 = GDTADManager.showGDTNativeAd(codeId, adType, adIndex, posX, posY, width, height, isTouch);
                        if (view1 == null) {
                            Log.d(TAG, "广点通广告View为空");
                            showGDTNativeAd(adType, adIndex, codeId, posX, posY, width, height, isTouch);
                        } else {
                            Log.d(TAG, "广点通广告View不是空");
                            showAd(adIndex, view1);
                            // 加载下一条
                            GDTADManager.loadGDTNativeAd(width, height, codeId);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }


    /**
     * 加载不可修改的原生模板广告
     */
    public static void loadExpressedAd(int adPlatform, int adType, float width, float height, String adId)
    {
        Log.d(TAG, "加载 不可修改的原生 图文广告 ： adPlatform: " + adPlatform + "\ncodeId:" + adId);
        switch (adPlatform)
        {
            case 0: // 穿山甲
                CSJADManager.loadCSJNativeAndBannerExpressAd(adType, width, height, adId);
                break;
            case 1: // 广点通
                break;
            default:
                break;
        }
    }

    /**
     * 展示不可修改的原生模板广告
     */
    public static void showExpressedAd(int adPlatform, int adType, int adIndex, String codeId, float posX, float posY, float width, float height, boolean isTouch)
    {
        Log.d(TAG, "穿山甲 原生不可修改的 adPlatform: " + adPlatform + "\n" +
                "adType:" + adType + "\n" +
                "adIndex:" + adIndex + "\n" +
                "codeId:" + codeId + "\n" +
                "posX:" + posX + "\n" +
                "posY:" + posY + "\n" +
                "width:" + width + "\n" +
                "height:" + height + "\n" +
                "isTouch:" + isTouch);
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (adPlatform)
                {
                    case 0: // 穿山甲 原生不可修改的
                        // 穿山甲自带布局 Banner
                        View view = CSJADManager.showCSJNativeExpressAd(codeId, posX, posY, width, height, isTouch);
                        if (view == null) {
                            Log.d(TAG, "穿山甲 原生广告View为空");
                            // 自定义布局
                            view = CSJADManager.loadShowCSJNativeBanner(adType, codeId, posX, posY, width, height, isTouch);
                            showAd(adIndex, view);
                        } else {
                            Log.d(TAG, "穿山甲广告View不为空");
                            showAd(adIndex, view);
                        }
                        break;
                    case 1: // 广点通
                        break;
                    default:
                        break;
                }
            }
        });
    }



    /**
     * Does not attach anything; it only records the view in a slot. Index 1 goes to pageAd0 and
     * any other index goes to pageAd1, so showAd(0, v) and showAd(2, v) both replace pageAd1.
     */
    public static void showAd(int index, View view)
    {
        if (index == 1)
        {
            pageAd0 = view;
        }
        else
        {
            pageAd1 = view;
        }
    }


    /**
     * 移动自定义穿山甲、广点通、表达式布局
     */
    private static View pageAd0;
    private static View pageAd1;
    /**
     * Moves a tracked view by rewriting its left and top margins in pixels. It uses the same index
     * rule as showAd: 1 means pageAd0, anything else means pageAd1. An empty slot returns quietly.
     * The cast requires the view to carry FrameLayout.LayoutParams, as the views built here do.
     */
    public static void movePos(int index, int x, int y)
    {
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (index == 1)
                {
                    if (pageAd0 == null)
                    {
                        return;
                    }

                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pageAd0.getLayoutParams();
                    lp.leftMargin = x;
                    lp.topMargin = y;
                    // The params are assigned again so the new margins trigger a relayout;
                    // changing the fields alone would not move the view.
                    pageAd0.setLayoutParams(lp);
                }
                else
                {
                    if (pageAd1 == null)
                    {
                        return;
                    }

                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pageAd1.getLayoutParams();
                    lp.leftMargin = x;
                    lp.topMargin = y;
                    pageAd1.setLayoutParams(lp);
                }
            }
        });
    }



    /**
     * 移除穿山甲、广点通、表达的布局
     */
    public static int cacheX0 = 0;
    public static int cacheY0 = 0;
    public static int cacheX1 = 0;
    public static int cacheY1 = 0;
    /**
     * The slots are cleared at once on the calling thread, so a movePos that runs after this finds
     * them null and does nothing. The cached positions are reset, the wrappers are destroyed and
     * the views are removed later, on the UI thread.
     */
    public static void removeView()
    {
        pageAd0 = null;
        pageAd1 = null;

        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 位置
                cacheX0 = 0;
                cacheY0 = 0;
                cacheX1 = 0;
                cacheY1 = 0;
                GDTADManager.onDestroy();
                CSJADManager.onDestroy();
                // All ad views on the activity are removed here, including ones not tracked in the
                // slots, such as the full-screen type 6 layout.
                MainActivity.activity.removeAllAdView();

                if (nativeExpressADView != null)
                {
                    nativeExpressADView.destroy();
                }
            }
        });
    }


    /**
     * 穿山甲 自定义布局banner
     */
    public static void showCSJCustomBanner(int adType, int adIndex, String codeId, float posX, float posY, float width, float height, boolean isTouch)
    {
        // Draws one of the local layouts at once, then loads a single CSJ native ad into it. Float
        // inputs are rounded to pixels, so posX 10.6 becomes 11. A zero width or height keeps
        // MATCH_PARENT, so width 0 with height 300 gives a full-width view 300 pixels tall.
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int x = Math.round(posX);
                int y = Math.round(posY);
                int w = Math.round(width);
                int h = Math.round(height);

                View view;
                // adType 1 to 7 picks a layout. Any other value falls back to layout_ad_01, but
                // setAdData still branches on the raw adType, so type 9 gets layout 01 with the
                // default poster height.
                switch (adType) {
                    case 1:
                        view = LayoutInflater.from(MainActivity.activity).inflate(R.layout.layout_ad_01, null);
                        break;
                    case 2:
                        view = LayoutInflater.from(MainActivity.activity).inflate(R.layout.layout_ad_02, null);
                        break;
                    case 3:
                        view = LayoutInflater.from(MainActivity.activity).inflate(R.layout.layout_ad_03, null);
                        break;
                    case 4:
                        view = LayoutInflater.from(MainActivity.activity).inflate(R.layout.layout_ad_04, null);
                        break;
                    case 5:
                        view = LayoutInflater.from(MainActivity.activity).inflate(R.layout.layout_ad_05, null);
                        break;
                    case 6:
                        // 移除所有广告
                        MainActivity.activity.removeAllAdView();

                        view = LayoutInflater.from(MainActivity.activity).inflate(R.layout.layout_ad_06, null);
                        break;
                    case 7:
                        view = LayoutInflater.from(MainActivity.activity).inflate(R.layout.layout_ad_07, null);
                        break;
                    default:
                        view = LayoutInflater.from(MainActivity.activity).inflate(R.layout.layout_ad_01, null);
                        break;
                }

                if (adType != 6)
                {
                    // 默认铺满，下面按传入值覆盖宽高
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // 初始位置
                    if (x != 0) {
                        lp.leftMargin = x;
                    }
                    if (y != 0) {
                        lp.topMargin = y;
                    }
                    // 宽高
                    if (w != 0) {
                        lp.width = w;
                    }
                    if (h != 0) {
                        lp.height = h;
                    }

                    // 添加触摸事件的容器
                    FrameLayout frameLayout;
                    // isTouch only chooses the container class; the layout and its params are the
                    // same either way.
                    if (isTouch) {
                        frameLayout = new TouchFrameLayout(MainActivity.activity);
                    } else {
                        frameLayout = new FrameLayout(MainActivity.activity);
                    }
                    // 将自定义布局添加到容器中
                    frameLayout.addView(view);

                    // 添加到unity渲染好的View上面
                    MainActivity.activity.addAd(frameLayout, lp);
                    Log.d("qire", "渲染成功");
                    // 保存广告View
                    if (adIndex == 1) {
                        pageAd0 = frameLayout;
                    } else {
                        pageAd1 = frameLayout;
                    }
                }
                else
                {
                    // 添加到unity渲染好的View上面
                    MainActivity.activity.addAd(view, null);
                }


                // 设置广告请求参数
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(codeId)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(600, 257)
                        .setNativeAdType(1) // banner
                        .setAdCount(1)
                        .build();
                // 加载广告
                View finalView = view;
                // The listener captures finalView because view is assigned inside the switch and
                // is not effectively final. Load errors are logged and shown as a toast, and the
                // layout stays attached.
                mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener()
                {
                    @Override
                    public void onError(int code, String message) { Log.e(TAG, "load error : " + code + ", " + message);
                        MainActivity.activity.showToast("load error : " + code + ", " + message); }

                    @Override
                    public void onNativeAdLoad(List<TTNativeAd> ads)
                    {
                        //显示自定义样式的广告
                        if (ads.get(0) == null) {
                            return;
                        }
                        // Only the first ad is used, which matches the count of one in the
                        // request; the rounded w and h are passed on to size the poster.
                        setAdData(finalView, w, h, adType, codeId, ads.get(0));
                    }
                });
            }
        });
    }


    /**
     * 赋值穿山甲自定义布局
     */
    private static void setAdData(View view, int w, int h, int adType, String codeId, TTNativeAd ad)
    {
        //直接获取广告素材中您需要使用的内容
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvState = view.findViewById(R.id.tv_state);
        ImageView ivIcon = view.findViewById(R.id.iv_icon);
        RelativeLayout rlPosterContainer = view.findViewById(R.id.rl_poster_container);
        ImageView ivPoster = view.findViewById(R.id.iv_poster);
        TextView tvDes = view.findViewById(R.id.tv_des);

        //广告区域点击即生效的view
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(view); // 设置容器可监听点击事件
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(tvState);  //可根据广告类型，为交互区域设置不同提示信息
        // The whole root view is the click area, and tvState is registered as the creative view so
        // the SDK treats it as the action button. The cast requires each layout's root to be a
        // ViewGroup.
        ad.registerViewForInteraction((ViewGroup)view, clickViewList, creativeViewList, null);

        // Type 1 merges title and description into one line; every other type writes the
        // description to tv_des, so those layouts must contain that view.
        if (adType == 1)
        {
            tvTitle.setText(ad.getTitle() + "-" + ad.getDescription());
        }
        else
        {
            tvTitle.setText(ad.getTitle());
            tvDes.setText(ad.getDescription());
        }
        if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
            // 横图
            TTImage image = ad.getImageList().get(0);
            if (image != null && image.isValid()) {
                if (adType != 6)
                {
                    // 宽度为0时铺满，按屏幕宽度算
                    int ivPosterH = (int) ((w != 0 ? w : view.getResources().getDisplayMetrics().widthPixels) * 9 / 16f);
                    switch (adType)
                    {
                        case 1:
                            iniHeight(rlPosterContainer, ivPosterH - 130);
                            break;
                        case 3:
                            iniHeight(rlPosterContainer, h);
                            break;
                        case 4:
                            iniHeight(rlPosterContainer, ivPosterH - 70);
                            break;
                        case 5:
                            iniHeight(rlPosterContainer, ivPosterH - 30);
                            break;
                        default:
                            iniHeight(rlPosterContainer, ivPosterH);
                            break;
                    }
                }
                // Glide fetches the image asynchronously, bound to the activity's lifecycle, so
                // ivPoster fills in after this method returns.
                Glide.with(MainActivity.activity).load(image.getImageUrl()).into(ivPoster);
            }
        }

        // The icon is loaded only when the SDK supplies a valid one; otherwise ivIcon keeps
        // whatever the layout defines.
        TTImage icon = ad.getIcon();
        if (icon != null && icon.isValid()) {
            Glide.with(MainActivity.activity).load(icon.getImageUrl()).into(ivIcon);
        }

        //可根据广告类型，为交互区域设置不同提示信息
        switch (ad.getInteractionType())
        {
            // Only download ads get a live status text from the listener bound here; types 2 and 3
            // get a view label, type 5 gets a call label, and any other type only shows a toast.
            case 4: // 下载
                // 下载状态监听
                ad.setActivityForDownloadApp(MainActivity.activity);
                bindDownloadListener(tvState, ad);
                break;
            case 2: // 浏览页面
            case 3: // 落地页
                // Type 1 uses a shorter label, matching its compact layout where title and
                // description share one line.
                if (adType == 1)
                {
                    tvState.setText("查看");
                }
                else
                {
                    tvState.setText("查看详情");
                }
                break;
            case 5: // 拨打电话
                tvState.setText("立即拨打");
                break;
            default:
                MainActivity.activity.showToast("交互类型异常");
                break;
        }


        // The full-screen type counts down 4 seconds, ticking once a second. The first tick sees
        // about 3999 ms, and 3999/1000 = 3, so "3S" shows first. The close button is made visible
        // only when the timer finishes.
        if (adType == 6)
        {
            TextView tvCountDown = view.findViewById(R.id.tv_count_down);
            ImageView ivClose = view.findViewById(R.id.iv_close);
            CountDownTimer countDownTimer = new CountDownTimer(4000, 1000)
            {
                @Override
                public void onTick(long millisUntilFinished) {
                    tvCountDown.setText((millisUntilFinished / 1000) + "S");
                }

                @Override
                public void onFinish() {
                    ivClose.setVisibility(View.VISIBLE);
                }
            };

            countDownTimer.start();

            // Closing cancels the countdown and notifies the Unity object SDKManager through
            // CloseFullBannerAd with the code id; this handler removes no view itself.
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (countDownTimer != null)
                    {
                        countDownTimer.cancel();
                    }

                    // 通知Unity关闭全屏广告
                    UnityPlayer.UnitySendMessage("SDKManager", "CloseFullBannerAd", codeId);
                }
            });
        }
    }


    /**
     * 穿山甲下载监听绑定
     */
    private static void bindDownloadListener(TextView tvState, TTNativeAd ad) {
        //注册下载状态监听
        TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
            // Each SDK download callback rewrites tvState, so the button text follows the download
            // state.
            @Override
            public void onIdle() {
                tvState.setText("立即下载");
            }

            // 下载中
            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName)
            {
                Log.d(TAG, "onDownloadActive fileName :  " + fileName + "-------appName : " + appName);
                // The guard avoids dividing by zero when the size is unknown. Multiplying before
                // dividing keeps integer precision: 2,500,000 of 10,000,000 bytes gives
                // 250,000,000 / 10,000,000 = 25%. Long arithmetic keeps the product from
                // overflowing for large files.
                if (totalBytes <= 0L) {
                    tvState.setText("下载0%");
                } else {
                    tvState.setText("下载" + (currBytes * 100L / totalBytes) + "%");
                }
            }


            // 下载被暂停
            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(TAG, "onDownloadPaused fileName :  " + fileName + "-------appName : " + appName);
                tvState.setText("下载暂停");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(TAG, "onDownloadFailed fileName :  " + fileName + "-------appName : " + appName);
                tvState.setText("下载失败");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.d(TAG, "onInstalled fileName :  " + fileName + "-------appName : " + appName);
                tvState.setText("立即体验");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.d(TAG, "onDownloadFinished fileName :  " + fileName + "-------appName : " + appName);
                tvState.setText("立即安装");
            }
        };

        //设置监听
        ad.setDownloadListener(downloadListener);

        //调用开始下载，暂停下载，继续下载的方法
        DownloadStatusController controller = ad.getDownloadStatusController();
        // Tapping the status text asks the SDK controller to toggle the download state; when the
        // ad has no controller, the tap does nothing.
        tvState.setOnClickListener((v) -> {
            if (controller != null) {
                controller.changeDownloadStatus();
                Log.d(TAG, "改变下载状态");
            }
        });
    }


    /**
     * 设置海报容器高度
     */
    private static void iniHeight(RelativeLayout rlPosterContainer, int imgH)
    {
        // Changes the existing params in place and assigns them again, so the container must
        // already have layout params from its inflated layout.
        ViewGroup.LayoutParams rlParams = rlPosterContainer.getLayoutParams();
        rlParams.height = imgH;
        rlPosterContainer.setLayoutParams(rlParams);
    }

    /**
     * 0 until the consent page is first shown, set to 1 when it is shown and to 2 when the user
     * taps agree; getPageChange exposes it.
     */
    public static int pageChange = 0;
    public static int getPageChange()
    {
        return pageChange;
    }


    /**
     * 展示权限申请页面
     */
    public static void showPermission()
    {
        // Reset before the UI work is posted, so a new page always starts with the close hint
        // enabled.
        mCloseHintShown = false;

        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 服务器记录
                HashMap<String, Object> params = new HashMap<>();
                // The log holds fixed group and action values, the device IMEI, and the channel
                // id, which falls back to "0" when upid is empty. If a put throws, the trace is
                // printed and the partly filled object is still sent.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("groupName", "1");
                    jsonObject.put("action", "1001");
                    String phoneIMEI = UnionApplication.getPhoneIMEI(MainActivity.activity);
                    jsonObject.put("imei", phoneIMEI);
                    String upid = UnionApplication.getUpid(MainActivity.activity);
                    if (TextUtils.isEmpty(upid)) {
                        jsonObject.put("channelId", "0");
                    } else {
                        jsonObject.put("channelId", upid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                params.put("param", jsonObject.toString());
                // The endpoint comes from the system property action.log.url when it is set. The
                // log is posted before the page is inflated.
                RxNoHttpManager.rxNoHttpUtilsPost(System.getProperty("action.log.url", "http://203.0.113.10:8080/travel_with_dog/userActionLog/addActionLogByNologin"), params);

                pageChange = 1;
                View view = LayoutInflater.from(MainActivity.activity).inflate(R.layout.layout_permission, null);
                RelativeLayout rlContainer = view.findViewById(R.id.rl_container);
                TextView tvAgree = view.findViewById(R.id.tv_agree);
                RelativeLayout rlClose = view.findViewById(R.id.rl_close);
                TextView tvProfile = view.findViewById(R.id.tv_profile);
                TextView tvService = view.findViewById(R.id.tv_service);
                // The page is added with null params and kept out of the slots, so only
                // removeAllAdView takes it down.
                MainActivity.activity.addAd(view, null);

                // 隐私政策
                tvProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri contentUrl = Uri.parse("https://api.publisher.example/mangeDogPage/policy/privacy.html");
                        intent.setData(contentUrl);
                        MainActivity.activity.startActivity(intent);
                    }
                });

                // 服务协议
                tvService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri contentUrl = Uri.parse("https://api.publisher.example/mangeDogPage/policy/service.html");
                        intent.setData(contentUrl);
                        MainActivity.activity.startActivity(intent);
                    }
                });

                // 关闭权限申请页面
                rlClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close never dismisses the page; it only shows a reminder toast. The flag
                        // allows at most one toast per 2-second window, and the Handler runs on
                        // the UI thread's looper because click callbacks run there.
                        if (!mCloseHintShown) {
                            mCloseHintShown = true;
                            MainActivity.activity.showToast("请同意授权，否则将无法使用APP功能");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mCloseHintShown = false;
                                }
                            }, 2000);
                        }
                    }
                });

                // 同意授权
                tvAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Agreeing stores false under KeyNeedShowAgree through CommonUtil and
                        // hides the container. INVISIBLE keeps the root view attached. It then
                        // requests the SDK permission group, and request code 1008 identifies this
                        // request in the activity's permission result.
                        pageChange = 2; // 点击同意统计
                        CommonUtil.addSysBoolMap("KeyNeedShowAgree", false); // 之后不再需要显示同意页面
                        rlContainer.setVisibility(View.INVISIBLE);
                        MainActivity.activity.requestPermission(PermissionApply.ANDROID_PERMISSION_GROUP_SDK, 1008);
                    }
                });
            }
        });
    }


    /**
     * 广点通 显示自定义banner
     */
    public static void showGDTNativeAd(int adType, int adIndex, String codeId, float posX, float posY, float width, float height, boolean isTouch) {

        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int x = Math.round(posX);
                int y = Math.round(posY);
                int w = Math.round(width);
                int h = Math.round(height);

                // The SDK size comes from getMyADSize, but the container params below apply x, y,
                // w and h exactly as given, including zero, unlike showCSJCustomBanner.
                NativeExpressAD nativeExpressAD = new NativeExpressAD(MainActivity.activity,
                        getMyADSize(w, h),
                        "YOUR_GDT_APP_ID",
                        codeId,
                        new NativeExpressAD.NativeExpressADListener()
                        {
                            @Override
                            public void onNoAD(AdError adError) {
                                Log.e(TAG, String.format("onNoAD, error code: %d, error msg: %s",
                                        adError.getErrorCode(), adError.getErrorMsg()));
                            }

                            @Override
                            public void onADLoaded(List<NativeExpressADView> adList) {

                                Log.i(TAG, "onADLoaded: " + adList.size());

                                // An empty list shows a toast and attaches nothing, so the slot
                                // keeps its previous view.
                                if (adList == null || adList.isEmpty()) {
                                    MainActivity.activity.showToast("广告为空");
                                    return;
                                }
                                // The first ad replaces the static reference that removeView later
                                // destroys.
                                nativeExpressADView = adList.get(0); // 在自定义布局中展示该广告

                                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // 初始位置
                                lp.leftMargin = x;
                                lp.topMargin = y;
                                // 宽高
                                lp.width = w;
                                lp.height = h;


                                // 添加触摸事件的容器
                                FrameLayout frameLayout;
                                if (isTouch)
                                {
                                    frameLayout = new TouchFrameLayout(MainActivity.activity);
                                }
                                else
                                {
                                    frameLayout = new FrameLayout(MainActivity.activity);
                                }
                                // 将广告View添加到容器中
                                frameLayout.addView(nativeExpressADView);

                                // 添加到unity渲染好的View上面
                                MainActivity.activity.addAd(frameLayout, lp);
                                Log.d("qire", "渲染成功");
                                // 保存广告View
                                if (adIndex == 1) {
                                    pageAd0 = frameLayout;
                                } else {
                                    pageAd1 = frameLayout;
                                }

                                // render is called after the view is attached, so it draws in
                                // place; the render success and failure callbacks only log.
                                nativeExpressADView.render();
                            }

                            @Override
                            public void onRenderFail(NativeExpressADView adView) {
                                Log.i(TAG, "onRenderFail");
                            }

                            @Override
                            public void onRenderSuccess(NativeExpressADView adView) {
                                Log.i(TAG, "onRenderSuccess");
                            }

                            @Override
                            public void onADExposure(NativeExpressADView adView) {
                                Log.i(TAG, "onADExposure");
                            }

                            @Override
                            public void onADClicked(NativeExpressADView adView) {
                                Log.i(TAG, "onADClicked" + adView.ext.get("clickUrl"));
                            }

                            @SuppressLint("LongLogTag")
                            @Override
                            public void onADClosed(NativeExpressADView adView) {
                                Log.i(TAG, "onADClosed");
                                // A GDT close removes every ad view on the activity, not only this
                                // one.
                                MainActivity.activity.removeAllAdView();
                            }

                            @Override
                            public void onADLeftApplication(NativeExpressADView adView) {
                                Log.i(TAG, "onADLeftApplication");
                            }

                            @Override
                            public void onADOpenOverlay(NativeExpressADView adView) {
                                Log.i(TAG, "onADOpenOverlay");
                            }

                            @Override
                            public void onADCloseOverlay(NativeExpressADView adView) {
                                Log.i(TAG, "onADCloseOverlay");
                            }
                        });
                // The maximum video duration is passed to the SDK, and the load asks for exactly
                // one ad, matching the single view used in onADLoaded.
                nativeExpressAD.setMaxVideoDuration(60);
                nativeExpressAD.loadAD(1); // 一次拉取 1 条广告
            }
        });
    }

    /**
     * Only the rounded width matters here: getMyADSize(640, 200) gives ADSize(640, AUTO_HEIGHT),
     * and a width of 0 gives full width.
     */
    private static ADSize getMyADSize(int width, int height) {
        // 宽为0时铺满，高始终自适应
        return new ADSize(width == 0 ? ADSize.FULL_WIDTH : width, ADSize.AUTO_HEIGHT);
    }

}
