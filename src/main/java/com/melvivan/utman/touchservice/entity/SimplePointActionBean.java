/*
 * A mutable record of one point event with public fields: position, action code, deltime, optional
 * radius and movement parameters.
 */
package com.melvivan.utman.touchservice.entity;

public class SimplePointActionBean {
    public int x;
    public int y;
    public int action;
    public long deltime;
    public float vx;
    public float vy;
    public int r;
    public int moveFlag;

    /**
     * Leaves r, vx, vy and moveFlag at 0 until set.
     */
    public SimplePointActionBean(int x, int y, int action, long deltime) {
        this.x = x;
        this.y = y;
        this.action = action;
        this.deltime = deltime;
    }
    public SimplePointActionBean(int x, int y, int action, long deltime, int r) {
        this.x = x;
        this.y = y;
        this.r = r;
        this.action = action;
        this.deltime = deltime;
    }

    /**
     * Returns this so movement values can be chained onto construction, as in new
     * SimplePointActionBean(x, y, a, t).setMoveParams(vx, vy, f).
     */
    public SimplePointActionBean setMoveParams(float vx, float vy, int moveFlag){
        this.vx = vx;
        this.vy = vy;
        this.moveFlag = moveFlag;
        return this;
    }

    @Override
    public String toString() {
        return "SimplePointActionBean{" +
                "x=" + x +
                ", y=" + y +
                ", action=" + action +
                ", deltime=" + deltime +
                ", vx=" + vx +
                ", vy=" + vy +
                ", moveFlag=" + moveFlag +
                '}';
    }
}
