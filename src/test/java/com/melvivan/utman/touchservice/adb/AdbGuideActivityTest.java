package com.melvivan.utman.touchservice.adb;

import android.content.Intent;
import android.provider.Settings;

import com.melvivan.utman.R;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.ui.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Adbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdbGuideActivityTest {

    @Test
    public void withAdbClosedFixActivationGuidesToDeveloperSettings() {
        // the check of 127.0.0.1:7888 runs on the test thread
        TestSupport.setUp();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestSupport.click(settings.findViewById(R.id.fix_active));
        Intent guide = shadowOf(settings).getNextStartedActivity();
        assertEquals(AdbGuideActivity.class.getName(), guide.getComponent().getClassName());

        AdbGuideActivity activity = Robolectric.buildActivity(AdbGuideActivity.class, guide).setup().get();
        activity.findViewById(R.id.btn_to_open).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withAdbOpenFixActivationRunsTheInitScriptOverAdb() throws Exception {
        TestSupport.setUp();
        try (Adbd adbd = Adbd.start(7888)) {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            TestSupport.click(settings.findViewById(R.id.fix_active));
            assertEquals("sh /sdcard/datas/hinit.sh &", adbd.nextShellLine());
            assertEquals("exit", adbd.nextShellLine());
            assertNull(shadowOf(settings).getNextStartedActivity());
        }
    }
}
