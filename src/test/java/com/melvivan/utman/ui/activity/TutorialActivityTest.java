package com.melvivan.utman.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.ui.fragment.TutorialDeviceInfoFragment;
import com.melvivan.utman.ui.fragment.TutorialFloatFragment;
import com.melvivan.utman.ui.fragment.TutorialUsbDebugFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.touch.AppInfoChecker;
import io.reactivex.disposables.Disposable;

import static com.melvivan.utman.TestSupport.grant;
import static com.melvivan.utman.TestSupport.forgetStrategy;
import static com.melvivan.utman.TestSupport.click;
import static com.melvivan.utman.TestSupport.fragment;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17: the permission guide opened for a game shows the step its strategy is missing and leaves
 * when none is left.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Before
    public void setUp() {
        forgetStrategy();
        grant("permission_float", false);
        grant(AppInfoChecker.KEY_READ_APP_INFO, false);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.ADB_ENABLED, 0);
    }

    @Test
    public void confirmingTheOverlayStepEndsTheGuide() {
        List<Integer> events = new ArrayList<>();
        Disposable bus = RxBus.getInstance().observe(BusEvent.class).subscribe(event -> events.add(event.getType()));
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, route()).setup().get();
        assertEquals(tutorial.getString(R.string.tutorial_title), ((Toolbar) tutorial.findViewById(R.id.common_tool_bar)).getTitle().toString());
        Fragment overlay = fragment(tutorial, TutorialFloatFragment.class);
        click(overlay.getView().findViewById(R.id.tv_permission_ensure));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        bus.dispose();
        assertTrue(tutorial.isFinishing());
        assertEquals(singletonList(2), events);
    }

    @Test
    public void usbDebugStepOpensDeveloperOptionsThenReturnsToTheGameHouse() {
        grant("permission_float", true);
        HjStrategyHelper.getInstance().obtainStrategy(1, RuntimeEnvironment.getApplication(), null, "com.game");
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class, route()).setup();
        TutorialActivity tutorial = controller.get();
        click(fragment(tutorial, TutorialUsbDebugFragment.class).getView().findViewById(R.id.btn_to_open));
        assertTrue(fragment(tutorial, TutorialDeviceInfoFragment.class).isVisible());

        // back from the system settings with USB debugging and app-info reading on
        Settings.Secure.putInt(tutorial.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        grant(AppInfoChecker.KEY_READ_APP_INFO, true);
        controller.pause().resume();
        Intent main = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(16, main.getIntExtra("source", 0));
        assertTrue(tutorial.isFinishing());
    }

    /** The screen as PermissionRequestInterceptor opens it for a game. */
    private static Intent route() {
        ARouter.getInstance().build("/ui/activity/tutorial").withString("tutorial_pkg", "com.game")
                .navigation(RuntimeEnvironment.getApplication());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
