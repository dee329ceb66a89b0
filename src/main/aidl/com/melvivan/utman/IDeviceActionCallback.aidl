package com.melvivan.utman;

import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;
import com.melvivan.utman.hjdevice.eventargs.MotionEventArgs;

/**
 * Input events of a connected device, sent by the device service to each registered client.
 */
interface IDeviceActionCallback {
    void onKey(in HJDevice device, in KeyEventArgs event);
    void onMotion(in HJDevice device, in MotionEventArgs event);
    void onAbsPad(in HJDevice device, float x, float y);
    void onMouse(in HJDevice device, int x, int y);
    void onMousez(in HJDevice device, int z);
    void onPadActionChange(in HJDevice device, int action);
}
