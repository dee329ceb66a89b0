package com.melvivan.utman.touchservice.entity;

import java.io.Serializable;

/**
 * One recorded touch of a custom action (macro): pointer id, position, MotionEvent action (down,
 * up or move) and time in ms from the start. endflag marks the last entry; choose marks entries
 * selected in the editor.
 */
public class PointActionBean implements Serializable {
    public int id;
    public int x;
    public int y;
    public int action;
    public long deltime;
    public int endflag;
    private int choose;

    public PointActionBean(int id, int x, int y, int action, long deltime, int endflag) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.action = action;
        this.deltime = deltime;
        this.endflag = endflag;
    }

    public int getId() {
        return id;
    }

    public int getAction() {
        return action;
    }

    public long getDeltime() {
        return deltime;
    }

    public void setDeltime(long deltime) {
        this.deltime = deltime;
    }

    public int getChoose() {
        return choose;
    }

    public void setChoose(int choose) {
        this.choose = choose;
    }

    @Override
    public String toString() {
        return "PointActionBean{id=" + id + ", x=" + x + ", y=" + y + ", action=" + action
                + ", deltime=" + deltime + ", endflag=" + endflag + '}';
    }
}
