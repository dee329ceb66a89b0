package com.melvivan.utman.beans;

/**
 * The recoil force saved for one gun configuration; an entry of AutoSupportMap.json.
 */
public class DetectGunConfigBean {
    public DetectGunConfigKeyBean key;
    public int force;

    @Override
    public String toString() {
        return "DetectGunConfigBean{key=" + key + ", force=" + force + "}";
    }
}
