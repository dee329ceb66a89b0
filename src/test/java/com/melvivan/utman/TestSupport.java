package com.melvivan.utman;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the main screen, the launch and the overlays share: Rx work on the test's
 * thread and clock, ARouter routing from this test's Application, installed games and the intents
 * started.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * io work runs at once on the calling thread and timed work on the returned clock. ARouter is
     * set up once per JVM and keeps the first test's Application, so it is pointed at this one.
     */
    public static TestScheduler setUp() throws ReflectiveOperationException {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        return clock;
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
