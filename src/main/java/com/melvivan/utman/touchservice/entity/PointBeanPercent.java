/*
 * A point whose x and y are stored in a fixed 5760 by 3240 space and converted to screen pixels
 * with the inherited screen size on every get and set.
 */
package com.melvivan.utman.touchservice.entity;

public class PointBeanPercent extends PointBean {

    /**
     * Goes through setX and setY, so the arguments are taken as pixels and stored scaled.
     */
    public PointBeanPercent(int x, int y) {
        setX(x);
        setY(y);
    }

    public PointBeanPercent() {
    }

    @Override
    public int getX() {
        //x 用屏幕宽比例 表示
        return (int) (x / 5760.0F * getScreenWidth());
    }

    @Override
    public void setX(int x) {
        this.x = (int) (x / (float) getScreenWidth() * 5760.0F);
    }

    @Override
    public int getY() {
        //y 用屏幕高比例 表示
        return (int) (y / 3240.0F * getScreenHeight());
    }

    @Override
    public void setY(int y) {
        this.y = (int) (y / (float) getScreenHeight() * 3240.0F);
    }

    public int getOriginX() {
        return x;
    }

    public int getOriginY() {
        return y;
    }
}
