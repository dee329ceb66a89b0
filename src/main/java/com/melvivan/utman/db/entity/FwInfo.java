/*
 * Describes one firmware release as a Room row, keyed by the pair of integers devIc and chipType
 * together with the version string. The row holds an MD5 checksum and a download URL for each of
 * three images, named A, B and C in their column names. It also holds an embedded TimeTuple. The
 * constructor fills only the key, so the other values must be set afterwards. toString renders the
 * whole object as JSON.
 */
package com.melvivan.utman.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.melvivan.utman.db.TimeTuple;

@Entity(primaryKeys = {"devIc","chipType","fwVersion"})
public class FwInfo {

    public static final int TYPE_NORMAL =0;
    public static final int TYPE_CHIP559 =1;

    // One of three key columns, so two rows may share devIc if chipType or fwVersion differs.
    private int devIc;

    private int chipType;
    // A key column, so it must not be null.
    @NonNull
    private String fwVersion;
    // Room flattens the TimeTuple fields into columns of this same table.
    @Embedded
    private TimeTuple timeTuple;

    // The checksum and URL for each image sit in matching columns, binX_md5 and binX_url.
    @ColumnInfo(name = "binA_md5")
    private String imgAsMd5Checksum;
    @ColumnInfo(name = "binB_md5")
    private String imgBbMd5Checksum;
    @ColumnInfo(name = "binC_md5")
    private String imgBtMd5Checksum;

    @ColumnInfo(name = "binA_url")
    private String imgAsUrl;
    @ColumnInfo(name = "binB_url")
    private String imgBbUrl;
    @ColumnInfo(name = "binC_url")
    private String imgBtUrl;

    // Checksums, URLs and timeTuple stay null until their setters are called.
    public FwInfo(int devIc, int chipType, @NonNull String fwVersion) {
        this.devIc = devIc;
        this.chipType = chipType;
        this.fwVersion = fwVersion;
    }

    public int getDevIc() {
        return devIc;
    }

    public void setDevIc(int devIc) {
        this.devIc = devIc;
    }

    public int getChipType() {
        return chipType;
    }

    public void setChipType(int chipType) {
        this.chipType = chipType;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call and serialises every non-null field to JSON.
        Gson gson=new Gson();
        return gson.toJson(this);
    }

    public TimeTuple getTimeTuple() {
        return timeTuple;
    }

    public void setTimeTuple(TimeTuple timeTuple) {
        this.timeTuple = timeTuple;
    }

    public String getImgAsMd5Checksum() {
        return imgAsMd5Checksum;
    }

    public void setImgAsMd5Checksum(String imgAsMd5Checksum) {
        this.imgAsMd5Checksum = imgAsMd5Checksum;
    }

    public String getImgBbMd5Checksum() {
        return imgBbMd5Checksum;
    }

    public void setImgBbMd5Checksum(String imgBbMd5Checksum) {
        this.imgBbMd5Checksum = imgBbMd5Checksum;
    }

    public String getImgBtMd5Checksum() {
        return imgBtMd5Checksum;
    }

    public void setImgBtMd5Checksum(String imgBtMd5Checksum) {
        this.imgBtMd5Checksum = imgBtMd5Checksum;
    }

    public String getImgAsUrl() {
        return imgAsUrl;
    }

    public void setImgAsUrl(String imgAsUrl) {
        this.imgAsUrl = imgAsUrl;
    }

    public String getImgBbUrl() {
        return imgBbUrl;
    }

    public void setImgBbUrl(String imgBbUrl) {
        this.imgBbUrl = imgBbUrl;
    }

    public String getImgBtUrl() {
        return imgBtUrl;
    }

    public void setImgBtUrl(String imgBtUrl) {
        this.imgBtUrl = imgBtUrl;
    }
}
