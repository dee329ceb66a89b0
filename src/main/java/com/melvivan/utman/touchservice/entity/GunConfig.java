/*
 * Describes one gun configuration: a picture for the gun, a list of support configs, a tip text
 * and a frequency. Two configs are equal when their gun names match, and hashCode hashes that same
 * name so that equal objects land together in hash sets and maps.
 */
package com.melvivan.utman.touchservice.entity;

import java.util.List;
import java.util.Objects;

/**
 * 枪配置
 */
public class GunConfig {

    private List<SupportConfig> configs;
    private String              tips;
    private int                 freq;
    private ConfigPicture       gun;

    public ConfigPicture getGun() {
        return gun;
    }

    public void setGun(ConfigPicture gun) {
        this.gun = gun;
    }

    public List<SupportConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(List<SupportConfig> configs) {
        this.configs = configs;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        GunConfig that = (GunConfig) obj;
        // Only the gun name is compared, and freq, tips and configs are ignored. This throws
        // NullPointerException when this gun or its name is null, or when the other config has no
        // gun.
        return gun.getName().equals(that.getGun().getName());
    }

    @Override
    public int hashCode() {
        // Hashes only the gun name, matching equals.
        return Objects.hash(gun == null ? null : gun.getName());
    }
}
