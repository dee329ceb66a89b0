/*
 * Holds one motion entry tagged with the entity name "motion", keeping its settings in an inner
 * attribute object that the bean's getters and setters forward to. Centre coordinates are stored
 * in a fixed 5760 by 3240 space and converted to and from screen pixels on each access, using the
 * inherited getScreenWidth and getScreenHeight. The raw stored values stay reachable through
 * getOriginCenterX and getOriginCenterY, so callers can choose between pixel values and
 * fixed-space values.
 */
package com.melvivan.utman.touchservice.entity;

public class MotionBean extends BaseBean {
    /**
     * Created by the constructor, so the forwarding accessors can dereference it at once; passing
     * null to setAttribute makes them throw NullPointerException.
     */
    private MotionAttribute attribute;
    private int motionId;
    private String desc;

    public MotionAttribute getAttribute() {
        return attribute;
    }

    public void setAttribute(MotionAttribute attribute) {
        this.attribute = attribute;
    }

    /**
     * Forwards to the attribute and keeps no copy, so reads and writes through either object see
     * the same value.
     */
    public int getViewKeyCode() {
        return getAttribute().getViewKeyCode();
    }

    public void setViewKeyCode(int viewKeyCode) {
        getAttribute().setViewKeyCode(viewKeyCode);
    }

    public MotionBean() {
        // The entity tag inherited from BaseBean, printed by toString next to the inherited id.
        this.entity = "motion";
        this.attribute = new MotionAttribute();
    }

    @Override
    public String toString() {
        return "MotionBean{" +
                "id=" + id +
                ", entity='" + entity + '\'' +
                ", motionId=" + motionId +
                ", attribute=" + attribute.toString() +
                ", desc='" + desc + '\'' +
                '}';
    }

    public int getType() {
        return getAttribute().getType();
    }

    public void setType(int type) {
        getAttribute().setType(type);
    }

    public int getMotionId() {
        return motionId;
    }

    public void setMotionId(int motionId) {
        this.motionId = motionId;
    }

    /**
     * Scales the stored X from the 5760-wide space to pixels: on a 1920-pixel screen a stored 2880
     * gives 2880 / 5760 * 1920 = 960. The int cast truncates any fraction toward zero.
     */
    public int getCenterX() {
        return (int) ((float) getAttribute().getCenterX() / 5760.0F * getScreenWidth());
    }

    /**
     * Inverse of getCenterX: on a 1920-pixel screen, 960 is stored as 960 / 1920 * 5760 = 2880.
     * Both directions truncate, so values that do not divide evenly lose their fraction each way.
     */
    public void setCenterX(int centerX) {
        getAttribute().setCenterX((int) ((float) centerX / (float) getScreenWidth() * 5760.0F));
    }

    /**
     * Same scaling on the vertical axis against 3240: on a 1080-pixel screen a stored 1620 gives
     * 1620 / 3240 * 1080 = 540.
     */
    public int getCenterY() {
        return (int) ((float) getAttribute().getCenterY() / 3240.0F * getScreenHeight());
    }

    /**
     * Inverse of getCenterY; on a 1080-pixel screen, 540 is stored as 540 / 1080 * 3240 = 1620.
     */
    public void setCenterY(int centerY) {
        getAttribute().setCenterY((int) ((float) centerY / (float) getScreenHeight() * 3240.0F));
    }

    /**
     * Returns the stored value in the 5760-wide space with no screen scaling, for example 2880
     * whatever the screen size.
     */
    public int getOriginCenterX() {
        return getAttribute().getCenterX();
    }

    public int getOriginCenterY() {
        return getAttribute().getCenterY();
    }

    public int getR() {
        return getAttribute().getR();
    }

    public void setR(int r) {
        getAttribute().setR(r);
    }

    public int getSpeed() {
        return getAttribute().getSpeed();
    }

    public void setSpeed(int speed) {
        getAttribute().setSpeed(speed);
    }

    public int getNodeviation() {
        return getAttribute().getNodeviation();
    }

    public void setNodeviation(int nodeviation) {
        getAttribute().setNodeviation(nodeviation);
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Non-static inner class, so each instance is bound to an enclosing MotionBean; the
     * constructor creates the one the bean forwards to. Its centre fields hold values already in
     * the fixed space.
     */
    public class MotionAttribute {
        private int type;
        private int centerX;
        private int centerY;
        private int r;
        private int nodeviation;
        private int speed;
        private int fromDevice;
        private int viewKeyCode;
        private int devType;
        private int lock_run;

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

        public int getR() {
            return r;
        }

        public void setR(int r) {
            this.r = r;
        }

        public int getNodeviation() {
            return nodeviation;
        }

        public void setNodeviation(int nodeviation) {
            this.nodeviation = nodeviation;
        }

        public int getSpeed() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public int getFromDevice() {
            return fromDevice;
        }

        public void setFromDevice(int fromDevice) {
            this.fromDevice = fromDevice;
        }

        public int getViewKeyCode() {
            return viewKeyCode;
        }

        public void setViewKeyCode(int viewKeyCode) {
            this.viewKeyCode = viewKeyCode;
        }

        public int getDevType() {
            return devType;
        }

        public void setDevType(int devType) {
            this.devType = devType;
        }

        public int getLock_run() {
            return lock_run;
        }

        public void setLock_run(int lock_run) {
            this.lock_run = lock_run;
        }

        @Override
        public String toString() {
            return "MotionAttribute{" +
                    "type=" + type +
                    ", centerX=" + centerX +
                    ", centerY=" + centerY +
                    ", r=" + r +
                    ", nodeviation=" + nodeviation +
                    ", speed=" + speed +
                    ", fromDevice=" + fromDevice +
                    ", viewKeyCode=" + viewKeyCode +
                    ", devType=" + devType +
                    ", lock_run=" + lock_run +
                    '}';
        }
    }

    /**
     * Here fromDevice is kept in the attribute, so it is printed inside the attribute's toString
     * rather than at bean level.
     */
    public int getFromDevice() {
        return getAttribute().getFromDevice();
    }

    public void setFromDevice(int fromDevice1) {
        getAttribute().setFromDevice(fromDevice1);
    }

    public int getDevType() {
        return 0;
    }

    public void setDevType(int devType) {

    }
}
