/*
 * Holds the mouse entry tagged "mouse", splitting its state between a bean-level fromDevice and
 * description and an inner attribute that most accessors forward to. Centre coordinates use the
 * same fixed 5760 by 3240 space as the motion entry, converted to screen pixels with the inherited
 * screen size on each read and write. Speed is exposed in two forms: getMoveSpeed returns the
 * stored move speed with a default for zero, and getSpeed derives a coarser level from that.
 */
package com.melvivan.utman.touchservice.entity;

import java.io.Serializable;

public class MouseBean extends BaseBean {
    /**
     * Used by getMoveSpeed whenever the stored move speed is 0, which is also the value a new
     * attribute starts with.
     */
    private static final int DEFAULT_MOUSE_SPEED = 32;
    private int fromDevice;
    private MouseAttribute attribute;
    private String description;

    public MouseBean() {
        // Created here so the forwarding accessors can dereference the attribute without a null
        // check.
        this.attribute = new MouseAttribute();
        this.entity = "mouse";
    }

    public MouseAttribute getAttribute() {
        return attribute;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return this.attribute.getType();
    }

    public void setType(int type) {
        this.attribute.setType(type);
    }

    /**
     * Example: a stored 2880 on a 1920-pixel screen gives 960; the int cast drops any fraction.
     */
    public int getCenterX() {
        return (int) ((float) ((float) this.attribute.getCenterX() / 5760.0F) * getScreenWidth());
    }

    public int getOriginCenterX() {
        return this.attribute.getCenterX();
    }

    /**
     * Stores 960 on a 1920-pixel screen as 2880, which getOriginCenterX then returns unscaled.
     */
    public void setCenterX(int centerX) {
        this.attribute.setCenterX((int) ((float) ((float) centerX / (float) getScreenWidth()) * 5760.0F));
    }

    public int getCenterY() {
        return (int) ((float) ((float) this.attribute.getCenterY() / 3240.0F) * getScreenHeight());
    }

    public int getOriginCenterY() {
        return this.attribute.getCenterY();
    }

    public void setCenterY(int centerY) {
        this.attribute.setCenterY((int) ((float) ((float) centerY / (float) getScreenHeight()) * 3240.0F));
    }

    /**
     * The bean calls it r while the attribute calls it radius; both name the same stored int.
     */
    public int getR() {
        return this.attribute.getRadius();
    }

    public void setR(int r) {
        this.attribute.setRadius(r);
    }

    /**
     * Derived from getMoveSpeed by integer division, not from the attribute's speed field: a
     * stored 0 falls back to 32 and yields 32 / 5 + 1 = 7, while 10 yields 3. Because of the + 1
     * the result is at least 1 for any non-negative move speed.
     */
    public int getSpeed() {
        return getMoveSpeed() / 5 + 1;
    }

    /**
     * Writes the attribute's separate speed field, which getSpeed does not read; the value is
     * carried in the attribute and shown by its toString.
     */
    public void setSpeed(int speed) {
        this.attribute.setSpeed(speed);
    }

    public int getMoveSpeed() {
        // Zero is treated as unset, so 0 is never returned; a stored negative value passes through
        // unchanged.
        return this.attribute.getMoveSpeed() == 0 ? DEFAULT_MOUSE_SPEED : this.attribute.getMoveSpeed();
    }

    public void setMoveSpeed(int moveSpeed) {
        this.attribute.setMoveSpeed(moveSpeed);
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing MouseBean, which creates
     * its own in the constructor.
     */
    public class MouseAttribute implements Serializable {
        private int type;
        private int centerX;
        private int centerY;
        private int radius;
        private int speed;
        private int moveSpeed;
        private int slowKeycode;
        private double slowRate;
        private int resetTime;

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

        public int getSpeed() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public int getMoveSpeed() {
            return moveSpeed;
        }

        public void setMoveSpeed(int moveSpeed) {
            this.moveSpeed = moveSpeed;
        }

        public int getSlowKeycode() {
            return slowKeycode;
        }

        public void setSlowKeycode(int slowKeycode) {
            this.slowKeycode = slowKeycode;
        }

        public double getSlowRate() {
            return slowRate;
        }

        public void setSlowRate(double slowRate) {
            this.slowRate = slowRate;
        }

        @Override
        public String toString() {
            return "MouseAttribute{" +
                    "type=" + type +
                    ", centerX=" + centerX +
                    ", centerY=" + centerY +
                    ", radius=" + radius +
                    ", speed=" + speed +
                    ", moveSpeed=" + moveSpeed +
                    ", slowKeycode=" + slowKeycode +
                    ", slowRate=" + slowRate +
                    ", resetTime=" + resetTime +
                    '}';
        }

        public int getResetTime() {
            return resetTime;
        }

        public void setResetTime(int resetTime) {
            this.resetTime = resetTime;
        }
    }

    @Override
    public String toString() {
        return "MouseBean{" +
                "fromDevice=" + fromDevice +
                ", attribute=" + attribute +
                ", description='" + description + '\'' +
                ", id=" + id +
                ", entity='" + entity + '\'' +
                '}';
    }

    /**
     * Underscore-named accessors forwarding to the attribute's slowKeycode and slowRate; they hold
     * no state of their own.
     */
    public int getSlow_keycode() {
        return getAttribute().getSlowKeycode();
    }

    public void setSlow_keycode(int slow_keycode) {
        getAttribute().setSlowKeycode(slow_keycode);
    }

    public double getSlow_rate() {
        return getAttribute().getSlowRate();
    }

    public void setSlow_rate(double slow_rate) {
        getAttribute().setSlowRate(slow_rate);
    }

    /**
     * Kept on the bean itself rather than in the attribute, so toString prints it outside the
     * attribute block.
     */
    public int getFromDevice() {
        return fromDevice;
    }

    public void setFromDevice(int fromDevice) {
        this.fromDevice = fromDevice;
    }

    public int getDevType() {
        return 0;
    }

    public void setDevType(int devType) {

    }
}
