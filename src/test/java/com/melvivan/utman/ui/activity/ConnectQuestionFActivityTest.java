package com.melvivan.utman.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.app.HjApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.touch.PrefsManager;

import static com.melvivan.utman.TestSupport.click;
import static com.melvivan.utman.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2, the help after a failed connection: the user picks the gamepad model from the grid, opens its setup guide
 * or searches again; USB links that keep failing get a tip.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectQuestionFActivityTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    private static ConnectQuestionFActivity open(String action) {
        ConnectQuestionFActivity activity = Robolectric.buildActivity(ConnectQuestionFActivity.class,
                new Intent(action)).setup().get();
        TestSupport.idle();
        return activity;
    }

    @Test
    public void pickedModelIsKeptAndItsSetupGuideOpens() {
        // the preferences outlive an earlier test's app
        PrefsManager.getInstance().putValue("sp_selected_dev_name", "HJ K3       ");
        ConnectQuestionFActivity activity = open(ConnectQuestionFActivity.INIT_FAILED);
        TextView model = activity.findViewById(R.id.tv_device);
        assertEquals("K3", model.getText().toString());

        click(activity.findViewById(R.id.img_more));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        DeviceSelectActivity select = Robolectric.buildActivity(DeviceSelectActivity.class, picker.intent).setup().get();
        RecyclerView grid = select.findViewById(R.id.rv_dev_type_list);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 4000);
        View d3 = grid.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("D3", ((TextView) d3.findViewById(R.id.tv_dev_name)).getText().toString());
        d3.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        assertEquals("D3", model.getText().toString());
        assertEquals("HJ D3       ", PrefsManager.getInstance().getValue("sp_selected_dev_name", ""));
        click(activity.findViewById(R.id.tv_go_setting));
        assertEquals("http://bbs.forum.example/forum.php?mod=viewthread&tid=1177&extra=",
                next(false, WebActivity.class.getName()).getStringExtra("web_extra_url"));

        click(activity.findViewById(R.id.tv_goto_search));
        assertEquals(ConnectQuestionActivity.DEFAULT_FAILED, next(false, ConnectQuestionActivity.class.getName()).getAction());
    }

    @Test
    public void modelWithoutAGuideSaysSoInsteadOfOpeningOne() {
        PrefsManager.getInstance().putValue("sp_selected_dev_name", "HJ King1    ");
        ConnectQuestionFActivity activity = open(ConnectQuestionFActivity.INIT_FAILED);
        click(activity.findViewById(R.id.tv_go_setting));
        assertEquals(activity.getString(R.string.device_no_setting_guide),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void aGamepadStartingToConnectOpensTheConnectingScreen() {
        open(ConnectQuestionFActivity.DEVICE_DISCONNECTED);
        BluetoothDevice pad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:55");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_DEVICE_CONNECTING_").putExtra("EXTRA_DEVICE", pad));
        TestSupport.idle();
        assertEquals(pad, next(false, ConnectingActivity.class.getName()).getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
    }

    @Test
    public void theFifthFailedUsbStartShowsTheUsbTip() {
        HjApp.getInstance().getRuntimeState().setConnectionType(2);
        for (int i = 1; i < 5; i++) {
            assertNull(open(ConnectQuestionFActivity.INIT_FAILED).findViewById(R.id.snackbar_text));
        }
        open(ConnectQuestionFActivity.BOND_FAILED);
        TextView tip = open(ConnectQuestionFActivity.INIT_FAILED).findViewById(R.id.snackbar_text);
        assertEquals(app.getString(R.string.tips_usb_connect_fail_manytimes), tip.getText().toString());
    }
}
