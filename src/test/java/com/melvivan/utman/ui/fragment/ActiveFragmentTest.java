package com.melvivan.utman.ui.fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melvivan.utman.TestSupport.bluetooth;
import static org.junit.Assert.assertEquals;

/**
 * The activation guide a connected gamepad gets, by its type and name.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveFragmentTest {

    @Test
    public void guideTypeFollowsTheDeviceTypeAndName() {
        assertEquals(5, ActiveFragment.typeForDevice(null));
        assertEquals(4, ActiveFragment.typeForDevice(bluetooth("HJ kmax     01")));
        assertEquals(204, ActiveFragment.typeForDevice(bluetooth("HJ D3       01")));
        assertEquals(202, ActiveFragment.typeForDevice(bluetooth("HJ King1    01")));
        assertEquals(203, ActiveFragment.typeForDevice(bluetooth("HJ K3       01")));
        assertEquals(5, ActiveFragment.typeForDevice(bluetooth("HJ D4       01")));
        assertEquals(5, ActiveFragment.typeForDevice(bluetooth("HJ Xmax     01")));
    }
}
