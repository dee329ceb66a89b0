package com.melvivan.utman;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.beans.MainMultiDataWrapper;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.drag.service.ProcessPollingService;
import com.melvivan.utman.ui.activity.LoadingActivity;
import com.melvivan.utman.ui.activity.TutorialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.touch.TouchDataStore;
import standin.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.melvivan.utman.TestSupport.idle;
import static com.melvivan.utman.TestSupport.next;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4, the main screen: a game is added from the installed apps, a tap runs the launch chain to the
 * loading screen, a long press deletes it, and back asks before the app exits.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String GAME = "com.example.game";
    private TestScheduler clock;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws ReflectiveOperationException {
        clock = TestSupport.setUp();
        TestSupport.install(GAME);
    }

    @After
    public void tearDown() {
        AppServer.stop();
        RxJavaPlugins.reset();
    }

    @Test
    public void addedGameLaunchesThroughTheInterceptorsToTheLoadingScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab)).getTabCount());
        RecyclerView games = activity.findViewById(R.id.main_rcv_game_content);
        assertEquals(0, gameCount(games));

        activity.findViewById(R.id.tv_add_game).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("main_add_game");
        item(dialog.getView().findViewById(R.id.main_rcv_add_game_content), 0).performClick();
        idle();
        assertEquals(1, gameCount(games));
        assertFalse(HjDbManager.get().db().appInfoDao().getAppInfoByPkgName(GAME).isDelete());

        item(games, 0).findViewById(R.id.game_item_cl_container).performClick();
        idle();
        // no permissions yet: the tutorial opens and the chain waits for it
        Intent tutorial = next(false, TutorialActivity.class.getName());
        assertEquals(GAME, tutorial.getStringExtra("tutorial_pkg"));
        RxBus.getInstance().post(new BusEvent(2));
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        idle();
        // mode 1 without a device asks for activation next
        next(false, "com.melvivan.gamehouse.GameHouseBegin");
        RxBus.getInstance().post(new BusEvent(4));
        idle();
        assertEquals(GAME, next(false, LoadingActivity.class.getName()).getStringExtra("loading_game_pkg_name"));
        assertEquals(GAME, next(true, ProcessPollingService.class.getName()).getStringExtra("extra_check_package"));
    }

    @Test
    public void longPressDeletesAGameTheListSurvivesARestartAndBackConfirmsTheExit() {
        TestSupport.install(GAME + "2");
        HjDbManager.get().db().appInfoDao().addApp(new AppInfo("Game", GAME));
        HjDbManager.get().db().appInfoDao().addApp(new AppInfo("Game 2", GAME + "2"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView games = activity.findViewById(R.id.main_rcv_game_content);
        assertEquals(2, gameCount(games));

        item(games, 0).findViewById(R.id.game_item_cl_container).performLongClick();
        idle();
        DialogFragment delete = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("main_delete_game");
        delete.getView().findViewById(R.id.delete_ensure).performClick();
        idle();
        assertEquals(1, gameCount(games));
        assertTrue(HjDbManager.get().db().appInfoDao().getAppInfoByPkgName(GAME).isDelete());

        // a new process opens the stored list
        HjDbManager.get().db().close();
        HjDbManager.get().init(RuntimeEnvironment.getApplication());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView stored = restarted.findViewById(R.id.main_rcv_game_content);
        assertEquals(1, gameCount(stored));
        assertEquals(GAME + "2", ((MainMultiDataWrapper) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) stored.getAdapter()).getData().get(0)).getAppInfo().getPkgName());

        activity.onBackPressed();
        idle();
        DialogFragment exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("close_app");
        assertFalse(activity.isFinishing());
        exit.getView().findViewById(R.id.delete_ensure).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void officialMapMissingOnTheServerAtTheFirstSyncArrivesAtTheNextOne() throws Exception {
        File official = new File(folder.getRoot(), "utman/downloads/" + GAME);
        official.mkdirs();
        Files.write(new File(official, "default.v").toPath(), "1".getBytes());
        AppServer.start(folder.getRoot());
        HjDbManager.get().db().appInfoDao().addApp(new AppInfo("Game", GAME));
        openAndSync();
        assertTrue(TouchDataStore.getParamsFiles(GAME, false).isEmpty());

        // the server gets the data file; the main screen opens again and syncs its games again
        Files.write(new File(official, "default.d").toPath(), ("387/16:9/Pro/{\"keys\":[{\"keyCode\":96,"
                + "\"attribute\":{\"onDown\":{\"type\":1,\"x\":300,\"y\":200},\"onUp\":{}}}]}").getBytes());
        openAndSync();
        assertEquals(1, TouchDataStore.getParamsFiles(GAME, false).size());
        assertEquals("Pro", TouchDataStore.getParamsFiles(GAME, false).get(0).title);
    }

    /** Opens the main screen, which syncs the official maps of the stored games half a second later. */
    private void openAndSync() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        idle();
    }

    private static int gameCount(RecyclerView games) {
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) games.getAdapter()).getData().size();
    }

    private static View item(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

}
