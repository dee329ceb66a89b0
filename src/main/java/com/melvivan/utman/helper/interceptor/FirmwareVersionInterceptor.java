/*
 * Stops a game launch for HJ K3 and HJ D3 devices whose firmware version string is in a blocked
 * set. In that case it shows a TastyToast with a notice string and calls notifyRingUpdated instead
 * of continuing the chain. Devices with other names, or no selected device at all, always proceed.
 */
package com.melvivan.utman.helper.interceptor;

import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.helper.MainGameItemHelper;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.sdsmdg.tastytoast.TastyToast;

/**
 * 检查K3/D3的固件版本，特定版本不能启动游戏
 */
public class FirmwareVersionInterceptor implements MainGameItemHelper.Interceptor {
    private MainActivity activity;

    public FirmwareVersionInterceptor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void intercept(MainGameItemHelper.Interceptor.Chain chain) {
        HJDevice component = HJDeviceManager.getInstance().getSelectedHJDevice();
        // The name arguments keep their trailing spaces exactly as written, so they must match
        // what startsWithAnyName compares against.
        if (component != null && DeviceNameUtils.startsWithAnyName(component.getDeviceName(),
                "HJ K3       ", "HJ D3       ")) {
            // The test works on toString() of the version, so "10.4.7" is caught by the prefix
            // test, while "10.5.0" or "2.2.3" proceeds.
            String deviceVersion = component.getDeviceVersion().toString();
            // The listed versions and any 10.4.x version block the start with a toast and refresh
            // the ring. Any other version proceeds.
            if (!"2.2.2".equals(deviceVersion) && !"10.4.0".equals(deviceVersion)
                    && !deviceVersion.startsWith("10.4.")) {
                chain.proceed(chain.getAppInfo2());
            } else {
                TastyToast.makeText(activity, activity.getResources().getString(R.string.temporary_fw_not_support), 1, 3);
                activity.getPresenter().notifyRingUpdated();
            }
        } else {
            chain.proceed(chain.getAppInfo2());
        }
    }
}
