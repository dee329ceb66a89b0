/*
 * Supplies DeviceInfoActivity as the activity class the OadBaseService base obtains through
 * getActivityClass.
 */
package com.melvivan.utman.firmware;

import android.app.Activity;

import com.melvivan.utman.hjdevice.oad.OadBaseService;
import com.melvivan.utman.ui.activity.DeviceInfoActivity;

public class OADAndroidService extends OadBaseService {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return DeviceInfoActivity.class;
    }
}
