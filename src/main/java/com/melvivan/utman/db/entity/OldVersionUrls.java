/*
 * Stores a pair of image download URLs for each combination of devIc and verMainSeg as a Room row.
 * The row also holds an embedded TimeTuple whose fields become columns of the same table. Only
 * plain getters and setters are provided.
 */
package com.melvivan.utman.db.entity;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;

import com.melvivan.utman.db.TimeTuple;

/**
 * The key is the pair, so each devIc has at most one row per verMainSeg value.
 */
@Entity(primaryKeys = {"devIc","verMainSeg"})
public class OldVersionUrls {
    private int devIc;
    private int verMainSeg;
    private String imgAUrl;
    private String imgBUrl;
    @Embedded
    private TimeTuple time;

    public int getDevIc() {
        return devIc;
    }

    public void setDevIc(int devIc) {
        this.devIc = devIc;
    }

    public int getVerMainSeg() {
        return verMainSeg;
    }

    public void setVerMainSeg(int verMainSeg) {
        this.verMainSeg = verMainSeg;
    }

    public String getImgAUrl() {
        return imgAUrl;
    }

    public void setImgAUrl(String imgAUrl) {
        this.imgAUrl = imgAUrl;
    }

    public String getImgBUrl() {
        return imgBUrl;
    }

    public void setImgBUrl(String imgBUrl) {
        this.imgBUrl = imgBUrl;
    }

    public TimeTuple getTime() {
        return time;
    }

    public void setTime(TimeTuple time) {
        this.time = time;
    }
}
