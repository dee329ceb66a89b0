package com.melvivan.utman.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvivan.utman.GameSession;
import com.melvivan.utman.R;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.drag.ConfigSelectActivity;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.touchservice.entity.GunConfig;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.service.ServiceConstants;
import com.melvivan.utman.touchservice.service.TouchService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.touch.AesCipher;
import app.touch.JsonUtils;
import app.touch.ScreenEventReader;
import app.touch.TouchDataStore;
import app.touch.YaqiangHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9: the shot assist of /drag/config_select (mode 1, Tmax) picks a gun config from the AES-encrypted
 * list in the key map the touch service runs, and applies it.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportFireFragmentTest {
    private static final String KEY = "YOUR_AES_KEY_16B";
    private static final String GUNS = "[{\"freq\":5,\"gun\":{\"name\":\"M4\",\"url\":\"\"},"
            + "\"configs\":[{\"mSettings\":[3,2,1],\"totalTime\":300,\"parts\":[{\"name\":\"grip\",\"url\":\"\"}]}]}]";

    @Rule
    public GameSession game = new GameSession(4, 1);

    /** The game runs with this key map: the strategy hands it to the touch service, as on launch. */
    private ConfigSelectActivity openShotAssist(boolean fingerKey) throws Exception {
        ParamsBean params = new Gson().fromJson("{\"keys\":[{\"keyCode\":96,\"attribute\":{\"onDown\":{\"type\":1},"
                + "\"support\":{\"fingerSupport\":" + fingerKey + "}}}]}", ParamsBean.class);
        params.setHjconfig(AesCipher.encrypt(GUNS, KEY));
        HjStrategyHelper.getInstance().getCurrentStrategy().apply(params);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(TouchService.class, service).create().startCommand(0, 1);

        ConfigSelectActivity activity = Robolectric.buildActivity(ConfigSelectActivity.class, new Intent()).setup().get();
        GameSession.clickText(activity.findViewById(R.id.rv_menus), "Shot assist");
        return activity;
    }

    @Test
    public void chosenGunConfigIsAppliedAndItsEditedTimeKept() throws Exception {
        ConfigSelectActivity activity = openShotAssist(true);
        GameSession.clickText(activity.findViewById(R.id.rv_guns), "M4");
        activity.findViewById(R.id.btn_add).performClick();
        activity.findViewById(R.id.btn_save).performClick();
        String hjconfig = SupportFireFragment.paramsBean.getHjconfig();
        TestSupport.settle(() -> hjconfig.equals(TouchDataStore.readConfig(ServiceConstants.CONFIG_FILE)));

        assertNotNull(((YaqiangHandler) ScreenEventReader.getInstance().getListener()).getCurve());
        // the finger key fires at the gun's rate
        KeyBean finger = SupportFireFragment.paramsBean.getKeys().get(0);
        assertEquals(7, finger.getType());
        assertEquals(5, finger.getFreq());
        // the edited time (+50) is kept, encrypted, in the key map and in the config file
        GunConfig gun = JsonUtils.parseList(AesCipher.decrypt(hjconfig, KEY), GunConfig.class).get(0);
        assertEquals(350, gun.getConfigs().get(0).getTotalTime());
        assertEquals(hjconfig, TouchDataStore.readConfig(ServiceConstants.CONFIG_FILE));
    }

    @Test
    public void keyMapWithoutFingerKeyHidesThePanel() throws Exception {
        ConfigSelectActivity activity = openShotAssist(false);

        assertEquals(View.GONE, activity.findViewById(R.id.support_config_container).getVisibility());
        assertEquals("This mapping has no shot assist key", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
