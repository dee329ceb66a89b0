package com.melvivan.utman.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A firmware version the user went back to on a device (table firmware_weak). The dates are
 * stored as text.
 */
@Entity(tableName = "firmware_weak")
public class FwVersionWeakRecord {
    @PrimaryKey
    private int id;
    @ColumnInfo(name = "date_added")
    private String dateAdd;
    @ColumnInfo(name = "date_modified")
    private String dateModified;
    private String version;
    private String device;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDateAdd() {
        return dateAdd;
    }

    public void setDateAdd(String dateAdd) {
        this.dateAdd = dateAdd;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
