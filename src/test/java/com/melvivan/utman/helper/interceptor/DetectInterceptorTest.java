package com.melvivan.utman.helper.interceptor;

import com.melvivan.cvdetect.ShadowOpenCvUtils;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.helper.MainGameItemHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOpenCvUtils.class)
public class DetectInterceptorTest {

    @Test
    public void withoutAK5TheGameLaunchesWithDetectionOff() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppInfo game = new AppInfo("game", "com.tencent.tmgp.pubgmhd");
        List<AppInfo> proceeded = new ArrayList<>();
        HjApp.getInstance().getRuntimeState().setDetectEnabled(true);

        new DetectInterceptor(activity).intercept(new MainGameItemHelper.Interceptor.Chain() {
            @Override
            public AppInfo getAppInfo2() {
                return game;
            }

            @Override
            public void proceed(AppInfo appInfo) {
                proceeded.add(appInfo);
            }
        });
        assertEquals(1, proceeded.size());
        assertFalse(HjApp.getInstance().getRuntimeState().isDetecting());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
