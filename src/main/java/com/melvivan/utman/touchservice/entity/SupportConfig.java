/*
 * Plain holder for a settings int array, a total time and a list of picture parts, with getters
 * and setters and no logic.
 */
package com.melvivan.utman.touchservice.entity;

import java.util.List;

public class SupportConfig {
    private int[] mSettings;
    private int totalTime;
    private List<ConfigPicture> parts;

    /**
     * Returns the stored array itself, so changes made by the caller show in this object.
     */
    public int[] getmSettings() {
        return mSettings;
    }

    public void setmSettings(int[] mSettings) {
        this.mSettings = mSettings;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public List<ConfigPicture> getParts() {
        return parts;
    }

    public void setParts(List<ConfigPicture> parts) {
        this.parts = parts;
    }
}
