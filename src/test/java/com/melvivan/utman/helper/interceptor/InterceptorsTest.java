package com.melvivan.utman.helper.interceptor;

import android.content.Intent;

import com.melvivan.base.utils.RxBus;
import com.melvivan.cvdetect.ShadowOpenCvUtils;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.db.entity.PkgStore;
import com.melvivan.utman.drag.DragConfigController;
import com.melvivan.utman.drag.service.ProcessPollingService;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.helper.MainGameItemHelper;
import com.melvivan.utman.ui.activity.GameModelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.touch.FloatBallManager;
import app.touch.GoPlayStrategy;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.melvivan.utman.TestSupport.idle;
import static com.melvivan.utman.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the launch and add chains: each interceptor either hands the game on or stops the
 * chain and asks the user.
 */
@RunWith(RobolectricTestRunner.class)
public class InterceptorsTest {
    private static final String GAME = "com.example.game";
    private TestScheduler clock;
    private MainActivity activity;
    private final Chain chain = new Chain();

    @Before
    public void setUp() throws ReflectiveOperationException {
        clock = TestSupport.setUp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void uninstallListBlocksWhileOneOfItsAppsIsInstalled() {
        HjDbManager.get().db().pkgStore().addPkgStore(Arrays.asList(PkgStore.createUnIninstallStore("com.example.rival")));
        new UninstallInterceptor(activity).intercept(chain);
        assertEquals(1, chain.proceeded);

        TestSupport.install("com.example.rival");
        new UninstallInterceptor(activity).intercept(chain);
        idle();
        assertEquals(1, chain.proceeded);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("uninstall_package_names"));
    }

    @Test
    public void permissionAndActivationWaitForTheirOwnEvent() {
        mode(1);
        new PermissionRequestInterceptor(activity).intercept(chain);
        assertEquals(GAME, next(false, "com.melvivan.utman.ui.activity.TutorialActivity").getStringExtra("tutorial_pkg"));
        post(new BusEvent(4));
        assertEquals(0, chain.proceeded);
        post(new BusEvent(2));
        post(new BusEvent(2));
        assertEquals(1, chain.proceeded);

        new ActiveInterceptor(activity).intercept(chain);
        next(false, "com.melvivan.gamehouse.GameHouseBegin");
        post(new BusEvent(2));
        assertEquals(1, chain.proceeded);
        post(new BusEvent(4));
        assertEquals(2, chain.proceeded);

        mode(0);
        new ActiveInterceptor(activity).intercept(chain);
        assertEquals(3, chain.proceeded);
    }

    @Test
    public void modeZeroNeedsAnHidLinkAndADevice() {
        mode(1);
        new HidCheckInterceptor(activity).intercept(chain);
        new DeviceVersionInterceptor(activity).intercept(chain);
        assertEquals(2, chain.proceeded);

        mode(0);
        new HidCheckInterceptor(activity).intercept(chain);
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("4629"));
        // its "No SelectedDevice" toast is styled through the toast's view, which Robolectric's toasts lack
        new DeviceVersionInterceptor(activity).intercept(chain);
        assertEquals(2, chain.proceeded);
    }

    @Test
    public void theModeChosenInItsScreenIsTheOneTheLaunchApplies() {
        GameModelActivity models = Robolectric.buildActivity(GameModelActivity.class).setup().get();
        TestSupport.click(models.findViewById(R.id.game_model_goplay));
        new HjStrategyChooseHelper(activity).intercept(chain);
        assertEquals(1, chain.proceeded);
        assertTrue(HjStrategyHelper.getInstance().getCurrentStrategy() instanceof GoPlayStrategy);
    }

    @Test
    @Config(shadows = ShadowOpenCvUtils.class)
    public void withoutAK5TheGameLaunchesWithDetectionOff() {
        chain.app.setPkgName("com.tencent.tmgp.pubgmhd");
        HjApp.getInstance().getRuntimeState().setDetectEnabled(true);
        new DetectInterceptor(activity).intercept(chain);
        assertEquals(1, chain.proceeded);
        assertFalse(HjApp.getInstance().getRuntimeState().isDetecting());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void blackListedGameIsOfferedTheNewPackageInstead() {
        PkgStore download = new PkgStore();
        download.setPkgName("com.example.game.new");
        download.setType(2);
        HjDbManager.get().db().pkgStore().addPkgStore(Arrays.asList(PkgStore.createBlackStore(GAME), download));
        new MultiPkgNameInterceptor(activity).intercept(chain);
        idle();
        assertEquals(0, chain.proceeded);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("4626"));

        chain.app.setPkgName("com.example.other");
        new MultiPkgNameInterceptor(activity).intercept(chain);
        assertEquals(1, chain.proceeded);
    }

    @Test
    public void dragControllerPollsTheGameOutsideModeTwo() {
        DragConfigController controller = new DragConfigController(activity);
        mode(1);
        controller.intercept(chain);
        assertEquals(GAME, next(true, ProcessPollingService.class.getName()).getStringExtra("extra_check_package"));
        assertEquals(GAME, FloatBallManager.getSceneKey());

        mode(2);
        controller.intercept(chain);
        assertEquals(ProcessPollingService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(2, chain.proceeded);
        controller.unregisterReceivers();
    }

    private void mode(int mode) {
        HjStrategyHelper.getInstance().obtainStrategy(mode, activity, null, GAME);
    }

    private void post(BusEvent event) {
        RxBus.getInstance().post(event);
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        idle();
    }

    /** Counts the games handed on. */
    private static class Chain implements MainGameItemHelper.Interceptor.Chain {
        final AppInfo app = new AppInfo("Game", GAME);
        int proceeded;

        @Override
        public AppInfo getAppInfo2() {
            return app;
        }

        @Override
        public void proceed(AppInfo appInfo) {
            proceeded++;
        }
    }
}
