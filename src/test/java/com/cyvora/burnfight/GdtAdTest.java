/*
 * Tests ad calls on MainActivity and what they report. It covers the banner's size and removal,
 * and reward video load and show with their completion and close messages to the game. It also
 * covers the feed ad, which only logs. Messages are read through sent(), which is unity() without
 * the SetNotch sent at start.
 */
package com.cyvora.burnfight;

import android.graphics.Point;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.union.demo.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GdtAdTest extends AppRun {
    /**
     * Messages the game gets when a reward video completes and when it closes.
     */
    private static final String COMPLETE = "OnAdGDTCompleteCallback(1)";
    private static final String CLOSE = "OnAdGDTCloseCallback(1)";

    /** What the game got, without the start's SetNotch. */
    static List<String> sent() {
        return unity().stream().filter(m -> !m.startsWith("SetNotch")).collect(Collectors.toList());
    }

    private static void assertBannerFitsScreen(MainActivity activity, UnifiedBannerView banner) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        assertEquals(size.x, banner.getLayoutParams().width);
        // The height is the width over 6.4, rounded; a screen 1080 pixels wide gives 168.75, so
        // 169.
        assertEquals(Math.round(size.x / 6.4f), banner.getLayoutParams().height);
    }

    @Test
    public void bannerShowsScreenWideResizesOnRotationAndHides() {
        MainActivity activity = startMain();
        activity.showBannerAd();
        idle();
        assertEquals(1, overlay(activity).getChildCount());
        UnifiedBannerView banner = (UnifiedBannerView) overlay(activity).getChildAt(0);
        assertBannerFitsScreen(activity, banner);
        assertTrue(banner.getChildCount() > 0);

        int portraitWidth = banner.getLayoutParams().width;
        // Switching to landscape changes the display size; onConfigurationChanged is then called
        // by hand so the banner resizes.
        RuntimeEnvironment.setQualifiers("+land");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertTrue(banner.getLayoutParams().width != portraitWidth);
        assertBannerFitsScreen(activity, banner);

        // Hiding removes the banner from the overlay rather than only hiding it.
        activity.hideBannerAd();
        idle();
        assertEquals(0, overlay(activity).getChildCount());
    }

    @Test
    public void rewardVideoLoadThenShowAndLoadAndShowReportToGame() {
        MainActivity activity = startMain();
        activity.loadRewardVideoAd();
        idle();
        // Loading alone reports nothing, and the show then sends COMPLETE before CLOSE.
        assertTrue(sent().isEmpty());
        activity.showRewardVideoAd();
        idle();
        assertEquals("[" + COMPLETE + ", " + CLOSE + "]", sent().toString());

        // loadAndShowRewardAd does both steps in one call and reports the same pair again.
        activity.loadAndShowRewardAd();
        idle();
        assertEquals(2, Collections.frequency(sent(), COMPLETE));
        assertEquals(2, Collections.frequency(sent(), CLOSE));
    }

    @Test
    public void rewardVideoShowRefusedBeforeLoadTwiceAndAfterExpiry() {
        MainActivity activity = startMain();
        // A show before any load reports nothing.
        activity.showRewardVideoAd();
        idle();
        assertTrue(sent().isEmpty());

        activity.loadRewardVideoAd();
        idle();
        activity.showRewardVideoAd();
        idle();
        // A second show of the same loaded ad is ignored, so CLOSE still comes only once.
        activity.showRewardVideoAd();
        idle();
        assertEquals(1, Collections.frequency(sent(), CLOSE));

        activity.loadRewardVideoAd();
        idle();
        // After 30 minutes of looper time pass following the load, showing the expired ad reports
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        activity.showRewardVideoAd();
        idle();
        assertEquals(1, Collections.frequency(sent(), CLOSE));
        assertEquals(1, Collections.frequency(sent(), COMPLETE));
    }

    @Test
    public void feedAdOnlyLogs() {
        MainActivity activity = startMain();
        activity.showFeedAd();
        idle();
        // The feed request only leaves this log line under the Unity tag; it adds no view and
        // sends no game message.
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals("handleMessage: 请求FeedView数据")));
        assertEquals(0, overlay(activity).getChildCount());
        assertTrue(sent().isEmpty());
    }
}
