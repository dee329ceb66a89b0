/*
 * Keeps the screen size as static state shared by every bean and converts coordinates between real
 * pixels and a fixed 5760 by 3240 grid. setScreenSize has to run before subclasses scale
 * positions, because they multiply or divide by the stored size. Each instance also carries an
 * entity type tag and an id.
 */
package com.melvivan.utman.touchservice.entity;

public class BaseBean {

    /**
     * 坐标精度，其他分辨率都基于此换算
     */
    public static final int WIDTH_PRECISION = 5760;
    public static final int HEIGHT_PRECISION = 3240;

    private static int screenWidth;
    private static int screenHeight;
    //实体类型标记
    protected String entity;
    protected int id;

    /**
     * Stores the longer side as width and the shorter side as height, so a portrait size of 1080
     * by 2340 is kept as 2340 by 1080.
     */
    public static void setScreenSize(int screenWidth, int screenHeight) {
        BaseBean.screenWidth = screenWidth > screenHeight ? screenWidth : screenHeight;
        BaseBean.screenHeight = screenWidth > screenHeight ? screenHeight : screenWidth;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Unlike setScreenSize, this stores the value as given, with no swap of sides.
     */
    public static void setScreenWidth(int screenWidth) {
        BaseBean.screenWidth = screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void setScreenHeight(int screenHeight) {
        BaseBean.screenHeight = screenHeight;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    /**
     * 坐标系转换：x、y 互换，新 x 按高度精度翻转
     */
    public static PointBean devicePointTransform(PointBean presetPoint) {
        // The x and y values swap, and the new x is flipped against 3240, so a preset point (1000,
        // 200) becomes (3040, 1000).
        PointBean point = new PointBean();
        point.setY(presetPoint.getX());
        point.setX(HEIGHT_PRECISION - presetPoint.getY());
        return point;
    }

    /**
     * Scales a radius by the shorter screen side: with a 1080 side, r = 100 becomes 100 * 3240 /
     * 1080 = 300. A size of zero or less returns r unchanged, which avoids a division by zero when
     * setScreenSize has not run. The product is int, so r above about 662000 overflows.
     */
    public static int transformRForDirection(int r) {
        //当r  取 width 与 height 短的那一边 换算坐标系
        int precision = Math.min(screenWidth, screenHeight);
        return precision <= 0 ? r : r * HEIGHT_PRECISION / precision;
    }
}
