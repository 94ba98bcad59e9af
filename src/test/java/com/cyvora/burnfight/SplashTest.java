/*
 * Tests the splash ads. Both splash activities put an ad naming their id into fl_container and
 * finish about 3 s after it shows. The splash shown over the game through GDTADManager sits in the
 * overlay and is removed after the same time, with or without an ad.
 */
package com.cyvora.burnfight;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvora.burnfight.ad.GDTADManager;
import com.qq.e.union.demo.MainActivity;
import com.qq.e.union.demo.SplashActivity;
import com.qq.e.union.demo.SplashActivity1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SplashTest extends AppRun {

    @Test
    public void gdtSplashScreenShowsAdThenCloses() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertAd((ViewGroup) splash.findViewById(R.id.fl_container), "YOUR_SPLASH_POS_ID");
        // The activity is still open at 2.9 s and finished by 3.1 s.
        waitFor(2900);
        assertFalse(splash.isFinishing());
        waitFor(200);
        assertTrue(splash.isFinishing());
    }

    // The CSJ splash counts its 3 s only from when its view is on screen.
    @Test
    public void csjSplashScreenClosesAfterShownAd() throws Exception {
        // The activity is only created, so its view is not yet on screen.
        ActivityController<SplashActivity1> controller = Robolectric.buildActivity(SplashActivity1.class).create();
        Activity splash = controller.get();
        // 5 s pass without the activity finishing, since its count has not begun.
        waitFor(5000);
        assertFalse(splash.isFinishing());
        controller.start().resume().visible();
        assertAd((ViewGroup) splash.findViewById(R.id.fl_container), "YOUR_CSJ_SPLASH_CODE_ID");
        waitFor(2900);
        assertFalse(splash.isFinishing());
        waitFor(200);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void gdtSplashOverGameRemovedWhenDismissed() throws Exception {
        MainActivity activity = startMain();
        GDTADManager.showGDTSplashAd("some pos id");
        idle();
        ViewGroup overlay = overlay(activity);
        assertEquals(1, overlay.getChildCount());
        // The overlay's only child is the ad container.
        assertAd((ViewGroup) overlay.getChildAt(0), "some pos id");
        waitFor(2900);
        assertEquals(1, overlay.getChildCount());
        waitFor(200);
        assertEquals(0, overlay.getChildCount());
    }

    @Test
    public void gdtSplashOverGameWithoutAdRemovedAfter3s() throws Exception {
        MainActivity activity = startMain();
        GDTADManager.showGDTSplashAd("");
        idle();
        ViewGroup overlay = overlay(activity);
        assertEquals(R.id.fl_container, overlay.getChildAt(0).getId());
        // With an empty id no ad view is added, yet the empty container is still removed after 3
        // s.
        assertEquals(0, ((ViewGroup) overlay.getChildAt(0)).getChildCount());
        waitFor(2900);
        assertEquals(1, overlay.getChildCount());
        waitFor(200);
        assertEquals(0, overlay.getChildCount());
    }

    private static void assertAd(ViewGroup container, String id) {
        assertEquals(R.id.fl_container, container.getId());
        View ad = container.getChildAt(0);
        // Follows first children down to a leaf, which must be a TextView whose text contains the
        // id.
        while (ad instanceof ViewGroup) {
            ad = ((ViewGroup) ad).getChildAt(0);
        }
        assertTrue(((TextView) ad).getText().toString().contains(id));
    }
}
