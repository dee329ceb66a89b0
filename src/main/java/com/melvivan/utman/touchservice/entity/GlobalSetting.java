/*
 * Holds one flag, mobaProtect, which starts false and is read and written through plain accessors.
 */
package com.melvivan.utman.touchservice.entity;

public class GlobalSetting {
    private boolean mobaProtect;

    public GlobalSetting() {
        mobaProtect = false;
    }

    public boolean getMobaProtect() {
        return mobaProtect;
    }

    public void setMobaProtect(boolean mobaProtect) {
        this.mobaProtect = mobaProtect;
    }
}
