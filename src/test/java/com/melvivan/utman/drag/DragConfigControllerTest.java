package com.melvivan.utman.drag;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.drag.service.ProcessPollingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.touch.FloatBallManager;
import io.reactivex.plugins.RxJavaPlugins;

import static com.melvivan.utman.TestSupport.idle;
import static com.melvivan.utman.TestSupport.next;
import static com.melvivan.utman.TestSupport.overlays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6, the in-game overlays: while a game runs, the floating ball follows the broadcasts of the
 * polling service and of the game's activities, and a tap on it opens the key-map configs.
 */
@RunWith(RobolectricTestRunner.class)
public class DragConfigControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestSupport.setUp();
        // the ball manager is a singleton on the Application; start from this test's one
        FloatBallManager.getInstance(app).release();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void ballFollowsTheGameAndOpensTheConfigs() {
        send(new Intent("action_update_game_pkg_index").putExtra("extra_game_index_in_recent", 0));
        assertTrue(FloatBallManager.getInstance(app).isBallShown());
        send(new Intent("action_update_game_pkg_index").putExtra("extra_game_index_in_recent", 1));
        assertFalse(FloatBallManager.getInstance(app).isBallShown());
        send(new Intent("MELVIVAN_GO_PLAY_APP_ACTIVITY_RESUME_"));
        assertTrue(FloatBallManager.getInstance(app).isBallShown());

        View ball = overlays().get(overlays().size() - 1).findViewById(R.id.floatball);
        long now = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        next(false, ConfigSelectActivity.class.getName());

        send(new Intent("MELVIVAN_GO_PLAY_APP_ACTIVITY_PAUSE_"));
        assertFalse(FloatBallManager.getInstance(app).isBallShown());
    }

    @Test
    public void broadcastRules() {
        // init_floats is taken only with the float URI
        send(new Intent("init_floats"));
        assertFalse(FloatBallManager.getInstance(app).isBallAttached());
        DragConfigController.sendBroadcastAction(app, "init_floats");
        idle();
        assertTrue(FloatBallManager.getInstance(app).isBallAttached());

        // only error 17 of the top-detect permission stops the polling
        send(new Intent("action_pkg_top_detect_perm_granted"));
        assertEquals(null, shadowOf(app).getNextStoppedService());
        send(new Intent("action_pkg_top_detect_perm_granted").putExtra("request_error", 17));
        assertEquals(ProcessPollingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }
}
