package com.melvivan.utman.ui.activity;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.melvivan.utman.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.touch.PrefsManager;
import app.touch.UdpTouchInputClient;

import static com.melvivan.utman.TestSupport.click;
import static com.melvivan.utman.TestSupport.restartRouter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15: the settings screen stores its switches, hands the game mode to its own screen, and deletes
 * all data before closing the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        restartRouter();
    }

    @Test
    public void switchesStoreTheirSettingsAndTheChosenGameModeIsShown() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        click(settings.findViewById(R.id.key_touch_force));
        click(settings.findViewById(R.id.stiv_com_udp));
        click(settings.findViewById(R.id.stiv_show_float_tips));
        assertTrue(PrefsManager.getInstance().isSuperTouchMap());
        assertTrue((boolean) PrefsManager.getInstance().getValue("SP_COM_UDP", false));
        assertTrue(UdpTouchInputClient.useSequencedUdp);
        assertTrue((boolean) PrefsManager.getInstance().getValue("FloatTipsManager_SP_SHOW_TIPS", false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.seekbar_tips_alpha).getVisibility());
        // opened again, the screen reads the switch back as set
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.key_touch_force).findViewById(R.id.item_switch)).isChecked());

        click(settings.findViewById(R.id.game_strategy));
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GameModelActivity gameModel = Robolectric.buildActivity(GameModelActivity.class, next).setup().get();
        click(gameModel.findViewById(R.id.game_model_xiaoy));
        assertEquals(1, PrefsManager.getInstance().getGameModelStrategy());
        controller.pause().resume();
        TextView label = settings.findViewById(R.id.game_strategy).findViewById(R.id.item_content_tv);
        assertEquals(settings.getString(R.string.game_model_xiaoy), label.getText().toString());

        click(gameModel.findViewById(R.id.btn_reset));
        assertEquals(-2, PrefsManager.getInstance().getGameModelStrategy());
    }

    @Test
    public void deleteAllDataRemovesTheAppFolderAndClosesTheApp() throws Exception {
        File config = new File(Environment.getExternalStorageDirectory(), "utman/config");
        assertTrue(config.mkdirs() && new File(config, "keys.json").createNewFile());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings.findViewById(R.id.delete_all_data));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(config.exists());

        click(settings.findViewById(R.id.delete_all_data));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "utman").exists());
        assertTrue(settings.isFinishing());
    }
}
