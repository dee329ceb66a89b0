/*
 * Reuses the formal firmware list but reads the test list extra, and only when a device is
 * selected whose version field V0 is at least 8; otherwise mMenuItems stays null and the
 * empty-state text appears.
 */
package com.melvivan.utman.ui.activity.adapter;

import com.melvivan.utman.hjdevice.HJDeviceManager;

public class TestOadListFragment extends FormalOadListFragment {

    @Override
    protected void loadData() {
        if (HJDeviceManager.getInstance().getSelectedHJDevice() != null
                && HJDeviceManager.getInstance().getSelectedHJDevice().getDeviceVersion().getV0() >= 0x8) {
            mMenuItems = getActivity().getIntent().getParcelableArrayListExtra("com.melvivan.dev_fw_list_test");
        }
    }

}
