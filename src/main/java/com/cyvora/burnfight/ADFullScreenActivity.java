/*
 * Shows a full-screen native ad on top of the Unity player view. onCreate inflates the ad layout
 * over the existing content, caches its child views, and asks the TT ad SDK for one native ad for
 * the code id passed to start. When the ad arrives, setAdData fills the poster and icon through
 * Glide, sets the status text by interaction type, and registers the container for clicks. For
 * download ads, mDownloadListener then rewrites that same status text as the download progresses.
 * The close button finishes the activity.
 */
package com.cyvora.burnfight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bytedance.android.TTAdManagerHolder;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cyvora.burnfight.widget.NiceImageView;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class ADFullScreenActivity extends UnityPlayerActivity {

    private ViewGroup view;

    private TextView tvCountDown;
    private ImageView ivPoster;
    private NiceImageView ivIcon;
    private TextView tvTitle;
    private TextView tvDes;
    private RelativeLayout rlContainer;
    private TextView tvState;
    private ImageView ivClose;

    private TTAdNative mTTAdNative;


    /**
     * Passes the ad code id as the "ICode" extra, which onCreate reads back and hands to
     * loadBannerAd; if the extra is missing, null is passed on.
     */
    public static void start(Context context, String codeId) {
        Intent starter = new Intent(context, ADFullScreenActivity.class);
        starter.putExtra("ICode", codeId);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent and added through addContentView, so it sits above
        // the content the superclass has already set instead of replacing it.
        view = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_ad_06, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(view, lp);
        // initView must run before initListener and before any ad callback, because both read the
        // cached view fields.
        initView();
        initListener();
        String codeId = getIntent().getStringExtra("ICode");

        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);

        loadBannerAd(codeId);
    }

    private CountDownTimer countDownTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onTick and onFinish from touching views of a destroyed activity;
        // the null check covers a timer that was never created.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Counts down three seconds in one-second ticks, showing whole seconds left, then reveals the
     * close button; a tick at 2999 ms left shows 2 because of integer division.
     */
    private void iniData() {
        countDownTimer = new CountDownTimer(3 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCountDown.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                ivClose.setVisibility(View.VISIBLE);
            }
        };

        countDownTimer.start();
    }

    private void initListener() {
        ivClose.setOnClickListener(v -> {
            finish();
        });
    }

    private void initView() {
        tvCountDown = view.findViewById(R.id.tv_count_down);
        ivPoster = view.findViewById(R.id.iv_poster);
        ivIcon = view.findViewById(R.id.iv_icon);
        tvTitle = view.findViewById(R.id.tv_title);
        tvDes = view.findViewById(R.id.tv_des);
        rlContainer = view.findViewById(R.id.rl_container);
        tvState = view.findViewById(R.id.tv_state);
        ivClose = view.findViewById(R.id.iv_close);
    }

    /**
     * Requests exactly one native ad for codeId; the result arrives through the listener below,
     * and only the first ad in the list is shown.
     */
    private void loadBannerAd(String codeId) {
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .setNativeAdType(1)
                .setAdCount(1)
                .build();
        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                // On failure the code and message are only toasted, and the ad views stay
                // unfilled.
                Toast.makeText(ADFullScreenActivity.this, "load error : " + code + ", " + message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // A null or empty list, or a null first entry, returns silently and leaves the
                // layout without ad content.
                if (list == null || list.isEmpty() || list.get(0) == null) {
                    return;
                }
                setAdData(list.get(0));
            }
        });
    }

    /**
     * Maps download lifecycle callbacks onto the tvState text; setAdData attaches it only for ads
     * whose interaction type is 4.
     */
    private final TTAppDownloadListener mDownloadListener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {
            if (tvState != null) {
                tvState.setText("开始下载");
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (tvState != null) {
                // This guard avoids dividing by zero when the total size is unknown. Otherwise the
                // percent uses integer math: 512 of 2048 bytes gives 512*100/2048 = 25.
                if (totalBytes <= 0L) {
                    tvState.setText("下载中 percent: " + 0);
                } else {
                    tvState.setText("下载中 percent: " + (currBytes * 100 / totalBytes));
                }
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            if (tvState != null) {
                // Uses the same zero-size guard and integer percentage as onDownloadActive, with
                // paused wording.
                if (totalBytes <= 0L) {
                    tvState.setText("下载暂停 percent: " + 0);
                } else {
                    tvState.setText("下载暂停 percent: " + (currBytes * 100 / totalBytes));
                }
            }
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            if (tvState != null) {
                tvState.setText("重新下载");
            }
        }


        @Override
        public void onInstalled(String fileName, String appName) {
            if (tvState != null) {
                tvState.setText("点击打开");
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            if (tvState != null) {
                tvState.setText("点击安装");
            }
        }
    };

    private void setAdData(TTNativeAd ad) {
        // Only the first image in the list is used. The poster and the icon are each loaded only
        // if the SDK marks them valid, so an invalid one leaves its view as laid out.
        if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
            TTImage image = ad.getImageList().get(0);
            if (image != null && image.isValid()) {
                Glide.with(this).load(image.getImageUrl()).into(ivPoster);
            }
        }

        TTImage icon = ad.getIcon();
        if (icon != null && icon.isValid()) {
            Glide.with(this).load(icon.getImageUrl()).into(ivIcon);
        }

        //根据广告交互类型设置按钮文案或下载监听
        switch (ad.getInteractionType()) {
            // Type 4 hands this activity to the SDK for the download flow and lets
            // mDownloadListener drive the status text. Types 5, 2 and 3 set fixed text. Any other
            // type only shows a toast and leaves the status text unchanged.
            case 4:
                ad.setActivityForDownloadApp(this);
                ad.setDownloadListener(mDownloadListener); // 注册下载监听器
                break;
            case 5:
                tvState.setText("立即拨打");
                break;
            case 2:
            case 3:
                tvState.setText("查看详情");
                break;
            default:
                Toast.makeText(this, "交互类型异常", Toast.LENGTH_SHORT).show();
        }

        // rlContainer is both the ad's root and its only click view; the creative list covers the
        // poster, icon, texts and status label inside it.
        List<View> clickViewList = new ArrayList<>();
        //可点击的view
        clickViewList.add(rlContainer);

        List<View> creativeViewList = new ArrayList<>();
        //可点击的view
        creativeViewList.add(ivPoster);
        creativeViewList.add(ivIcon);
        creativeViewList.add(tvTitle);
        creativeViewList.add(tvDes);
        creativeViewList.add(tvState);

        // The interaction callbacks are empty, so after registration clicks and impressions are
        // handled only inside the SDK.
        ad.registerViewForInteraction(rlContainer, clickViewList, creativeViewList, null, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
            }
        });
        iniData();
    }


    /**
     * Wires dislikeView to open the SDK's dislike dialog; if the ad gives no dialog, the click
     * does nothing. The selection and cancel callbacks are empty.
     */
    private void bindDislikeAction(TTNativeAd ad, View dislikeView) {
        TTAdDislike ttAdDislike = ad.getDislikeDialog(this);
        if (ttAdDislike != null) {
            ttAdDislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {

                }

                @Override
                public void onCancel() {

                }
            });
        }
        dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttAdDislike != null) {
                    ttAdDislike.showDislikeDialog();
                }
            }
        });
    }
}
