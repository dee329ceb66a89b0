/*
 * One step of a macro: a click, slide or MOBA-style action with start and end points, a radius and
 * timing values. Coordinates and the radius are stored on the same 5760 x 3240 grid as KeyBean and
 * scaled to screen pixels through the BaseBean screen size on every get and set. The Origin
 * getters expose the raw grid values. MacroUtmanBean holds an ordered list of these.
 */
package com.melvivan.utman.touchservice.entity;

public class MacroKeyBean extends BaseBean {

    //宏系列 最多用多少个按键
    public static int MACRO_KEY_LIMIT = 5;
    /**
     * Action type codes for this class only; they sit apart from KeyBean's codes 1 to 26.
     */
    public static final int TYPE_MACRO_CLICK = 101;
    public static final int TYPE_MACRO_SLIDE = 102;
    public static final int TYPE_MACRO_MOBA = 103;

    private int type;

    private int startX;
    private int startY;
    private int endX;
    private int endY;
    /**
     * Stored in grid units along the height axis, like the Y coordinates.
     */
    private int r = 0;
    private int delay;//点与点之间的延迟
    /**
     * Starts at 15, and slideDuration starts at 90, unless JSON or a setter replaces them.
     */
    private int duration = 15;
    private int startDuration;//开始的点的时间
    private int endDuration;//结束的点的时间
    private int slideDuration = 90;//滑动间距多用
    private boolean cancelRepeat;//取消当前点重复

    /**
     * Because it is transient, it is left out of Gson JSON and Java serialization and comes back
     * as 0 after a reload.
     */
    private transient int totalTime;//单次总运行时间

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStartX() {
        // Same scaling as KeyBean.getX: a stored 5760 maps to the full screen width.
        return (int) ((float)startX / 5760f * getScreenWidth());
    }
    public int getOriginStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = (int) ((float)startX / (float)getScreenWidth() * 5760f);
    }


    public int getStartY() {
        return (int) ((float)startY / 3240f * getScreenHeight());
    }

    public int getOriginStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = (int) ((float)startY / (float)getScreenHeight() * 3240f);
    }

    public int getEndX() {
        return (int) ((float)endX / 5760f * getScreenWidth());
    }

    public int getOriginEndX() {
        return endX;
    }
    public void setEndX(int endX) {
        this.endX = (int) ((float)endX / (float)getScreenWidth() * 5760f);
    }

    public int getEndY() {
        return (int) ((float)endY / 3240f * getScreenHeight());
    }
    public int getOriginEndY() {
        return endY;
    }

    public void setEndY(int endY) {
        this.endY = (int) ((float)endY / (float)getScreenHeight() * 3240f);
    }

    public int getR() {
        // The radius is scaled by height, not width, so it keeps its size relative to the screen
        // height. For example, 300 units on a 1080-pixel-high screen gives 100 pixels.
        return (int) ((float)r / 3240f * getScreenHeight());
    }

    public void setR(int r) {
        // The inverse of getR: 100 pixels on a 1080-pixel-high screen stores 100 / 1080 * 3240 =
        // 300.
        this.r = (int) ((float)r / (float)getScreenHeight() * 3240f);
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getStartDuration() {
        return startDuration;
    }

    public void setStartDuration(int startDuration) {
        this.startDuration = startDuration;
    }

    public int getEndDuration() {
        return endDuration;
    }

    public void setEndDuration(int endDuration) {
        this.endDuration = endDuration;
    }

    public int getSlideDuration() {
        return slideDuration;
    }

    public void setSlideDuration(int slideDuration) {
        this.slideDuration = slideDuration;
    }

    public boolean getCancelRepeat() {
        return cancelRepeat;
    }

    public void setCancelRepeat(boolean cancelRepeat) {
        this.cancelRepeat = cancelRepeat;
    }
}
