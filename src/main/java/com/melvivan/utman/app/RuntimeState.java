package com.melvivan.utman.app;

import com.google.gson.Gson;
import com.melvivan.utman.beans.MappingItemBean;
import com.melvivan.utman.touchservice.entity.LastUseBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;

import app.touch.ParamsPacketBuilder;

/**
 * App-wide state of the current run, held by HjApp: the device's connect mode and transport, the
 * startup and detection flags, and the key mapping in use.
 */
public class RuntimeState {
    /** The mode requested from the device (1 normal, 4 firmware writing, ...). */
    private int connectType;
    /** How the device service is connected: 1 Bluetooth, 2 USB. */
    private int connectionType;
    /** Set once WaitingActivity has run the startup gate. */
    private boolean ready;
    /** Set once ScreenEventReader runs. */
    private boolean running;
    /** Screen detection (AI mode) is on for the launched game. */
    private boolean detecting;
    private boolean keyboardVisible;
    private int clickCount;
    private MappingItemBean mapping;
    private LastUseBean lastUse;
    private String firmwareVersion;
    private long lastConnectTime;

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isDetecting() {
        return detecting;
    }

    public void setDetectEnabled(boolean detecting) {
        this.detecting = detecting;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public void setKeyboardVisible(boolean keyboardVisible) {
        this.keyboardVisible = keyboardVisible;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void increaseClickCount() {
        clickCount++;
    }

    public MappingItemBean getMapping() {
        return mapping;
    }

    public void setMapping(MappingItemBean mapping) {
        this.mapping = mapping;
    }

    public LastUseBean getLastUse() {
        return lastUse;
    }

    public void setLastUse(LastUseBean lastUse) {
        this.lastUse = lastUse;
    }

    /** The firmware version a USB update was started with, for writing after the reconnect. */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setLastConnectTime(long lastConnectTime) {
        this.lastConnectTime = lastConnectTime;
    }

    /**
     * A RAM (type 0) parameter packet of the mapping in use; with no mapping yet, one with empty
     * parameters.
     */
    public ParamsPacketBuilder getParamsBuilder() {
        ParamsPacketBuilder builder = new ParamsPacketBuilder();
        builder.setType(0);
        if (mapping != null && mapping.getFileBean() != null && mapping.getFileBean().params != null) {
            builder.setProfileName(mapping.getFileBean().title);
            builder.setParams(new Gson().fromJson(mapping.getFileBean().params, ParamsBean.class));
        } else {
            builder.setParams(new ParamsBean());
        }
        return builder;
    }
}
