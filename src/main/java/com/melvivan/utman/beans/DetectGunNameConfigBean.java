package com.melvivan.utman.beans;

/**
 * The recoil force saved for a gun by name alone; an entry of AutoSupportMapGun.json.
 */
public class DetectGunNameConfigBean {
    public String gun;
    public int force;
}
