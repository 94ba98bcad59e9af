/*
 * Base class for the Robolectric tests. Each test starts on a device whose ANDROID_ID is set in
 * both secure and system settings, and can start a stub HTTP server whose settings answer is the
 * JSON it is given. Tests launch MainActivity through startMain, drive the main looper with idle
 * or waitFor, and read what the game was sent by collecting the UnitySendMessage log lines through
 * unity(). Tests that need the stub call startServer before startMain, and stopServer stops it
 * after each test.
 */
package com.cyvora.burnfight;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.qq.e.union.demo.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The app as Android starts it, on a device with an ANDROID_ID, and what the game gets from it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    /**
     * The app's own Application subclass (a UnionApplication, as AppStartTest checks), used by
     * every helper and subclass for settings, preferences and system services.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until startServer runs, so stopServer has nothing to stop in tests without a
     * server.
     */
    protected StubServer server;

    @Before
    public void device() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c4b8d7e6a15");
        // The same id also goes into System settings, so code reading it from either table gets
        // this value.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c4b8d7e6a15");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The stub server answering settings; the app's addresses point at it. */
    protected String startServer(String settingsJson) throws Exception {
        // The stub reads its settings answer from a file, so the JSON is written to a temp file
        // first, encoded as UTF-8.
        File settings = File.createTempFile("settings", ".json");
        java.nio.file.Files.write(settings.toPath(), settingsJson.getBytes("UTF-8"));
        // Port 0 leaves the choice of port to the stub; the bound port is read back with port() to
        // build the base URL.
        server = new StubServer(0, settings);
        server.start();
        String base = "http://127.0.0.1:" + server.port();
        // Both URLs reach the app through system properties and point at paths on the stub, e.g.
        // base plus /index/setting.
        System.setProperty("setting.url", base + "/index/setting");
        System.setProperty("action.log.url", base + "/travel_with_dog/userActionLog/addActionLogByNologin");
        return base;
    }

    protected MainActivity startMain() {
        // setup() runs create, start, resume and visible, and idle then runs whatever those steps
        // posted to the main looper.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Returns the static field MainActivity.activity, not the instance the controller built.
        return MainActivity.activity;
    }

    /** The container over the Unity view that holds every ad view. */
    protected static ViewGroup overlay(MainActivity activity) {
        // Child 0 of the content view is the UnityPlayer and child 1 is this overlay, as
        // AppStartTest asserts; the cast fails if that layout changes.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
    }

    /** Answers the activity's last permission request. */
    protected static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission, either all granted or all denied.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting also updates the shadow application, so later permission checks see the
            // grant and not only the callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Robolectric shows no dialog, so the result is delivered straight to the activity, and
        // idle runs what the activity posted in response.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms of clock time pass, with time for background requests to answer. */
    protected static void waitFor(long ms) throws InterruptedException {
        // Looper time moves in steps of up to 100 ms, each after 20 ms of real sleep so background
        // threads can answer. For example, ms=250 advances 100, 100, then 50 ms and sleeps 60 ms
        // in all.
        for (long done = 0; done < ms; done += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - done)));
        }
    }

    /** What the game got so far, as "method(value)". */
    protected static List<String> unity() {
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            // Drops the SDKManager. prefix, so SDKManager.SetNotch(0) becomes SetNotch(0).
            got.add(item.msg.substring("SDKManager.".length()));
        }
        return got;
    }
}
