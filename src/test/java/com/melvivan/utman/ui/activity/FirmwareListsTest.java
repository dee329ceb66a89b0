package com.melvivan.utman.ui.activity;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.firmware.OadActivity;
import com.melvivan.utman.hjdevice.DeviceLink;
import com.melvivan.utman.hjdevice.DeviceVersionBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareListsTest {

    @After
    public void tearDown() {
        DeviceLink.release();
    }

    private static ArrayList<HistoryFwBean> list(String version) {
        return new ArrayList<>(Collections.singletonList(new HistoryFwBean(version, null, null)));
    }

    @Test
    public void aConfirmedVersionIsWrittenInTargetMode4AndTestVersionsNeedFirmware8() {
        DeviceLink link = new DeviceLink("HJ D3       ");
        link.hjDevice().setDeviceVersion(new DeviceVersionBean(7, 9));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FwListActivity.class)
                .putParcelableArrayListExtra(FwListActivity.EXTRA_FW_LIST, list("1.2"))
                .putParcelableArrayListExtra(FwListActivity.EXTRA_TEST_FW_LIST, list("2.0"));
        FwListActivity activity = Robolectric.buildActivity(FwListActivity.class, intent).setup().get();
        Fragment formal = activity.getSupportFragmentManager().getFragments().get(0);
        Fragment test = activity.getSupportFragmentManager().getFragments().get(1);
        assertEquals(View.VISIBLE, test.getView().findViewById(R.id.empty_desc).getVisibility());

        RecyclerView rows = formal.getView().findViewById(R.id.fw_list_container);
        assertEquals("1.2 ", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("com.melvivan_fw_list");
        dialog.getDialog().findViewById(R.id.sc_dialog_positive).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent writing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OadActivity.class.getName(), writing.getComponent().getClassName());
        assertEquals("1.2", writing.getStringExtra("fw_version"));
        assertEquals(4, writing.getIntExtra("com.melvivan.fw_target_mode", 1));
    }

    @Test
    public void aChosenCompatibleVersionIsWrittenAsAChip559Image() {
        new DeviceLink("HJ D3       ");
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        FwSelectActivity.start(info, list("3.1"), info.getString(R.string.dev_fw_compat_write), 1);
        FwSelectActivity activity = Robolectric.buildActivity(FwSelectActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        RecyclerView rows = activity.findViewById(R.id.fw_list_container);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("com.melvivan_fw_select");
        dialog.getDialog().findViewById(R.id.sc_dialog_positive).performClick();

        Intent writing = shadowOf(activity).getNextStartedActivity();
        assertEquals(OadActivity.class.getName(), writing.getComponent().getClassName());
        assertEquals(1, writing.getIntExtra("com.melvivan.utman.oad.IS_CHIP559", 0));
        assertEquals("3.1", writing.<HistoryFwBean>getParcelableExtra("com.melvivan.fw_bean").getVersion());
    }
}
