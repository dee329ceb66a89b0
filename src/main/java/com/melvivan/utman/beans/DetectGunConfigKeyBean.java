package com.melvivan.utman.beans;

import java.util.Objects;

import app.touch.IntUtils;

/**
 * What the recoil force of a gun depends on: gun, scope, posture and the three attachments. Used
 * as a map key, so equals and hashCode cover all six fields.
 */
public class DetectGunConfigKeyBean {
    private static final String NONE = "无";

    public String gun;
    public int scope;
    public int posture;
    public String qiangkou;
    public String woba;
    public String qiangtuo;

    public DetectGunConfigKeyBean() {
    }

    public DetectGunConfigKeyBean(DetectGunConfigKeyBean other) {
        gun = other.gun;
        scope = other.scope;
        posture = other.posture;
        qiangkou = other.qiangkou;
        woba = other.woba;
        qiangtuo = other.qiangtuo;
    }

    /**
     * Clears the items that are not detected, by the detect list ids 1 gun, 2 scope, 3 posture,
     * 4 muzzle, 5 grip, 6 stock: strings become "无" and numbers 0.
     */
    public void ignoreOthers(int[] enabledDetectList) {
        if (!IntUtils.containsInt(enabledDetectList, 1)) gun = NONE;
        if (!IntUtils.containsInt(enabledDetectList, 2)) scope = 0;
        if (!IntUtils.containsInt(enabledDetectList, 3)) posture = 0;
        if (!IntUtils.containsInt(enabledDetectList, 4)) qiangkou = NONE;
        if (!IntUtils.containsInt(enabledDetectList, 5)) woba = NONE;
        if (!IntUtils.containsInt(enabledDetectList, 6)) qiangtuo = NONE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DetectGunConfigKeyBean)) return false;
        DetectGunConfigKeyBean k = (DetectGunConfigKeyBean) o;
        return scope == k.scope && posture == k.posture && Objects.equals(gun, k.gun)
                && Objects.equals(qiangkou, k.qiangkou) && Objects.equals(woba, k.woba)
                && Objects.equals(qiangtuo, k.qiangtuo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(gun, scope, posture, qiangkou, woba, qiangtuo);
    }

    @Override
    public String toString() {
        return "DetectGunConfigKeyBean{gun='" + gun + "', scope=" + scope + ", posture=" + posture
                + ", qiangkou='" + qiangkou + "', woba='" + woba + "', qiangtuo='" + qiangtuo + "'}";
    }
}
