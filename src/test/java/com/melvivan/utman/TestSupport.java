package com.melvivan.utman;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDevice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.touch.PrefsManager;
import butterknife.internal.DebouncingOnClickListener;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app keeps for the life of its process (router, strategy, preferences, ButterKnife's click gate)
 * outlives one Robolectric test; these put it back as a new process has it. Also Rx work on the test's thread and
 * clock, installed games, the intents started, overlays and fragments, and waits for other threads.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * io work runs at once on the calling thread and timed work on the returned clock; ARouter routes from this
     * test's Application.
     */
    public static TestScheduler setUp() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        restartRouter();
        return clock;
    }

    /** ARouter keeps the application it was first started with (for the JVM's life); routes start from this test's. */
    public static void restartRouter() {
        try {
            setStatic(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", RuntimeEnvironment.getApplication());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next strategy is made anew rather than the one an earlier test left. */
    public static void forgetStrategy() {
        setStatic(HjStrategyHelper.class, "instance", null);
    }

    /** A permission flag the guides read from the preferences. */
    public static void grant(String key, boolean granted) {
        PrefsManager.getInstance().putValue(key, granted);
    }

    /**
     * ButterKnife takes one click per main-loop pass, which lets the next one through; a pass that an earlier test
     * left unrun is let through here.
     */
    public static void click(View view) {
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        view.performClick();
        idle();
    }

    /** A gamepad seen over Bluetooth, typed by its name as the app does. */
    public static HJDevice bluetooth(String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(device).setName(name);
        return new HJDevice(device);
    }

    /** The next started activity or service of this class; the ones before it are passed over. */
    public static Intent next(boolean service, String className) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        do {
            intent = service ? app.getNextStartedService() : app.getNextStartedActivity();
        } while (intent.getComponent() == null || !className.equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Installs an app whose launcher activity is pkg.Main. */
    public static void install(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** A line the touch server was sent, "touch <type> <id> <x> <y>", without the id. */
    public static String withoutId(String touch) {
        return touch.replaceFirst("^(touch \\d) \\d+", "$1");
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for work on other threads; fails after 5 s. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue(done.getAsBoolean());
    }

    /** The fragment of this type the screen has added, under its class name. */
    public static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(type.getName());
        assertNotNull(type.getSimpleName(), fragment);
        return fragment;
    }

    /** The views the app has added to the window manager (its overlays). */
    public static List<View> overlays() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
