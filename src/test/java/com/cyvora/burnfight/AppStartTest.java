/*
 * Tests the app's launch behaviour. On a first run it checks the permission request and the
 * messages sent to the game. It checks the agreement page with its action log, links and close
 * toast. It also checks which splash screen a later launch opens and the invite code read from the
 * clipboard. The stored KeyNeedShowAgree flag decides whether a launch comes after the agreement.
 * Started activities are read from Robolectric's record of intents, skipping permission-request
 * intents, with polling while background requests answer.
 */
package com.cyvora.burnfight;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.cyvora.burnfight.callback.CallBackListener;
import com.cyvora.burnfight.util.CommonUtil;
import com.qq.e.union.demo.MainActivity;
import com.qq.e.union.demo.SplashActivity;
import com.qq.e.union.demo.SplashActivity1;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppRun {
    /**
     * Settings answer with control.splashAD set to "1"; the splash-off test uses "0".
     */
    private static final String SPLASH_ON = "{\"data\":{\"control\":{\"splashAD\":\"1\"}}}";

    @Test
    public void firstRunRequestsPermissionsThenSendsDeviceIdAndNotch() {
        // RuntimeEnvironment gives the app's own Application subclass, not a plain Application.
        assertTrue(app instanceof com.bytedance.android.UnionApplication);
        MainActivity activity = startMain();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertEquals(2, content.getChildCount());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The first launch asks for the SDK permission group with request code 1008; the agreement
        // test later expects the same code.
        assertEquals(1008, request.requestCode);
        assertArrayEquals(com.cyvora.burnfight.content.PermissionApply.ANDROID_PERMISSION_GROUP_SDK, request.requestedPermissions);
        // Before any answer, only SetNotch(0) reaches the game; the device id follows only once
        // permissions are granted.
        assertEquals("[SetNotch(0)]", unity().toString());

        answerPermissions(activity, true);
        // The id sent is the ANDROID_ID set in device(), and the overlay still holds no view.
        assertEquals("[SetNotch(0), SendDeviceId(3f2a9c4b8d7e6a15)]", unity().toString());
        assertEquals(0, ((ViewGroup) content.getChildAt(1)).getChildCount());
    }

    // Android 6 asks at run time too; before Android 10 the id is the telephony one, which a
    // device without telephony lacks.
    @Test
    public void android6AsksForPermissionsAndNoTelephonyIdSendsNothing() {
        // Robolectric's SDK level is changed by rewriting the static field, so code branching on
        // SDK_INT takes its Android 6 path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        MainActivity activity = startMain();
        assertEquals(1008, shadowOf(activity).getLastRequestedPermission().requestCode);
        answerPermissions(activity, true);
        assertEquals("[SetNotch(0)]", unity().toString());
    }

    @Test
    public void settingsRequestFailureReachesListener() throws Exception {
        // A one-element array lets the anonymous listener hand its message back to the test.
        String[] failed = new String[1];
        // Port 1 on the loopback address is expected to refuse the connection, so only onFailed
        // should run.
        RxNoHttpManager.rxNoHttpUtilsPost("http://127.0.0.1:1/index/setting", new HashMap<>(), new CallBackListener() {
            @Override
            public void onSuccess(Object msg) {
            }

            @Override
            public void onFailed(String errMsg) {
                failed[0] = errMsg;
            }
        });
        // Polls at most 100 times, about 2 s of real sleep, and stops as soon as the message
        // arrives.
        for (int i = 0; failed[0] == null && i < 100; i++) {
            waitFor(100);
        }
        assertNotNull(failed[0]);
    }

    @Test
    public void agreementPageLogsLinksAndAgrees() throws Exception {
        // Empty settings JSON: here the stub only has to record the action log.
        startServer("{}");
        MainActivity activity = startMain();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // Shows the agreement page in the overlay, which posts one action log to the stub.
        ADManager.showPermission();
        idle();
        // Waits up to 200 rounds for the log request to reach the stub's actions list.
        for (int i = 0; server.actions.isEmpty() && i < 200; i++) {
            waitFor(100);
        }
        assertEquals(1, server.actions.size());
        // Each recorded action maps field names to values; param holds the logged JSON, whose imei
        // equals the ANDROID_ID from device().
        JSONObject param = new JSONObject(server.actions.get(0).get("param"));
        assertEquals("0", param.getString("channelId"));
        assertEquals("1", param.getString("groupName"));
        assertEquals("1001", param.getString("action"));
        assertEquals("3f2a9c4b8d7e6a15", param.getString("imei"));
        // Showing the page moves the page counter to 1, and agreeing moves it to 2.
        assertEquals(1, ADManager.getPageChange());

        View page = overlay(activity).getChildAt(0);
        assertEquals(R.id.rl_container, page.getId());
        // Each link click starts a VIEW intent for its page, taken in order through next().
        page.findViewById(R.id.tv_profile).performClick();
        assertView("https://api.publisher.example/mangeDogPage/policy/privacy.html");
        page.findViewById(R.id.tv_service).performClick();
        assertView("https://api.publisher.example/mangeDogPage/policy/service.html");

        // Agreeing stores KeyNeedShowAgree as false and hides the page. It also asks for
        // permissions again through a new request object with the same code 1008.
        page.findViewById(R.id.tv_agree).performClick();
        idle();
        assertFalse(CommonUtil.getSysBoolMap("KeyNeedShowAgree", true));
        assertTrue(page.getVisibility() != View.VISIBLE);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertEquals(1008, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(2, ADManager.getPageChange());
    }

    @Test
    public void closeToastAtMostOnceIn2s() throws Exception {
        startServer("{}");
        MainActivity activity = startMain();
        ADManager.showPermission();
        idle();
        View close = overlay(activity).getChildAt(0).findViewById(R.id.rl_close);
        close.performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("请同意授权，否则将无法使用APP功能", ShadowToast.getTextOfLatestToast());
        waitFor(1900);
        close.performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        waitFor(100);
        close.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void laterLaunchesOpenSplashScreensInTurnAndSendInviteCode() throws Exception {
        // The agreement is already given and the clipboard carries ggicode X, so this launch sends
        // the code to the game and opens a splash.
        startServer(SPLASH_ON);
        CommonUtil.addSysBoolMap("KeyNeedShowAgree", false);
        clipboard("{\"ggicode\":\"X\"}");
        startMain();
        assertEquals(SplashActivity1.class.getName(), awaitStarted());
        assertTrue(unity().contains("inviteCodeBack(X)"));
        // SplashKey in my_sp tracks which splash comes next: launches alternate SplashActivity1,
        // SplashActivity, then SplashActivity1 again.
        assertEquals(1, app.getSharedPreferences("my_sp", 0).getInt("SplashKey", 0));
        startMain();
        assertEquals(SplashActivity.class.getName(), awaitStarted());
        startMain();
        assertEquals(SplashActivity1.class.getName(), awaitStarted());
        // Every started intent has been consumed, so nothing else was launched.
        assertNull(next());
    }

    // Until the agreement is given, a launch neither asks for settings nor reads the invite code.
    @Test
    public void agreementNotGivenOpensNoSplash() throws Exception {
        startServer(SPLASH_ON);
        clipboard("{\"ggicode\":\"X\"}");
        startMain();
        assertNull(awaitStarted());
        assertFalse(unity().toString().contains("inviteCodeBack"));
    }

    @Test
    public void splashOffAndClipboardWithoutCode() throws Exception {
        startServer("{\"data\":{\"control\":{\"splashAD\":\"0\"}}}");
        CommonUtil.addSysBoolMap("KeyNeedShowAgree", false);
        startMain();
        assertNull(awaitStarted());
        assertTrue(unity().contains("inviteCodeBack()"));
        clipboard("X");
        startMain();
        clipboard("{\"other\":\"X\"}");
        startMain();
        assertEquals(3, java.util.Collections.frequency(unity(), "inviteCodeBack()"));
    }

    /**
     * Puts the text on the system clipboard as a plain-text clip labelled code.
     */
    private void clipboard(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("code", text));
    }

    // The next started activity, past Android's permission requests.
    private Intent next() {
        Intent intent;
        // Robolectric records runtime permission requests as started activities with this action,
        // so they are drained until a real start or null.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    // Waits (at most ~4 s of real time) for the settings answer to start an activity.
    private String awaitStarted() throws InterruptedException {
        Intent intent = next();
        for (int i = 0; intent == null && i < 200; i++) {
            waitFor(100);
            intent = next();
        }
        // Returns the started component's class name, or null when nothing started within the
        // wait.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void assertView(String url) {
        // The next started activity must be a VIEW intent for exactly this URL.
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
