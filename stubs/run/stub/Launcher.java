/*
 * The start: stands for Android's launcher and for the game's C# side (Unity), not for the app.
 * Under Robolectric it starts the app as Android does (the manifest's application, then the
 * launcher MainActivity), with StubServer on 127.0.0.1 and the app's server settings pointing at
 * it, then plays the game's part from the script file named by -Dscript, one step a line:
 *   call CLASS.METHOD [ARG...]   a public method of the app, static or on MainActivity.activity;
 *                                ${server} in an argument is the stub server's address,
 *                                "" the empty string
 *   launch                       starts MainActivity anew, as a later launch does
 *   click ID                     clicks the view with that id name in the front window
 *   wait MS                      lets MS of clock time pass, background answers included
 *   grant | deny                 answers the app's pending permission request, as Android
 *                                hands it back to the activity that asked
 *   clipboard TEXT | android_id TEXT    the device's state
 *   wx auth|pay ERRCODE [CODE]   WeChat's answer, handed to WXEntryActivity
 * After each step it prints what the app did.
 */
package stub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvora.burnfight.shareinstall.listener.AppInstallAdapter;
import com.cyvora.burnfight.wxapi.WXEntryActivity;
import com.qq.e.union.demo.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final String[] PACKAGES = {"com.cyvora.burnfight.", "com.cyvora.burnfight.ad.",
            "com.cyvora.burnfight.util.", "com.cyvora.burnfight.shareinstall.", "com.bytedance.android.",
            "com.qq.e.union.demo.", ""};

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private StubServer server;
    private String base;
    private int unitySeen, toastsSeen, dialogsSeen, notificationsSeen;
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private Intent permissionAsked;
    private String lastOverlay = "", lastFront = "";

    @Test
    public void start() throws Exception {
        server = new StubServer(0, new File(System.getProperty("settings", "stubs/run/settings.json")));
        server.start();
        base = "http://127.0.0.1:" + server.port();
        System.setProperty("setting.url", base + "/index/setting");
        System.setProperty("action.log.url", base + "/travel_with_dog/userActionLog/addActionLogByNologin");
        try {
            androidId("3f2a9c4b8d7e6a15");
            System.out.println("> Android starts the app (stub server at " + base + ")");
            launch();
            report();
            for (String line : Files.readAllLines(new File(System.getProperty("script")).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                step(line.replace("${server}", base).split("\\s+"));
                report();
            }
        } finally {
            server.stop();
        }
    }

    private void step(String[] w) throws Exception {
        switch (w[0]) {
            case "call": call(w[1], Arrays.copyOfRange(w, 2, w.length)); break;
            case "launch": launch(); break;
            case "click": click(w[1]); break;
            case "wait": waitFor(Long.parseLong(w[1])); break;
            case "grant": answerPermission(true); break;
            case "deny": answerPermission(false); break;
            case "clipboard": clipboard().setPrimaryClip(ClipData.newPlainText("", w.length > 1 ? w[1] : "")); break;
            case "android_id": androidId(w[1]); break;
            case "wx": wx(w); break;
            default: throw new IllegalArgumentException("unknown step: " + w[0]);
        }
        idle();
    }

    /**
     * Every open activity is torn down before MainActivity is built again, but the Application
     * object and static state stay, which a new process on Android would not keep.
     */
    private void launch() {
        while (!activities.isEmpty()) {
            activities.pop().pause().stop().destroy();
        }
        open(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private void open(Class<? extends Activity> type, Intent intent) {
        activities.push(Robolectric.buildActivity(type, intent.setClass(app, type)).setup());
        idle();
    }

    private Activity front() {
        return activities.peek().get();
    }

    private void call(String target, String[] args) throws Exception {
        int dot = target.lastIndexOf('.');
        Class<?> type = null;
        for (String p : PACKAGES) {
            try {
                type = Class.forName(p + target.substring(0, dot));
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
        if (type == null) {
            throw new ClassNotFoundException(target);
        }
        for (Method m : type.getMethods()) {
            if (m.getName().equals(target.substring(dot + 1)) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(m.getParameterTypes()[i], args[i].equals("\"\"") ? "" : args[i]);
                }
                Object result = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : MainActivity.activity, values);
                if (m.getReturnType() != void.class) {
                    System.out.println("  returned: " + (result instanceof byte[] ? ((byte[]) result).length + " bytes" : result));
                }
                return;
            }
        }
        throw new NoSuchMethodException(target + " with " + args.length + " arguments");
    }

    private Object convert(Class<?> type, String arg) {
        if (type == int.class) return Integer.parseInt(arg);
        if (type == long.class) return Long.parseLong(arg);
        if (type == float.class) return Float.parseFloat(arg);
        if (type == boolean.class) return Boolean.parseBoolean(arg);
        if (type == Application.class) return app;
        if (type.isAssignableFrom(Activity.class)) return front();
        if (type == AppInstallAdapter.class) {
            return new AppInstallAdapter() {
                @Override
                public void onInstall(String appData) {
                    System.out.println("  onInstall: \"" + appData + "\"");
                }
            };
        }
        return arg;
    }

    private void click(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : front().getWindow().getDecorView();
        View view = root.findViewById(id != 0 ? id : app.getResources().getIdentifier(idName, "id", "android"));
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " in the front window");
        }
        // performClick calls the click listener directly, so a disabled view still clicks here,
        // unlike a tap on a device, which a disabled view ignores.
        view.performClick();
    }

    private void waitFor(long ms) throws InterruptedException {
        for (long done = 0; done < ms; done += 100) {
            Thread.sleep(20);
            // Each 100 ms of the main looper's clock costs only 20 ms of real time, so background
            // threads get far less time than the wait names, unlike a device, where they would run
            // for the whole wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - done)));
            startActivities();
        }
    }

    // Android hands the answer back through the activity's result dispatch, which clears its
    // pending-request flag and calls onRequestPermissionsResult.
    private void answerPermission(boolean grant) {
        if (permissionAsked == null) {
            System.out.println("  no permission request is pending");
            return;
        }
        String[] names = permissionAsked.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[names.length];
        // Every name gets the same answer, while Android lets the user allow some permissions and
        // refuse others in one request.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(names);
        }
        Intent asked = permissionAsked;
        permissionAsked = null;
        shadowOf(asker(names)).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PERMISSION_NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    // The activity whose last permission request asked for these names, the front one first.
    private Activity asker(String[] names) {
        for (ActivityController<? extends Activity> c : activities) {
            ShadowActivity.PermissionsRequest request = shadowOf(c.get()).getLastRequestedPermission();
            if (request != null && Arrays.equals(request.requestedPermissions, names)) {
                return c.get();
            }
        }
        throw new IllegalStateException("no activity asked for " + Arrays.toString(names));
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    // A device serves Settings.System's ANDROID_ID from Settings.Secure; Robolectric keeps two.
    private void androidId(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private void wx(String[] w) {
        BaseResp resp;
        if (w[1].equals("auth")) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = w.length > 3 ? w[3] : null;
            resp = auth;
        } else {
            resp = new PayResp();
        }
        resp.errCode = Integer.parseInt(w[2]);
        // WeChat hands a payment result to WXPayEntryActivity, not WXEntryActivity; here both
        // kinds go to WXEntryActivity, opened with an empty intent, and onResp is called on it
        // directly.
        open(WXEntryActivity.class, new Intent());
        ((WXEntryActivity) front()).onResp(resp);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        startActivities();
    }

    // The app's own activities it starts run, as Android would run them; other intents are shown.
    private void startActivities() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            String[] asked = intent.getStringArrayExtra(PERMISSION_NAMES);
            System.out.println(asked != null ? "  permission request: " + Arrays.toString(asked) : "  started: " + intent);
            if (asked != null) {
                permissionAsked = intent;
            }
            // Only intents naming a component in the app's own package are opened, while Android
            // would also resolve an implicit intent to the app's activities.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // The bottom activity is kept even when it finishes, whereas on Android finishing the last
        // activity leaves the task empty.
        while (activities.size() > 1 && front().isFinishing()) {
            System.out.println("  finished: " + front().getClass().getSimpleName());
            activities.pop().pause().stop().destroy();
        }
    }

    private void report() {
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("UnitySendMessage");
        for (; unitySeen < unity.size(); unitySeen++) {
            System.out.println("  game got: " + unity.get(unitySeen).msg);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        if (vibrator.getMilliseconds() > 0) {
            System.out.println("  vibration: " + vibrator.getMilliseconds() + " ms");
            ShadowVibrator.reset();
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog d = dialogs.get(dialogsSeen);
            ShadowAlertDialog a = d instanceof AlertDialog ? shadowOf((AlertDialog) d) : null;
            System.out.println("  dialog: " + (a == null ? d : a.getTitle() + " / " + a.getMessage())
                    + (d.isShowing() ? "" : " (closed)") + ", cancelable " + shadowOf(d).isCancelable());
        }
        List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; notificationsSeen < notes.size(); notificationsSeen++) {
            Notification n = notes.get(notificationsSeen);
            System.out.println("  notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
        }
        if (MainActivity.activity != null) {
            ViewGroup content = MainActivity.activity.findViewById(android.R.id.content);
            String overlay = content.getChildCount() > 1 ? tree(content.getChildAt(1), "    ") : "";
            if (!overlay.equals(lastOverlay)) {
                System.out.print("  overlay container:\n" + overlay);
                lastOverlay = overlay;
            }
        }
        if (!(front() instanceof MainActivity)) {
            String screen = tree(front().findViewById(android.R.id.content), "    ");
            if (!screen.equals(lastFront)) {
                System.out.print("  front activity " + front().getClass().getSimpleName() + ":\n" + screen);
                lastFront = screen;
            }
        }
    }

    private String tree(View v, String indent) {
        StringBuilder out = new StringBuilder(indent + v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                out.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
            if (lp.leftMargin != 0 || lp.topMargin != 0 || lp.width > 0 || lp.height > 0) {
                out.append(" at ").append(lp.leftMargin).append(',').append(lp.topMargin)
                        .append(" size ").append(lp.width).append('x').append(lp.height);
            }
        }
        out.append(v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " (gone)" : " (hidden)").append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(tree(((ViewGroup) v).getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }
}
