/*
 * Holds global feature switches and shortcut key codes as ints, tagged with an entity type for its
 * BaseBean parent. Switches and shortcuts start at 0, and the three stance keys start at preset
 * codes. getShowMouseSwitch is the only accessor that changes a value on read.
 */
package com.melvivan.utman.touchservice.entity;

public class GlobalConfigBean extends BaseBean {

    /**
     * The class puts no limit on the range of these switches, so any int is stored and returned as
     * is.
     */
    private int repeatClickSwitch = 0;
    private int supportFireSwitch = 0;
    private int showMouseSwitch = 0;
    private int shootAdvanceSwitch = 0;

    /**
     * These shortcuts start at 0, like the switches above.
     */
    private int volumeShortcut = 0;//音量键快捷键
    private int repeatShortcut = 0;//连点快捷键
    private int intervalShortcut = 0;//连点间隔快捷键
    private int lightShortcut = 0;//灯光快捷键
    /**
     * Unlike the shortcuts above, the stance keys start non-zero, so they have working values even
     * before any setter runs.
     */
    private int standKey = 134;
    private int squatKey = 122;
    private int downKey  = 120;

    /**
     * The tag is kept in this exact spelling, and getEntity reports it as stored.
     */
    public GlobalConfigBean() {
        //实体类型标记
        this.entity = "glocalConfigBean";
    }

    public int getRepeatClickSwitch() {
        return repeatClickSwitch;
    }

    public void setRepeatClickSwitch(int repeatClickSwitch) {
        this.repeatClickSwitch = repeatClickSwitch;
    }

    public int getSupportFireSwitch() {
        return supportFireSwitch;
    }

    public void setSupportFireSwitch(int supportFireSwitch) {
        this.supportFireSwitch = supportFireSwitch;
    }

    /**
     * A stored 0 is reported as 27, so 0 is never read back, even after setShowMouseSwitch(0). The
     * field itself still holds 0.
     */
    public int getShowMouseSwitch() {
        return showMouseSwitch == 0 ? 27 : showMouseSwitch;
    }

    /**
     * Stores the value unchanged, including 0, which the getter then reports as 27.
     */
    public void setShowMouseSwitch(int showMouseSwitch) {
        this.showMouseSwitch = showMouseSwitch;
    }

    public int getVolumeShortcut() {
        return volumeShortcut;
    }

    public void setVolumeShortcut(int volumeShortcut) {
        this.volumeShortcut = volumeShortcut;
    }

    public int getRepeatShortcut() {
        return repeatShortcut;
    }

    public void setRepeatShortcut(int repeatShortcut) {
        this.repeatShortcut = repeatShortcut;
    }

    public int getIntervalShortcut() {
        return intervalShortcut;
    }

    public void setIntervalShortcut(int intervalShortcut) {
        this.intervalShortcut = intervalShortcut;
    }

    public int getLightShortcut() {
        return lightShortcut;
    }

    public void setLightShortcut(int lightShortcut) {
        this.lightShortcut = lightShortcut;
    }

    public int getShootAdvanceSwitch() {
        return shootAdvanceSwitch;
    }

    public void setShootAdvanceSwitch(int shootAdvanceSwitch) {
        this.shootAdvanceSwitch = shootAdvanceSwitch;
    }

    public int getStandKey() {
        return standKey;
    }

    public void setStandKey(int standKey) {
        this.standKey = standKey;
    }

    public int getSquatKey() {
        return squatKey;
    }

    public void setSquatKey(int squatKey) {
        this.squatKey = squatKey;
    }

    public int getDownKey() {
        return downKey;
    }

    public void setDownKey(int downKey) {
        this.downKey = downKey;
    }
}
