/*
 * Runs AdHelp and ADManager against MainActivity under Robolectric, for platform 0 (the CSJ path),
 * platform 1 (the GDT path) and an unknown platform 2. Each test starts the activity, makes the ad
 * calls, and lets queued work run with idle() or a timed looper advance. It then checks the
 * containers on the activity's overlay and the messages recorded by sent(), written as
 * name(argument). The checks cover cache hits and misses, container placement and touch handling,
 * custom banner texts, the full-screen countdown, moving and removal.
 */
package com.cyvora.burnfight;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvora.burnfight.widget.TouchFrameLayout;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.union.demo.MainActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

import static com.cyvora.burnfight.GdtAdTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdHelpTest extends AppRun {

    /**
     * Compares all four values as one "x,y,w,h" string so a failure shows the whole placement at
     * once.
     */
    private static void assertPlaced(View view, int x, int y, int w, int h) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(x + "," + y + "," + w + "," + h, lp.leftMargin + "," + lp.topMargin + "," + lp.width + "," + lp.height);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void videoAdCachedOrLoadedPlaysForCsjAndGdt() {
        startMain();
        // sent() keeps growing across rounds: each platform adds one finish from a cached video
        // and one from a video loaded on show, so after p = 0 there are 2 and after p = 1 there
        // are 4.
        for (int p = 0; p <= 1; p++) {
            AdHelp.loadVideoAd(p, "video-cached-" + p);
            idle();
            AdHelp.showVideoAd(p, "video-cached-" + p);
            idle();
            AdHelp.showVideoAd(p, "video-new-" + p);
            idle();
            assertEquals(2 * (p + 1), Collections.frequency(sent(), "fPlayADFinished(1)"));
        }
    }

    // Each GDT load keeps its own ad for its position, and a shown ad is loaded anew.
    @Test
    public void gdtVideoAdsKeepTheirPositionAndPlayOnce() {
        startMain();
        AdHelp.loadVideoAd(1, "a");
        AdHelp.showVideoAd(1, "b");
        AdHelp.loadVideoAd(1, "c");
        idle();
        AdHelp.showVideoAd(1, "a");
        AdHelp.showVideoAd(1, "c");
        idle();
        AdHelp.showVideoAd(1, "a");
        idle();
        // b loads and plays, a and c play from cache, and the second a loads anew, giving four
        // finishes.
        assertEquals(4, Collections.frequency(sent(), "fPlayADFinished(1)"));
    }

    @Test
    public void otherPlatformIgnored() {
        MainActivity activity = startMain();
        AdHelp.loadVideoAd(2, "v");
        AdHelp.showVideoAd(2, "v");
        AdHelp.loadTextImgAd(2, 300, 100, "t");
        AdHelp.showTextImgAd(2, 1, 1, "t", 0, 0, 300, 100, false);
        AdHelp.fLoadAndCustomBannerView(2, 1, 1, "c", 0, 0, 300, 100, false);
        ADManager.loadExpressedAd(2, 1, 300, 100, "e");
        ADManager.showExpressedAd(2, 1, 1, "e", 0, 0, 300, 100, false);
        idle();
        // Platform 2 produces neither a message nor a container for any call.
        assertTrue(sent().isEmpty());
        assertEquals(0, overlay(activity).getChildCount());
    }

    @Test
    public void textImgAdCachedOrCustomForCsjAndCachedOrLoadedForGdt() {
        MainActivity activity = startMain();
        AdHelp.loadTextImgAd(0, 300, 100, "ti-csj");
        AdHelp.loadTextImgAd(1, 300, 100, "ti-gdt");
        idle();
        AdHelp.showTextImgAd(0, 1, 1, "ti-csj", 10, 20, 300, 100, true);
        AdHelp.showTextImgAd(1, 1, 2, "ti-gdt", 30, 40, 200, 80, false);
        ViewGroup csj = (ViewGroup) overlay(activity).getChildAt(0);
        // isTouch true gives a TouchFrameLayout; the cached CSJ ad is a single child with no
        // tv_title, unlike the custom layout used on a miss.
        assertTrue(csj instanceof TouchFrameLayout);
        assertPlaced(csj, 10, 20, 300, 100);
        assertNull(csj.findViewById(R.id.tv_title));
        assertEquals(1, csj.getChildCount());
        ViewGroup gdt = (ViewGroup) overlay(activity).getChildAt(1);
        assertFalse(gdt instanceof TouchFrameLayout);
        assertPlaced(gdt, 30, 40, 200, 80);
        assertTrue(gdt.getChildAt(0) instanceof NativeExpressADView);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // The same ACTION_DOWN is consumed by the touch container and not by the plain one.
        assertTrue(csj.dispatchTouchEvent(touch));
        assertFalse(gdt.dispatchTouchEvent(touch));

        // An uncached CSJ id falls back to the custom layout, whose title holds the code id.
        AdHelp.showTextImgAd(0, 1, 1, "ti-csj-new", 1, 2, 300, 100, false);
        // A GDT position just shown is no longer cached: its view can't go in a second container.
        AdHelp.showTextImgAd(1, 1, 2, "ti-gdt", 3, 4, 200, 80, false);
        idle();
        // Two containers from the first shows and two from these, in call order.
        assertEquals(4, overlay(activity).getChildCount());
        ViewGroup custom = (ViewGroup) overlay(activity).getChildAt(2);
        assertPlaced(custom, 1, 2, 300, 100);
        assertTrue(text(custom, R.id.tv_title).contains("ti-csj-new"));
        ViewGroup loaded = (ViewGroup) overlay(activity).getChildAt(3);
        assertPlaced(loaded, 3, 4, 200, 80);
        assertTrue(loaded.getChildAt(0) instanceof NativeExpressADView);
    }

    @Test
    public void customBannerFilledByInteractionType() {
        MainActivity activity = startMain();
        AdHelp.fLoadAndCustomBannerView(0, 1, 1, "cb-3", 10, 20, 300, 200, true);
        AdHelp.fLoadAndCustomBannerView(0, 2, 2, "cb-2", 0, 0, 300, 200, false);
        AdHelp.fLoadAndCustomBannerView(0, 3, 2, "cb-5", 0, 0, 300, 200, false);
        idle();
        ViewGroup type1 = (ViewGroup) overlay(activity).getChildAt(0);
        assertTrue(type1 instanceof TouchFrameLayout);
        assertPlaced(type1, 10, 20, 300, 200);
        assertEquals("穿山甲广告 cb-3-代码位 cb-3 的测试广告", text(type1, R.id.tv_title));
        assertEquals("查看", text(type1, R.id.tv_state));
        View type2 = overlay(activity).getChildAt(1);
        assertEquals("穿山甲广告 cb-2", text(type2, R.id.tv_title));
        assertEquals("代码位 cb-2 的测试广告", text(type2, R.id.tv_des));
        assertEquals("查看详情", text(type2, R.id.tv_state));
        assertEquals("立即拨打", text(overlay(activity).getChildAt(2), R.id.tv_state));
    }

    @Test
    public void customBannerDownloadStatusTexts() {
        MainActivity activity = startMain();
        AdHelp.fLoadAndCustomBannerView(0, 4, 1, "cb-4", 0, 0, 300, 200, false);
        idle();
        TextView state = overlay(activity).getChildAt(0).findViewById(R.id.tv_state);
        StringBuilder seen = new StringBuilder(state.getText());
        // Each click moves the state on one step; the first text and the four after clicks are
        // compared as one comma-joined string.
        for (int i = 0; i < 4; i++) {
            state.performClick();
            idle();
            seen.append(",").append(state.getText());
        }
        assertEquals("立即下载,下载50%,下载暂停,立即安装,立即体验", seen.toString());
    }

    @Test
    public void fullScreenCustomBannerCountsDownThenCloses() {
        MainActivity activity = startMain();
        AdHelp.fLoadAndCustomBannerView(0, 1, 1, "before-full", 0, 0, 300, 200, false);
        AdHelp.fLoadAndCustomBannerView(0, 6, 1, "full-3", 0, 0, 0, 0, false);
        idle();
        // The full-screen ad replaces the earlier banner, so the overlay holds one child.
        assertEquals(1, overlay(activity).getChildCount());
        View full = overlay(activity).getChildAt(0);
        assertEquals("穿山甲广告 full-3", text(full, R.id.tv_title));
        assertEquals("4S", text(full, R.id.tv_count_down));
        View close = full.findViewById(R.id.iv_close);
        // The countdown reads 4S at start and 1S after 3.1 s with the close button still hidden;
        // one more second shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("1S", text(full, R.id.tv_count_down));
        assertTrue(close.getVisibility() != View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Clicking close sends only CloseFullBannerAd with the code id.
        assertEquals("[CloseFullBannerAd(full-3)]", sent().toString());
    }

    @Test
    public void adMoveMovesOnlyItsSlotUntilAllRemoved() {
        MainActivity activity = startMain();
        AdHelp.fLoadAndCustomBannerView(0, 1, 1, "move-1", 1, 1, 300, 100, false);
        AdHelp.fLoadAndCustomBannerView(0, 1, 2, "move-2", 2, 2, 300, 100, false);
        AdHelp.loadTextImgAd(1, 300, 100, "move-gdt");
        ADManager.loadExpressedAd(0, 2, 300, 100, "move-express");
        idle();
        View slot1 = overlay(activity).getChildAt(0);
        View slot2 = overlay(activity).getChildAt(1);
        // Only the ad in slot 1 moves, and its coordinates are rounded: 10.4 to 10 and 10.5 to 11;
        // slot 2 keeps 2,2.
        AdHelp.fAdMove(1, 10.4f, 10.5f);
        assertPlaced(slot1, 10, 11, 300, 100);
        assertPlaced(slot2, 2, 2, 300, 100);

        AdHelp.showTextImgAd(1, 1, 1, "move-gdt", 0, 0, 300, 100, false);
        ADManager.showExpressedAd(0, 2, 2, "move-express", 0, 0, 300, 100, false);
        ViewGroup gdt = (ViewGroup) overlay(activity).getChildAt(2);
        ViewGroup express = (ViewGroup) overlay(activity).getChildAt(3);
        ViewGroup gdtAd = (ViewGroup) gdt.getChildAt(0);
        ViewGroup expressAd = (ViewGroup) express.getChildAt(0);
        // Set to 7 so the check below proves fRemoveAllExpressedAd resets all four to 0.
        ADManager.cacheX0 = ADManager.cacheY0 = ADManager.cacheX1 = ADManager.cacheY1 = 7;
        AdHelp.fRemoveAllExpressedAd();
        idle();
        assertEquals(0, overlay(activity).getChildCount());
        // Removal also empties the ad views inside the GDT and express containers.
        assertEquals(0, gdtAd.getChildCount());
        assertEquals(0, expressAd.getChildCount());
        assertEquals("0000", "" + ADManager.cacheX0 + ADManager.cacheY0 + ADManager.cacheX1 + ADManager.cacheY1);
        // Moves after removal change nothing, so the detached containers keep their placement at
        // 0,0.
        AdHelp.fAdMove(1, 50, 50);
        AdHelp.fAdMove(2, 50, 50);
        assertPlaced(gdt, 0, 0, 300, 100);
        assertPlaced(express, 0, 0, 300, 100);
    }

    @Test
    public void expressAdCachedShownAtOnceElseContainerFilledWhenRendered() {
        MainActivity activity = startMain();
        ADManager.loadExpressedAd(0, 2, 300, 150, "express-cached");
        idle();
        ADManager.showExpressedAd(0, 2, 1, "express-cached", 10, 20, 300, 150, false);
        // A cached id is shown filled at once; an uncached one gets an empty container, here a
        // TouchFrameLayout, until the render runs.
        ADManager.showExpressedAd(0, 1, 2, "express-new", 30, 40, 200, 100, true);
        ViewGroup cached = (ViewGroup) overlay(activity).getChildAt(0);
        ViewGroup loaded = (ViewGroup) overlay(activity).getChildAt(1);
        assertPlaced(cached, 10, 20, 300, 150);
        assertEquals(1, cached.getChildCount());
        assertTrue(loaded instanceof TouchFrameLayout);
        assertPlaced(loaded, 30, 40, 200, 100);
        assertEquals(0, loaded.getChildCount());
        idle();
        // After idle() the rendered ad fills the container that was placed on show.
        assertEquals(1, loaded.getChildCount());
    }
}
