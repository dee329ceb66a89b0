package com.melvivan.utman.ui.activity;

import com.melvivan.utman.R;
import com.melvivan.utman.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.touch.SettingStore;

import static org.junit.Assert.assertEquals;

/**
 * J16: signing out on the account screen forgets the stored session and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Test
    public void signOutRemovesTheSessionAndCloses() throws InterruptedException {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        SettingStore store = SettingStore.getInstance(info);
        store.put(UserInfoActivity.SPKEY_USER_ID, "42");
        store.put(UserInfoActivity.SPKEY_REFRESH_TOKEN, "r1");
        store.put(UserInfoActivity.SPKEY_USER_NAME, "Li");
        info.findViewById(R.id.sign_out_btn).performClick();
        // the removal runs on the deferred manager's own thread, the screen closes on the main one
        TestSupport.settle(info::isFinishing);
        assertEquals("", store.get(UserInfoActivity.SPKEY_USER_ID, ""));
        assertEquals("", store.get(UserInfoActivity.SPKEY_REFRESH_TOKEN, ""));
        assertEquals("Li", store.get(UserInfoActivity.SPKEY_USER_NAME, ""));
    }
}
