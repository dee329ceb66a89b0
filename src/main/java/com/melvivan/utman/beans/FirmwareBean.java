/*
 * Describes one firmware type by its type, name, minimum and latest version, and a list of
 * Firmware entries. Each entry has a version, description, two URLs, a tag and separate Android
 * and iOS log texts. Fill firmwares first, then call calculateVersion. It moves latestVersion to
 * the newest entry as FirmwareUtils.isNewerVersion judges it. isVersionWritten is a separate flag
 * that only its setter changes.
 */
package com.melvivan.utman.beans;

import com.melvivan.utman.firmware.FirmwareUtils;

import java.util.ArrayList;

public class FirmwareBean {

    private static final String TAG = "FirmwareBean";

    private String type; // 固件文件类型

    private String name;

    private String minVersion;  //最小版本
    private String latestVersion;  //最新版本

    /**
     * No setter exists, so callers add entries through getFirmwares, which returns this same list
     * object.
     */
    private ArrayList<Firmware> firmwares;

    private boolean isVersionWritten = false; //当前版本是否已写入

    public FirmwareBean() {
        // At this point the field is always still null, so every bean built here starts with an
        // empty list.
        if (firmwares == null) firmwares = new ArrayList<>();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public ArrayList<Firmware> getFirmwares() {
        return firmwares;
    }

    /**
     * Goes through the entries in list order and keeps the running newest. With latestVersion
     * "1.0" and entries "1.2" and "1.1", "1.2" replaces "1.0" if isNewerVersion reports it newer,
     * and "1.1" then loses to "1.2". An empty list leaves latestVersion unchanged.
     */
    public void calculateVersion() {
        // 默认选择最大的版本号
        for (FirmwareBean.Firmware firmware : firmwares) {
            String v = firmware.version;
            // The comparison is always against the value held so far, not against the original
            // latestVersion.
            if (FirmwareUtils.isNewerVersion(v, latestVersion, true)) latestVersion = v;
        }
    }

    public boolean isVersionWritten() {
        return isVersionWritten;
    }

    public void setVersionWritten(boolean versionWritten) {
        isVersionWritten = versionWritten;
    }

    @Override
    public String toString() {
        // Leaves out latestVersion and isVersionWritten, and relies on firmwares being non-null.
        return "FirmwareBean{" +
                "type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", minVersion='" + minVersion + "\'; firmwares:" + firmwares.toString() +
                '}';
    }

    /**
     * One firmware build with a version string, description, two URL fields named urla and urlb, a
     * tag, and four log texts split by platform (Android or iOS) and by log kind (change or
     * update).
     */
    public static class Firmware {
        private String version;
        private String desc;
        private String urla;
        private String urlb;
        private String tag;

        private String log_change_android; //安卓主版本更新内容
        private String log_change_ios; //ios 主版本更新内容
        private String log_update_android; //安卓更新内容
        private String log_update_ios;//iOS更新内容

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getUrla() {
            return urla;
        }

        public void setUrla(String urla) {
            this.urla = urla;
        }

        public String getUrlb() {
            return urlb;
        }

        public void setUrlb(String urlb) {
            this.urlb = urlb;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getLog_change_android() {
            return log_change_android;
        }

        public void setLog_change_android(String log_change_android) {
            this.log_change_android = log_change_android;
        }

        public String getLog_change_ios() {
            return log_change_ios;
        }

        public void setLog_change_ios(String log_change_ios) {
            this.log_change_ios = log_change_ios;
        }

        public String getLog_update_android() {
            return log_update_android;
        }

        public void setLog_update_android(String log_update_android) {
            this.log_update_android = log_update_android;
        }

        public String getLog_update_ios() {
            return log_update_ios;
        }

        public void setLog_update_ios(String log_update_ios) {
            this.log_update_ios = log_update_ios;
        }

        @Override
        public String toString() {

            // Only the Android logs are printed; the iOS logs never appear in this text.
            String fmt = "Firmware{version:%s; tag:%s; desc:%s; urlA:%s; urlB:%s; update:%s; change:%s}";
            return String.format(fmt, version, tag, desc, urla, urlb, log_update_android, log_change_android);
        }
    }
}
