package com.melvivan.utman.touchservice.adb;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.melvivan.utman.R;
import com.melvivan.utman.ui.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdbGuideActivityTest {

    @Test
    public void withAdbClosedFixActivationGuidesToDeveloperSettings() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.fix_active).performClick();
        // the check of 127.0.0.1:7888 runs in the background
        Intent guide = null;
        for (int i = 0; i < 100 && guide == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            guide = shadowOf(settings).getNextStartedActivity();
        }
        assertEquals(AdbGuideActivity.class.getName(), guide.getComponent().getClassName());

        AdbGuideActivity activity = Robolectric.buildActivity(AdbGuideActivity.class, guide).setup().get();
        activity.findViewById(R.id.btn_to_open).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
