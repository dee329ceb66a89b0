package com.melvivan.utman.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.melvivan.utman.R;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.drag.service.CaptureService;
import com.melvivan.utman.helper.HjStrategyHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import io.reactivex.plugins.RxJavaPlugins;

import static com.melvivan.utman.TestSupport.idle;
import static com.melvivan.utman.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5, launching a game: the loading screen writes the game's data through the chosen strategy,
 * asks for the screen-capture grant for a capture game, and starts the game.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    private static final String GAME = "com.example.game";
    private static final String CAPTURE_GAME = "com.tencent.tmgp.sgame";

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestSupport.setUp();
        TestSupport.install(GAME);
        TestSupport.install(CAPTURE_GAME);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void startsTheGame() {
        LoadingActivity activity = open(GAME, 1);
        assertEquals("Opening Game…", ((TextView) activity.findViewById(R.id.app_name)).getText().toString());
        assertEquals(GAME + ".Main", next(false, GAME + ".Main").getComponent().getClassName());
    }

    @Test
    public void gameWithNoKeyMapStartsInModeZeroWithTheTip() {
        LoadingActivity activity = open(GAME, 0);
        assertEquals(activity.getString(R.string.error_no_touch_data_tips), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        next(false, GAME + ".Main");
    }

    @Test
    public void captureGameAsksForTheGrantAndStartsCaptureOnlyWhenGranted() {
        LoadingActivity refused = open(CAPTURE_GAME, 1);
        assertEquals("com.android.systemui.mediaprojection.permission.MediaProjectionPermissionActivity",
                shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        refused.onActivityResult(1, Activity.RESULT_CANCELED, null);
        idle();
        next(false, CAPTURE_GAME + ".Main");
        for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            assertNotEquals(CaptureService.class.getName(), service.getComponent().getClassName());
        }

        LoadingActivity granted = open(CAPTURE_GAME, 1);
        Intent grant = new Intent();
        granted.onActivityResult(1, Activity.RESULT_OK, grant);
        idle();
        assertSame(grant, ((HjApp) RuntimeEnvironment.getApplication()).getResultIntent());
        next(true, CaptureService.class.getName());
        next(false, CAPTURE_GAME + ".Main");
    }

    @Test
    public void missingGameIsReported() {
        open("com.example.gone", 1);
        assertEquals("The game could not be started", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // mode 2 checks the game first and offers to write the data again; cancel closes the screen
        LoadingActivity checked = open("com.example.gone", 2);
        DialogFragment dialog = (DialogFragment) checked.getSupportFragmentManager().findFragmentByTag("on_write_error");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(checked.isFinishing());
    }

    private static LoadingActivity open(String pkg, int mode) {
        HjStrategyHelper.getInstance().obtainStrategy(mode, RuntimeEnvironment.getApplication(), null, pkg);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                .putExtra("loading_game_name", "Game").putExtra("loading_game_pkg_name", pkg);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        idle();
        return activity;
    }
}
