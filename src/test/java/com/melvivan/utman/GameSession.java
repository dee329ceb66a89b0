package com.melvivan.utman;

import android.os.Looper;
import android.view.View;

import com.melvivan.base.utils.FileUtils;
import com.melvivan.utman.drag.FloatViewManager;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.service.ServiceConstants;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule: the state the app is in while a game runs. The device service has a controller of the
 * given type selected (device, which a test may replace or set to null), the game package and the
 * strategy of the given mode are set, the game's stored key maps are cleared, and io work runs inline.
 */
public class GameSession extends ExternalResource {
    public static final String PKG = "com.example.game";

    private final int deviceType;
    private final int mode;
    /** The selected controller, read at each call to the device service. */
    public HJDevice device;

    public GameSession(int deviceType, int mode) {
        this.deviceType = deviceType;
        this.mode = mode;
    }

    @Override
    protected void before() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        TestSupport.restartRouter();
        FileUtils.deleteDir("utman/touchdata/" + PKG, true);
        device = new HJDevice("00:11:22:33:44:55", "pad");
        device.setDeviceType(deviceType);
        HJDeviceManager.getInstance().setService((IConnectionServiceInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{IConnectionServiceInterface.class},
                (proxy, method, args) -> method.getName().equals("getSelectedDevice") ? device
                        : method.getReturnType() == int.class ? 0
                        : method.getReturnType() == boolean.class ? (Object) false : null));
        ServiceConstants.currentPackage = PKG;
        // the floats manager keeps the application of the test that first set it up; it is set up
        // again with this one when next used
        ReflectionHelpers.setField(FloatViewManager.getInstance(), "initialized", false);
        HjStrategyHelper.getInstance().obtainStrategy(mode, RuntimeEnvironment.getApplication(), device, PKG);
    }

    @Override
    protected void after() {
        RxJavaPlugins.reset();
    }

    /** Clicks the view showing text in the latest dialog, as clickText does. */
    public static void clickInDialog(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Clicks the shown view under root showing text, or the parent that listens for its clicks. */
    public static void clickText(View root, String text) {
        View view = AppStart.find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
