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
 * mvn -q test -Dtest=AppStart -Dserver=on -Droute=/ui/activity/login "-Dclicks=id/phone_num_edit=138,..."  # typing
 * </pre>
 * A click token is a view's text or {@code id/<name>} ({@code id/<name>=<text>} types into that field); after each click the screen that is on top is printed and
 * saved as a picture, {@code target/screens/<n>-<screen>.png}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = standin.UsbCable.class)
public class AppStart {
    private static String lastToast;
    private static int shown;
    private static final List<org.robolectric.android.controller.ActivityController<?>> SCREENS = new ArrayList<>();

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
        if ("ble".equals(System.getProperty("pad"))) {
            standin.Gamepad.inRange();
        } else if ("usb".equals(System.getProperty("pad"))) {
            standin.Gamepad.attachUsb();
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
        String route = System.getProperty("route", "");
        Intent intent;
        if (route.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else if (route.startsWith("/")) {
            ARouter.getInstance().build(route).navigation(app);
            idle();
            intent = shadowOf(app).getNextStartedActivity();
        } else {
            intent = new Intent(app, Class.forName(route));
        }
        Activity top = follow(app, open(intent));
        String clicks = System.getProperty("clicks", "");
        for (String token : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            // the user reads the screen for a second, while its work goes on
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            String[] typed = token.split("=", 2); // id/<name>=<text> types the text into that field
            boolean unplug = token.equals("unplug"); // with -Dpad=usb: the user pulls the pad's cable
            View view = unplug ? top.getWindow().getDecorView() : find(top.getWindow().getDecorView(), typed[0].trim());
            if (typed.length > 1 && view instanceof TextView) {
                ((TextView) view).setText(typed[1]);
                System.out.println("\n>> type " + token);
                continue;
            }
            while (view != null && !view.isClickable() && view.getParent() instanceof View
                    && !(view.getParent() instanceof android.widget.AdapterView)) {
                view = (View) view.getParent();
            }
            System.out.println("\n>> click " + token + (view == null ? " (not found)" : ""));
            if (view != null) {
                if (unplug) {
                    standin.Gamepad.detachUsb();
                } else if (view.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                    list.performItemClick(view, list.getPositionForView(view), 0);
                } else {
                    view.performClick();
                }
                idle();
                Activity shown = follow(app, top);
                if (shown == top && top.isFinishing()) { // back to the screen below, which resumes
                    for (int i = SCREENS.size() - 1; i >= 0 && shown == top; i--) {
                        if (!SCREENS.get(i).get().isFinishing()) {
                            shown = SCREENS.get(i).pause().resume().get();
                        }
                    }
                    idle();
                    print(shown);
                }
                top = shown;
            }
        }
    }

    /** Opens the screens that top and those after it start, and returns the last one. */
    private static Activity follow(Application app, Activity top) throws InterruptedException {
        for (int steps = 0; steps < 4 && top != null; steps++) {
            Activity next = open(nextStarted(app, top));
            if (next == null) {
                print(top); // the screen once its own work is done
                break;
            }
            top = next;
        }
        return top;
    }

    /** The next screen that top or the app starts, given the screen's background work up to ten seconds. */
    private static Intent nextStarted(Application app, Activity top) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(top).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
            if (intent != null) {
                System.out.println("  [system screen] " + intent.getAction());
                continue;
            }
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        return null;
    }

    private static Activity open(Intent intent) {
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // the screens that have finished go, as the system ends them
            for (org.robolectric.android.controller.ActivityController<?> screen : SCREENS) {
                if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                }
            }
            org.robolectric.android.controller.ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
            SCREENS.add(screen);
            Activity activity = screen.get();
            idle();
            answerPermissionRequest(activity);
            print(activity);
            return activity;
        } catch (ReflectiveOperationException e) {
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
        String toast = ShadowToast.getTextOfLatestToast();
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
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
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
