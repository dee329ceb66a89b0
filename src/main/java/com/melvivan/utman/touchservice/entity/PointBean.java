package com.melvivan.utman.touchservice.entity;

/**
 * A point of a mapped control. Here x and y are stored and returned as given (preset grid units
 * in the packet builders); PointBeanPercent scales them to the screen.
 */
public class PointBean extends BaseBean {
    protected int x;
    protected int y;

    public PointBean() {
    }

    public PointBean(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "PointBean{x=" + x + ", y=" + y + '}';
    }
}
