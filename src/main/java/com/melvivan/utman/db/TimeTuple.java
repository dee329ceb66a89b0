package com.melvivan.utman.db;

/**
 * Creation and last update time of a row, in milliseconds; embedded as the addTime and
 * updateTime columns.
 */
public class TimeTuple {
    private long addTime;
    private long updateTime;

    public TimeTuple(long addTime, long updateTime) {
        this.addTime = addTime;
        this.updateTime = updateTime;
    }

    public long getAddTime() {
        return addTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
