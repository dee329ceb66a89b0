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
 * </pre>
 * A click token is a view's text or {@code id/<name>}; after each click the screen that is on top is printed and
 * saved as a picture, {@code target/screens/<n>-<screen>.png}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static String lastToast;
    private static int shown;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's Rx io work runs in turn on the main thread, which this host drives
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // the user grants what the manifest asks for, but what -Ddeny names
        List<String> granted = new ArrayList<>(Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions));
        granted.removeAll(Arrays.asList(System.getProperty("deny", "").split(",")));
        shadowOf(app).grantPermissions(granted.toArray(new String[0]));
        // stand-ins the run asks for
        String game = System.getProperty("game"); // -Dgame=<package>: that game is in front, in the mode its launch picks
        if (game != null) {
            ServiceConstants.currentPackage = game;
            HjStrategyHelper.getInstance().obtainStrategy(HjStrategyHelper.getInstance().resolveMode(HJDeviceManager.getInstance().getSelectedHJDevice(), game), app, HJDeviceManager.getInstance().getSelectedHJDevice(), game);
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
        Activity top = open(intent);
        for (int steps = 0; steps < 4 && top != null; steps++) {
            Activity next = open(nextStarted(app, top));
            if (next == null) {
                print(top); // the screen once its own work is done
                break;
            }
            top = next;
        }
        String clicks = System.getProperty("clicks", "");
        for (String token : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            View view = find(top.getWindow().getDecorView(), token.trim());
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            System.out.println("\n>> click " + token + (view == null ? " (not found)" : ""));
            if (view != null) {
                view.performClick();
                idle();
                Activity next = open(nextStarted(app, top));
                top = next != null ? next : top;
                print(top);
            }
        }
    }

    /** The next screen that top or the app starts, given the screen's background work up to ten seconds. */
    private static Intent nextStarted(Application app, Activity top) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(top).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
            if (intent != null) {
                return intent;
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
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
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
        shadowOf(android.os.Looper.getMainLooper()).idle();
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
        if (view instanceof TextView && token.contentEquals(((TextView) view).getText())) {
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
