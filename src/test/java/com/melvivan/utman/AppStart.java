package com.melvivan.utman;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.service.ServiceConstants;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command: opens the app in Robolectric as the launcher would and prints each screen it reaches.
 * <pre>
 * mvn -q test -Dtest=AppStart                                  # launcher screen, then the screens it opens
 * mvn -q test -Dtest=AppStart -Droute=/ui/main                 # open a route (or an activity class name)
 * mvn -q test -Dtest=AppStart -Droute=/ui/main -Dclicks=Settings,id/btn_back
 * mvn -q test -Dtest=AppStart -Ddeny=android.permission.WRITE_EXTERNAL_STORAGE   # the user refuses these
 * mvn -q test -Dtest=AppStart -Droute=/ui/main -Dapps=com.example.a -Dclicks=long:com.example.a,restart
 * mvn -q test -Dtest=AppStart -Dserver=on -Droute=/ui/activity/login "-Dclicks=id/phone_num_edit=138,..."  # typing
 * mvn -q test -Dtest=AppStart -Dpad=ble "-Dclicks=Search,HJ D3"   # a gamepad in range (-Dpad=usb: plugged in)
 * </pre>
 * A click token is a view's text or {@code id/<name>} ({@code id/<name>=<text>} types into that field),
 * {@code long:} before it presses long, {@code restart} closes the
 * screen on top and opens it again, {@code back} presses back, {@code front:<package>} puts another app in front, {@code tap:<x>/<y>} taps that point of the screen, {@code swipe:id/<name>} drags that view's content leftwards,
 * {@code press:<keycode>} and {@code stick:<x>/<y>} press the USB pad's key and move its stick, {@code press:<x>/<y>} touches an HSPro's surface, {@code camera:<png>} and {@code camera:screen}
 * hold a picture up to the camera, {@code paste:id/<name>} pastes the clipboard's text there; after each click the screen that is on top is printed and
 * saved as a picture, {@code target/screens/<n>-<screen>.png}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = standin.UsbCable.class)
public class AppStart {
    private static String lastToast;
    private static int shown;
    private static int servicesRun; // the started services run so far
    private static org.robolectric.android.controller.ActivityController<?> controller; // of the last screen opened
    private static standin.Gamepad pad; // in range or plugged in by USB
    private static final List<org.robolectric.android.controller.ActivityController<?>> opened = new ArrayList<>();
    private static final java.util.Set<Activity> covered = new java.util.HashSet<>(); // paused under another screen
    private static final java.util.Map<Class<? extends android.app.Service>, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();
    private static final java.util.Map<Class<?>, Integer> lastStart = new java.util.HashMap<>(); // each service's last start id

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's Rx io work runs in turn on the main thread, which this host drives
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // screens draw a frame each time the clock moves on, so an endless animation does not run the clock away
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // the user grants what the manifest asks for, but what -Ddeny names
        List<String> granted = new ArrayList<>(Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions));
        granted.removeAll(Arrays.asList(System.getProperty("deny", "").split(",")));
        shadowOf(app).grantPermissions(granted.toArray(new String[0]));
        // stand-ins the run asks for
        if (System.getProperty("pad", "").startsWith("ble")) { // -Dpad=ble[:<model>], e.g. ble:HSPro, ble:Xmax (a D3 by default)
            pad = standin.Gamepad.inRange((System.getProperty("pad") + ":D3").split(":")[1]);
        } else if (System.getProperty("pad", "").startsWith("usb")) { // -Dpad=usb[:<firmware>], e.g. usb:30.8.0
            String[] firmware = (System.getProperty("pad") + ":8.5.0").substring(4).split("[.:]");
            pad = standin.Gamepad.attachUsb();
            pad.hardware = Integer.parseInt(firmware[0]);
            pad.software = Integer.parseInt(firmware[1]);
            pad.patch = Integer.parseInt(firmware[2]);
            standin.Gamepad.hostDeviceService();
        }
        String server = System.getProperty("server", ""); // -Dserver=on (files in target/server) or =<folder>
        if (!server.isEmpty()) {
            standin.AppServer.start(new java.io.File(server.equals("on") ? "target/server" : server));
        }
        if ("on".equals(System.getProperty("touchserver"))) { // the touch server and adbd on this machine
            standin.TouchServer.start(standin.TouchServer.dataPort());
            standin.Adbd.start(7888);
        }
        for (String pkg : System.getProperty("apps", "").split(",")) { // apps installed on the host: -Dapps=pkg1,pkg2
            if (!pkg.isEmpty()) TestSupport.install(pkg);
        }
        for (String action : new String[]{android.provider.Settings.ACTION_SETTINGS, // the host's settings pages
                android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS}) {
            android.content.ComponentName page = new android.content.ComponentName("com.android.settings", action);
            android.content.IntentFilter filter = new android.content.IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(page);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(page, filter);
        }
        if (System.getProperty("camera") != null) { // a picture held up to the phone's camera: -Dcamera=<png>
            standin.HostCamera.show(picture(System.getProperty("camera")));
        }
        String game = System.getProperty("game"); // -Dgame=<package>: that game is in front, in the mode its launch picks
        if (game != null) {
            inFront(app, game);
        }
        Activity top = open(null, screen(app, System.getProperty("route", "")));
        top = top == null ? null : follow(app, top);
        String clicks = System.getProperty("clicks", "");
        for (String token : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            if (token.equals("restart")) { // the user closes the screen and opens it anew
                System.out.println("\n>> restart");
                controller.pause().stop().destroy();
                top = open(top, top.getIntent());
                continue;
            }
            if (token.equals("back")) { // the user presses back: the screen below comes on top when this one leaves
                System.out.println("\n>> back");
                top.onBackPressed();
                idle();
                Activity below = screenBelow(top);
                if (below == top) {
                    controller.pause().resume(); // a screen that stays resumes
                }
                top = follow(app, below); // and what it starts on coming back
                continue;
            }
            if (token.startsWith("game:") || token.startsWith("route:")) { // once the pad is linked: game:<package>, route:<route or class>
                System.out.println("\n>> " + token);
                if (token.startsWith("game:")) {
                    inFront(app, token.substring(5));
                } else {
                    top = follow(app, open(top, screen(app, token.substring(6))));
                }
                continue;
            }
            if (token.startsWith("front:")) { // the user switches to another app: front:<package>
                System.out.println("\n>> front " + token.substring(6));
                toFront(token.substring(6));
                top = follow(app, top);
                continue;
            }
            // the user reads the screen for a second, while its work goes on
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            if (token.equals("unplug")) { // with -Dpad=usb: the user pulls the pad's cable
                System.out.println("\n>> unplug");
                standin.Gamepad.detachUsb();
                idle();
                top = follow(app, top);
                continue;
            }
            if (token.startsWith("press:") || token.startsWith("stick:")) { // the pad's key pressed and let go: press:<keycode>,
                // or an HSPro's surface touched at a point and let go: press:<x>/<y>; its stick moved from rest: stick:<x>/<y>
                System.out.println("\n>> " + token + (pad == null ? " (no pad)" : ""));
                String[] value = token.substring(6).split("/");
                if (pad != null && token.startsWith("press:") && value.length == 2) {
                    pad.touch(Integer.parseInt(value[0]), Integer.parseInt(value[1]));
                } else if (pad != null && token.startsWith("press:")) {
                    pad.press(Integer.parseInt(value[0]));
                } else if (pad != null) {
                    pad.stick(Integer.parseInt(value[0]), Integer.parseInt(value[1]));
                }
                Thread.sleep(200); // the app reads the pad's reports on its own thread
                idle();
                print(top);
                continue;
            }
            if (token.startsWith("tap:")) { // a finger's tap at that point of the screen: tap:<x>/<y>
                System.out.println("\n>> " + token);
                String[] at = token.substring(4).split("/");
                tap(top, Integer.parseInt(at[0]), Integer.parseInt(at[1]));
                idle();
                top = follow(app, top);
                continue;
            }
            if (token.startsWith("swipe:")) { // a finger drags that view's content from its right end to its left: swipe:id/<name>
                System.out.println("\n>> " + token);
                View list = find(top.getWindow().getDecorView(), token.substring(6));
                int[] at = new int[2];
                list.getLocationInWindow(at);
                long now = android.os.SystemClock.uptimeMillis();
                for (int step = 0; step <= 10; step++) {
                    top.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + step * 20, step == 0 ? 0 : step == 10 ? 1 : 2,
                            at[0] + (list.getWidth() - 1) * (10 - step) / 10f, at[1] + list.getHeight() / 2f, 0)); // down, moves, up
                }
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                print(top);
                continue;
            }
            if (token.startsWith("camera:")) { // a picture held up to the camera from now on: camera:<png>, camera:screen (the windows on top)
                System.out.println("\n>> " + token);
                standin.HostCamera.show(token.equals("camera:screen") ? shot(top) : picture(token.substring(7)));
                continue;
            }
            if (token.startsWith("paste:")) { // the user pastes the clipboard's text into that field: paste:id/<name>
                token = token.substring(6) + "=" + ((android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText();
            }
            boolean longPress = token.startsWith("long:"); // a long press on the view: long:<text or id/name>
            String[] typed = token.substring(longPress ? 5 : 0).split("=", 2); // id/<name>=<text> types into that field
            View view = null;
            for (View root : windows(top)) { // the topmost window that holds it takes the click
                View found = find(root, typed[0].trim());
                view = found != null ? found : view;
            }
            if (typed.length > 1 && view instanceof TextView) {
                ((TextView) view).setText(typed[1]);
                System.out.println("\n>> type " + token);
                continue;
            }
            boolean overlay = view != null && overlays().contains(view.getRootView());
            while (view != null && !overlay && !view.isClickable() && view.getParent() instanceof View
                    && !(view.getParent() instanceof android.widget.AdapterView)) {
                view = (View) view.getParent();
            }
            System.out.println("\n>> click " + token + (view == null ? " (not found)" : ""));
            if (view != null) {
                if (longPress) {
                    view.performLongClick();
                } else if (overlay) {
                    tap(view, 5, 5);
                } else if (view.getParent() instanceof android.widget.AdapterView) { // a list row
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                    list.performItemClick(view, list.getPositionForView(view), 0);
                } else {
                    view.performClick();
                }
                idle();
                Activity shown = follow(app, top);
                Activity below = screenBelow(shown);
                if (below != shown) {
                    idle();
                    print(below);
                }
                top = below;
            }
        }
    }

    /** Opens the screens that top and the ones after it start, and prints the last once its own work is done. */
    private static Activity follow(Application app, Activity top) throws InterruptedException {
        for (int steps = 0; steps < 8; steps++) {
            Activity next = open(top, nextStarted(app, top));
            if (next == null) {
                break;
            }
            top = next;
        }
        print(top);
        return top;
    }

    /** When top has finished, the screen below it (still open) comes back on top, takes the result it asked for, and resumes; else top. */
    private static Activity screenBelow(Activity top) {
        for (int i = opened.size() - 1; top.isFinishing() && i >= 0; i--) {
            Activity below = opened.get(i).get();
            if (!below.isFinishing() && !below.isDestroyed()) {
                controller = covered.remove(below) ? opened.get(i) : opened.get(i).pause();
                for (org.robolectric.shadows.ShadowActivity.IntentForResult asked; (asked = shadowOf(below).getNextStartedActivityForResult()) != null; ) {
                    if (asked.intent.filterEquals(top.getIntent())) { // it started top for a result: the result comes back to it
                        shadowOf(below).receiveResult(asked.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                        break;
                    }
                }
                top = controller.resume().get();
                idle(); // it lays out anew before it is seen
            }
        }
        return top;
    }

    /** The screen's window, its dialog and the app's overlays, bottom to top. */
    private static List<View> windows(Activity top) {
        List<View> windows = new ArrayList<>();
        windows.add(top.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            windows.add(dialog.getWindow().getDecorView());
        }
        windows.addAll(overlays());
        return windows;
    }

    /** The picture in a PNG file. */
    private static Bitmap picture(String png) throws IOException {
        try (java.io.InputStream picture = new java.io.FileInputStream(png)) { // decodeFile closes through a libcore call this JDK refuses
            return android.graphics.BitmapFactory.decodeStream(picture);
        }
    }

    /** The picture of the windows on top, each drawn where it shows on the screen. */
    private static Bitmap shot(Activity top) {
        View screen = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows(top)) {
            android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
            android.graphics.Rect at = new android.graphics.Rect();
            android.view.Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), params.x, params.y, at);
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.translate(-at.left, -at.top);
        }
        return bitmap;
    }

    /** That game is in front, in the strategy mode its launch picks for the selected pad. */
    private static void inFront(Application app, String game) {
        ServiceConstants.currentPackage = game;
        HjStrategyHelper.getInstance().obtainStrategy(HjStrategyHelper.getInstance().resolveMode(HJDeviceManager.getInstance().getSelectedHJDevice(), game), app, HJDeviceManager.getInstance().getSelectedHJDevice(), game);
    }

    /** The screen a route (or an activity class) opens; none, the launcher's. */
    private static Intent screen(Application app, String route) throws ClassNotFoundException {
        if (route.isEmpty()) {
            return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else if (route.startsWith("/")) {
            ARouter.getInstance().build(route).navigation(app);
            idle();
            return shadowOf(app).getNextStartedActivity();
        }
        return new Intent(app, Class.forName(route));
    }

    /** The app's windows over other apps (system window types), as against its screens and dialogs. */
    private static List<View> overlays() {
        List<View> overlays = new ArrayList<>(TestSupport.overlays());
        overlays.removeIf(view -> !(view.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)
                || ((android.view.WindowManager.LayoutParams) view.getLayoutParams()).type < android.view.WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW);
        return overlays;
    }

    /** A finger's tap at x, y of the view, for overlays that read touches rather than clicks. */
    private static void tap(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger's tap at x, y of the screen: the topmost window there takes it. */
    private static void tap(Activity top, int x, int y) {
        List<View> windows = windows(top);
        for (int i = windows.size() - 1; i >= 0; i--) {
            int[] at = new int[2];
            windows.get(i).getLocationOnScreen(at);
            if (x >= at[0] && y >= at[1] && x < at[0] + windows.get(i).getWidth() && y < at[1] + windows.get(i).getHeight()) {
                tap(windows.get(i), x - at[0], y - at[1]);
                return;
            }
        }
    }

    /** The host puts this app in front: it is the most recently used. */
    private static void toFront(String pkg) {
        long now = System.currentTimeMillis();
        shadowOf((android.app.usage.UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.USAGE_STATS_SERVICE))
                .addUsageStats(android.app.usage.UsageStatsManager.INTERVAL_DAILY, org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
                        .newBuilder().setPackageName(pkg).setFirstTimeStamp(now).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    /** With -Dservices=on the host runs the services the app starts, and fires its alarms when they are due. */
    private static void runServices(Application app) {
        if (!"on".equals(System.getProperty("services"))) {
            return;
        }
        // a service that stopped itself after its last start is destroyed; a start creates it anew
        services.values().removeIf(s -> shadowOf(s.get()).isStoppedBySelf() && shadowOf(s.get()).getStopSelfId() == lastStart.get(s.get().getClass()) && s.destroy() != null);
        for (List<Intent> started = shadowOf(app).getAllStartedServices(); servicesRun < started.size(); servicesRun++) {
            Intent start = started.get(servicesRun);
            if (!System.getProperty("pad", "").isEmpty() && start.getComponent().getClassName().equals(com.melvivan.utman.hjdevice.HJDeviceService.class.getName())) {
                continue; // the pad's stand-in runs the device service
            }
            try {
                Class<? extends android.app.Service> cls = Class.forName(start.getComponent().getClassName()).asSubclass(android.app.Service.class);
                Intent intent = start;
                services.computeIfAbsent(cls, c -> Robolectric.<android.app.Service>buildService((Class<android.app.Service>) c, intent).create()).withIntent(start).startCommand(0, servicesRun + 1);
                lastStart.put(cls, servicesRun + 1);
                System.out.println("  [service] " + cls.getSimpleName() + " " + start.getExtras());
            } catch (ReflectiveOperationException | RuntimeException e) {
                System.out.println("  [service] " + start + " failed: " + e);
            }
        }
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        if (alarm != null && alarm.triggerAtTime <= android.os.SystemClock.elapsedRealtime()) {
            alarms.fireAlarm(alarm);
        }
    }

    /** The next screen that top or the app starts, given the screen's background work up to ten seconds. */
    private static Intent nextStarted(Application app, Activity top) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent intent = top == null ? null : shadowOf(top).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            runServices(app);
        }
        return null;
    }

    private static Activity open(Activity from, Intent intent) throws InterruptedException {
        if (intent == null) {
            return null;
        }
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) { // answered for the screen that asks
            if (from == null || from.isFinishing()) {
                return null;
            }
            answerPermissionRequest(from);
            return open(from, nextStarted(RuntimeEnvironment.getApplication(), from));
        }
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.ResolveInfo resolved = intent.getComponent() == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
        if (resolved != null && app.getPackageName().equals(resolved.activityInfo.packageName)) { // an action the app's own screen takes
            return open(from, new Intent(intent).setClassName(app, resolved.activityInfo.name));
        }
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (!app.getPackageName().equals(pkg)) { // a screen of the system or of another app: the host's part
            System.out.println("\n>> the host opens " + intent);
            boolean page = pkg == null || app.getPackageManager().getLaunchIntentForPackage(pkg) == null; // the user comes back
            if (from != null && controller.get() == from) {
                controller.pause(); // the host's screen covers the app's while the user is on it
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            String deny = System.getProperty("deny", "");
            if (android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction()) && !deny.contains("SYSTEM_ALERT_WINDOW")) {
                org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true); // the user turns the overlay on
            }
            if (android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS.equals(intent.getAction()) && !deny.contains("ADB_ENABLED")) {
                android.provider.Settings.Secure.putInt(app.getContentResolver(), android.provider.Settings.Global.ADB_ENABLED, 1); // and USB debugging
            }
            org.robolectric.shadows.ShadowActivity.IntentForResult asked = from == null ? null : shadowOf(from).getNextStartedActivityForResult();
            if (asked != null && asked.requestCode >= 0 && asked.intent.filterEquals(intent)) { // the user allows what the prompt asks, but -Ddeny=<its class>
                boolean refused = Arrays.stream(deny.split(",")).anyMatch(d -> !d.isEmpty() && String.valueOf(intent.getComponent()).contains(d));
                shadowOf(from).receiveResult(intent, refused ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent());
                System.out.println("  [host] answered " + (refused ? "no" : "yes"));
            }
            if (!page) {
                toFront(pkg);
            } else if (from != null && controller.get() == from) {
                controller.resume();
            }
            idle();
            return open(from, nextStarted(app, from)); // the app's next screen, once the host's is left
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (controller != null && !controller.get().isFinishing() && !controller.get().isDestroyed() && covered.add(controller.get())) {
                controller.pause(); // the screen on top pauses under the one that comes
            }
            for (org.robolectric.android.controller.ActivityController<?> screen : opened) { // finished screens go
                if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                    (covered.remove(screen.get()) ? screen : screen.pause()).stop().destroy();
                }
            }
            boolean singleTask = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
            for (org.robolectric.android.controller.ActivityController<?> screen : opened) { // a single-task screen gets the intent
                if (singleTask && screen.get().getClass() == cls && !screen.get().isFinishing() && !screen.get().isDestroyed()) {
                    controller = covered.remove(screen.get()) ? screen.newIntent(intent).resume() : screen.newIntent(intent);
                    return from == screen.get() ? open(from, nextStarted(app, from)) : screen.get();
                }
            }
            controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            opened.add(controller);
            idle();
            for (Intent more; singleTask && (more = shadowOf(app).peekNextStartedActivity()) != null && intent.filterEquals(more); ) {
                controller.newIntent(shadowOf(app).getNextStartedActivity()); // and so do the starts of it that came with this one
            }
            answerPermissionRequest(activity);
            print(activity);
            return activity;
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user answers the screen's permission request: yes to what the host holds, no to the rest. */
    private static void answerPermissionRequest(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(org.robolectric.shadows.ShadowChoreographer.getFrameDelay());
    }

    private static void print(Activity activity) {
        System.out.println("\n== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : "")
                + "   " + save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName()));
        dump(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            dump(dialog.getWindow().getDecorView(), "    ");
        }
        for (View overlay : overlays()) {
            System.out.println("  [overlay]");
            dump(overlay, "    ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast == null && ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() instanceof TextView) {
            toast = ((TextView) ShadowToast.getLatestToast().getView()).getText().toString(); // a toast of its own view (TastyToast)
        }
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  [toast] " + toast);
        }
        lastToast = toast;
    }

    /** Draws the window into target/screens/<n>-<name>.png and returns that path. */
    private static String save(View root, String name) {
        java.io.File file = new java.io.File("target/screens", ++shown + "-" + name + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return e.toString();
        }
        return file.getPath();
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                + (view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked() ? " [on]" : "");
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), id.isEmpty() && text.isEmpty() ? indent : indent + "  ");
            }
        }
    }

    static View find(View view, String token) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (token.startsWith("id/") && view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                && view.getResources().getResourceEntryName(view.getId()).equals(token.substring(3))) {
            return view;
        }
        if (view instanceof TextView && token.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), token);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
