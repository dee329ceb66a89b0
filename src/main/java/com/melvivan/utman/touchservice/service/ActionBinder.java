package com.melvivan.utman.touchservice.service;

import android.content.Context;

import app.touch.TouchImitator;

/**
 * Binds the mapped actions and the global mouse to the touch provider the service uses now, so a
 * mapping applied earlier follows a provider change.
 */
public class ActionBinder {
    private final DeviceAdapter device;
    private final GlobalMouseAdapter globalMouse;
    private final TouchImitator imitator;

    public ActionBinder(DeviceAdapter device, GlobalMouseAdapter globalMouse, TouchImitator imitator, Context context) {
        this.device = device;
        this.globalMouse = globalMouse;
        this.imitator = imitator;
    }

    public void bindAll() {
        device.bindActions(imitator);
        globalMouse.setConfig(imitator);
    }
}
