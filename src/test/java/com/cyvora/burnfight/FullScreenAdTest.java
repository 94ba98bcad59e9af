/*
 * Tests the full-screen ad activity started from MainActivity. The intent carries the code id as
 * the ICode extra, and the ad view sits over a UnityPlayer. Its count down keeps the close button
 * hidden until it runs out. An empty code id shows a load error toast.
 */
package com.cyvora.burnfight;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.union.demo.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FullScreenAdTest extends AppRun {

    private ADFullScreenActivity startFullScreen(String codeId) {
        MainActivity main = startMain();
        ADFullScreenActivity.start(main, codeId);
        // Robolectric only records the start, so the activity is built from that recorded intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ADFullScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(codeId, intent.getStringExtra("ICode"));
        ADFullScreenActivity activity = Robolectric.buildActivity(ADFullScreenActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void showsAdOverGameCountsDownThenCloses() {
        ADFullScreenActivity activity = startFullScreen("full-screen-3");
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        View ad = content.getChildAt(1);
        assertEquals("查看详情", ((TextView) ad.findViewById(R.id.tv_state)).getText().toString());
        TextView countDown = ad.findViewById(R.id.tv_count_down);
        View close = ad.findViewById(R.id.iv_close);
        String first = countDown.getText().toString();
        // The count down starts at 2 or 3.
        assertTrue(first, first.matches("[23]"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // After 2 s of looper time the count has dropped by 2, e.g. from 3 to 1.
        assertEquals(Integer.parseInt(first) - 2, Integer.parseInt(countDown.getText().toString()));
        assertTrue(close.getVisibility() != View.VISIBLE);
        // 1.1 s more ends the count and shows the close button, and clicking it finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertFalse(activity.isFinishing());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyCodeIdToastsLoadError() {
        startFullScreen("");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("load error : "));
    }
}
