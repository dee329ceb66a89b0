/*
 * Describes an on-screen direction pad. A center, radius, type, speed, acceleration and run key
 * codes live in an inner attribute object, and key codes for up, down, left, right, walk and view
 * live on the bean itself. Center coordinates are stored on the BaseBean grid and converted to
 * current screen pixels on every read and write, so BaseBean.setScreenSize must run first. Type,
 * radius, speed, acceleration and the run keys pass straight through to the attribute without
 * scaling.
 */
package com.melvivan.utman.touchservice.entity;

import java.io.Serializable;

public class DirectionBean extends BaseBean {
    public static final int SLOWLY_MOVE_OFF = 0;
    public static final int SLOWLY_MOVE_ON = 1;

    /**
     * The constructor creates this object, and every delegating accessor dereferences it, so
     * passing null to setAttribute makes those accessors throw.
     */
    private DirectionAttribute attribute;
    private int up;
    private int down;
    private int left;
    private int right;
    private int keycode_walk;
    private int viewKeyCode;


    public DirectionAttribute getAttribute() {
        return attribute;
    }

    public void setAttribute(DirectionAttribute attribute) {
        this.attribute = attribute;
    }

    /**
     * The attribute prints through its own toString, so nested centers appear as raw grid values,
     * not pixels.
     */
    @Override
    public String toString() {
        return "DirectionBean{" +
                "id=" + id +
                ", entity='" + entity + '\'' +
                ", attribute=" + attribute +
                ", up=" + up +
                ", down=" + down +
                ", left=" + left +
                ", right=" + right +
                ", keycode_walk=" + keycode_walk +
                ", viewKeyCode=" + viewKeyCode +
                '}';
    }

    public int getViewKeyCode() {
        return viewKeyCode;
    }

    public void setViewKeyCode(int viewKeyCode) {
        this.viewKeyCode = viewKeyCode;
    }

    /**
     * Tags the bean as "direction" and creates the attribute that the delegates rely on.
     */
    public DirectionBean() {
        entity = "direction";
        attribute = new DirectionAttribute();
    }

    public int getKeycode_walk() {
        return keycode_walk;
    }

    public void setKeycode_walk(int keycode) {
        this.keycode_walk = keycode;
    }

    public int getType() {
        return getAttribute().getType();
    }

    public void setType(int type) {
        getAttribute().setType(type);
    }

    /**
     * Converts grid to pixels with float division, then truncates: 2880 on a 1920 wide screen
     * gives 2880 / 5760 * 1920 = 960.
     */
    public int getCenterX() {
        return (int) ((this.attribute.getCenterX()) / (float) WIDTH_PRECISION * getScreenWidth());
    }

    /**
     * Returns the stored grid value without scaling.
     */
    public int getOriginCenterX() {
        return this.attribute.getCenterX();
    }

    /**
     * Converts pixels to grid: 960 on a 1920 wide screen stores 2880. With a width of 0 the float
     * result is infinite or NaN, and the cast stores Integer.MAX_VALUE, or 0 for 0 / 0.
     */
    public void setCenterX(int centerX) {
        this.attribute.setCenterX((int) ((float) centerX / (float) getScreenWidth() * WIDTH_PRECISION));
    }

    /**
     * Uses the height instead: a grid value of 1620 on a 1080 high screen gives 540.
     */
    public int getCenterY() {
        return (int) ((this.attribute.getCenterY()) / (float) HEIGHT_PRECISION * getScreenHeight());
    }

    public int getOriginCenterY() {
        return this.attribute.getCenterY();
    }

    /**
     * Converts pixels to grid on the height axis: 540 on a 1080 high screen stores 1620, and a
     * height of 0 behaves as in setCenterX.
     */
    public void setCenterY(int centerY) {
        this.attribute.setCenterY((int) ((float) centerY / (float) getScreenHeight() * HEIGHT_PRECISION));

    }

    /**
     * The radius is stored as given and is not scaled to the screen here.
     */
    public int getR() {
        return getAttribute().getRadius();
    }

    public void setR(int r) {
        getAttribute().setRadius(r);
    }

    public int getKeycode_run_shift() {
        return attribute.getKeycode_run_shift();
    }

    public void setKeycode_run_shift(int keycode_run_shift) {
        attribute.setKeycode_run_shift(keycode_run_shift);
    }

    public int getKeycode_run_lock() {
        return attribute.getKeycode_run_lock();
    }

    public void setKeycode_run_lock(int keycode_run_lock) {
        attribute.setKeycode_run_lock(keycode_run_lock);
    }

    public int getUp() {
        return up;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public int getDown() {
        return down;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getMaxSpeed() {
        return getAttribute().getMaxSpeed();
    }

    public void setMaxSpeed(int maxSpeed) {
        getAttribute().setMaxSpeed(maxSpeed);
    }

    public int getAcceleration() {
        return getAttribute().getAcceleration();
    }

    public void setAcceleration(int acceleration) {
        getAttribute().setAcceleration(acceleration);

    }

    /**
     * Returns a fixed 0 and the setter below ignores its argument. getNodeviation and getDesc,
     * which returns an empty string, behave the same way.
     */
    public int getDevType() {
        return 0;
    }

    public void setDevType(int devTypePulley) {
    }

    public int getNodeviation() {
        return 0;
    }

    public void setNodeviation(int noOffset) {
    }

    public String getDesc() {
        return "";
    }

    public void setDesc(String str) {

    }


    /**
     * A non-static inner class, so each instance holds a reference to the DirectionBean that
     * created it.
     */
    private class DirectionAttribute implements Serializable {
        private int type;
        private int centerX;
        private int centerY;
        private int radius;
        private int maxSpeed;
        private int acceleration;
        private int keycode_run_shift;
        private int keycode_run_lock;
        /**
         * walk_on has accessors here but no delegate on DirectionBean.
         */
        private int walk_on = 0;

        public int getKeycode_run_shift() {
            return keycode_run_shift;
        }

        public void setKeycode_run_shift(int keycode_run_shift) {
            this.keycode_run_shift = keycode_run_shift;
        }

        public int getKeycode_run_lock() {
            return keycode_run_lock;
        }

        public void setKeycode_run_lock(int keycode_run_lock) {
            this.keycode_run_lock = keycode_run_lock;
        }

        public int getWalk_on() {
            return walk_on;
        }

        public void setWalk_on(int walk_on) {
            this.walk_on = walk_on;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getCenterX() {
            return centerX;
        }

        public void setCenterX(int centerX) {
            this.centerX = centerX;
        }

        public int getCenterY() {
            return centerY;
        }

        public void setCenterY(int centerY) {
            this.centerY = centerY;
        }

        public int getRadius() {
            return radius;
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }

        public int getMaxSpeed() {
            return maxSpeed;
        }

        public void setMaxSpeed(int maxSpeed) {
            this.maxSpeed = maxSpeed;
        }

        public int getAcceleration() {
            return acceleration;
        }

        public void setAcceleration(int acceleration) {
            this.acceleration = acceleration;
        }

        /**
         * Leaves out the two run key codes and walk_on.
         */
        @Override
        public String toString() {
            return "DirectionAttribute{" +
                    "type=" + type +
                    ", centerX=" + centerX +
                    ", centerY=" + centerY +
                    ", radius=" + radius +
                    ", maxSpeed=" + maxSpeed +
                    ", acceleration=" + acceleration +
                    '}';
        }
    }
}
