package com.melvivan.utman.ui.fragment;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.utman.GameSession;
import com.melvivan.utman.R;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.drag.ConfigSelectActivity;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.DeviceLink;
import com.melvivan.utman.hjdevice.UsbWire;
import com.melvivan.utman.touchservice.entity.GunConfig;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.service.ServiceConstants;
import com.melvivan.utman.touchservice.service.TouchService;
import com.melvivan.utman.ui.activity.LoadingActivity;

import org.junit.After;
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
import io.reactivex.plugins.RxJavaPlugins;
import standin.Gamepad;

import static com.melvivan.utman.GameSession.PKG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * J9: the shot assist of the config list (XiaoY mode, an Xmax) picks a gun config from the AES-encrypted list in
 * the key map that the game's launch hands to the touch service, applies it and keeps its edited time.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportFireFragmentTest {
    private static final String KEY = "YOUR_AES_KEY_16B";
    private static final String GUNS = "[{\"freq\":5,\"gun\":{\"name\":\"M4\",\"url\":\"\"},"
            + "\"configs\":[{\"mSettings\":[3,2,1],\"totalTime\":300,\"parts\":[{\"name\":\"grip\",\"url\":\"\"}]}]}]";

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        DeviceLink.release();
    }

    /**
     * The stand-in Xmax linked; the game launched in XiaoY mode with this official map, which the touch service
     * runs; the ball's config list and its shot assist opened.
     */
    private ConfigSelectActivity openShotAssist(boolean fingerKey) throws Exception {
        TestSupport.setUp();
        Application app = RuntimeEnvironment.getApplication();
        DeviceLink link = new DeviceLink(Gamepad.inRange("Xmax").name);
        UsbWire.await(() -> link.hjDevice() != null && link.hjDevice().getFirmwareInfo() != null);
        ParamsBean params = new Gson().fromJson("{\"keys\":[{\"keyCode\":96,\"attribute\":{\"onDown\":{\"type\":1},\"onUp\":{},"
                + "\"support\":{\"fingerSupport\":" + fingerKey + "}}}]}", ParamsBean.class);
        params.setHjconfig(AesCipher.encrypt(GUNS, KEY));
        FileUtils.writeFile(TouchDataStore.getDataFilePath(PKG, false, false),
                "8/" + TouchDataStore.getScreenRatio(app) + "/Pro/" + new Gson().toJson(params) + "\r\n", 1);
        TestSupport.install(PKG);
        HjStrategyHelper.getInstance().obtainStrategy(1, app, link.hjDevice(), PKG);
        Robolectric.buildActivity(LoadingActivity.class, new Intent(app, LoadingActivity.class).putExtra("loading_game_pkg_name", PKG)).setup();
        Robolectric.buildService(TouchService.class, DeviceLink.nextStart(TouchService.class)).create().startCommand(0, 1);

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
