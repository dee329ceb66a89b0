package com.melvivan.utman.drag;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvivan.utman.GameSession;
import com.melvivan.utman.R;
import com.melvivan.utman.hjdevice.DeviceLink;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.UsbWire;
import com.melvivan.utman.touchservice.entity.FourTimeFireSupBean;
import com.melvivan.utman.touchservice.service.ServiceConstants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import app.touch.TouchDataStore;
import standin.Gamepad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: the four-stage recoil settings of a K5 (FourSupActivity, opened from /drag/config_select). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = standin.UsbCable.class)
public class FourSupActivityTest {
    @Rule
    public GameSession game = new GameSession(387, -1);

    @After
    public void tearDown() {
        DeviceLink.release();
    }

    /** A gun's setting: six vertical and six horizontal sections, the i-th pulling down by i * pull (twice that horizontally). */
    private static FourTimeFireSupBean gun(String name, boolean selected, int pull) {
        FourTimeFireSupBean bean = new FourTimeFireSupBean();
        bean.gunName = name;
        bean.desc = name + " recoil";
        bean.isSelected = selected;
        for (int i = 0; i < 6; i++) {
            bean.getSupSectionsVer().add(new FourTimeFireSupBean.SupSection());
            bean.getSupSectionsVer().get(i).setDown(i * pull);
            bean.getSupSectionsHor().add(new FourTimeFireSupBean.SupSection());
            bean.getSupSectionsHor().get(i).setDown(2 * i * pull);
        }
        return bean;
    }

    private View fourStageButton(DeviceVersionBean firmware) {
        game.device.setDeviceVersion(firmware);
        ServiceConstants.currentPackage = "com.tencent.tmgp.cod";
        ConfigSelectActivity activity = Robolectric.buildActivity(ConfigSelectActivity.class, new Intent()).setup().get();
        return activity.findViewById(R.id.mSupBtn);
    }

    @Test
    public void onlyK5FirmwareFrom30_7_467OffersTheFourStageSettings() {
        assertEquals(View.GONE, fourStageButton(new DeviceVersionBean(30, 7, 466)).getVisibility());

        View button = fourStageButton(new DeviceVersionBean(30, 7, 467));
        button.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(FourSupActivity.class.getName(), shadowOf((android.app.Activity) button.getContext())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenSettingIsShownStoredAndSentToTheK5OnApply() throws Exception {
        Gamepad pad = UsbWire.connectK5();
        TouchDataStore.saveFourTimeFireSup(Arrays.asList(gun("AK", false, 3), gun("M4", true, 1)), GameSession.PKG);
        FourSupActivity activity = Robolectric.buildActivity(FourSupActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        TextView info = activity.findViewById(R.id.mTvInfo);
        assertEquals("M4 recoil", info.getText().toString());

        GameSession.clickText(activity.findViewById(R.id.mRvSupConfigs), "AK");
        assertEquals("AK recoil", info.getText().toString());
        activity.findViewById(R.id.btn_apply).performClick();

        assertTrue(activity.isFinishing());
        List<FourTimeFireSupBean> stored = TouchDataStore.loadFourTimeFireSup(GameSession.PKG);
        assertTrue(stored.get(0).isSelected);
        assertFalse(stored.get(1).isSelected);
        UsbWire.await(() -> pad.fireSupport != null);
        // five times then six stand/squat/down triples, vertical and horizontal: the last sections' downs are AK's
        assertEquals(2 * (10 + 18), pad.fireSupport.length);
        assertEquals(15, pad.fireSupport[10 + 17]);
        assertEquals(30, pad.fireSupport[pad.fireSupport.length - 1]);
    }

    @Test
    public void tappingTheOnlySavedSettingShowsItsChangeAndDeleteButtons() {
        TouchDataStore.saveFourTimeFireSup(Arrays.asList(gun("AK", false, 3)), GameSession.PKG);
        FourSupActivity activity = Robolectric.buildActivity(FourSupActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.mRvSupConfigs);

        GameSession.clickText(list, "AK");
        assertEquals(View.VISIBLE, list.findViewById(R.id.mBtnChange).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.mBtnDelete).getVisibility());

        GameSession.clickText(list, "Delete");
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
