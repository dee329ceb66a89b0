/*
 * A key mapping as a data object: KeyBean holds the key code, a description and one KeyAttribute
 * that carries everything else. Most KeyBean accessors delegate to that attribute, and the type
 * and the start and end points delegate further to its onDown EventAttribute. Positions are stored
 * on a fixed 5760 x 3240 grid and converted to and from screen pixels on every get and set, using
 * the screen size that BaseBean reports. KeyAttribute also holds SupportAttribute data and one or
 * more MacroAttribute references, which link the key to MacroUtmanBean macros by id. toString
 * renders the whole object graph as JSON with Gson.
 */
package com.melvivan.utman.touchservice.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import app.touch.GunConfig;

/**
 * Setters take screen pixels and getters return screen pixels, but the stored coordinates are grid
 * units. Callers therefore need the BaseBean screen size to be set before they read or write
 * positions, or the result is scaled against the wrong size.
 */
public class KeyBean extends BaseBean {

    //触屏操作分类

    public static final int TYPE_NORMAL = 1;//一般类型
    /**
     * These codes are written into onDown.type by setType and read back by getType. They don't
     * overlap MacroKeyBean's macro action codes, which start at 101.
     */
    public static final int TYPE_MOVE = 2;//移动类型
    public static final int TYPE_MOBA_NORMAL = 3;//一般moba
    public static final int TYPE_MOBA_CUSTOM = 4;//自定义moba
    public static final int TYPE_MOBA_NORMAL_MOUSE = 5;//一般moba搓招
    public static final int TYPE_MOBA_CUSTOM_MOUSE = 6;//自定义moba搓招
    public static final int TYPE_AUTO_CLICK = 7;//自动点击
    public static final int TYPE_MUTIPOINT = 8;//多点击
    public static final int TYPE_FUNCTION = 9;//功能类
    public static final int TYPE_DOUBLE_POINT = 10;//双手点
    public static final int TYPE_FIREKEY = 11;//扳机
    public static final int TYPE_VIEW = 12;//视角
    public static final int TYPE_KEEP_MOUSE = 13;//定轴类型
    public static final int TYPE_RESET = 14;//复位
    public static final int TYPE_MOUSE_CTRL = 15;//鼠标控制
    public static final int TYPE_MACRO = 16;//宏
    public static final int TYPE_CLICK = 17; // 点击
    public static final int TYPE_SWITCH = 18; // 切枪
    public static final int TYPE_DOUBLE_AUTO_CLICK = 19;//双点自动点击
    public static final int TYPE_FIREKEY_SUPPORT = 20;//扳机辅助
    public static final int TYPE_XIAOY_SUPPORT = 21;//小y键盘辅助
    public static final int TYPE_XIAOY_AUTO_SUPPORT = 22;//小y自动键盘辅助
    public static final int TYPE_MACRO_UTMAN = 23; // 新的宏
    public static final int TYPE_MACRO_STOP = 24;
    /**
     * 控制悬浮窗提示的显隐
     */
    public static final int TYPE_FLOAT_TIPS_VISIBLE = 25;
    public static final int TYPE_FIREKEY_CHANGE = 26;
    /**
     * Kept on KeyBean itself rather than in KeyAttribute, and read and written through getKeycode
     * and setKeycode.
     */
    private int keyCode;

    /**
     * Created in the constructor. Nearly every accessor below dereferences it without a null
     * check, so setAttribute(null) makes them throw.
     */
    private KeyAttribute attribute;

    /**
     * Separate from KeyAttribute.desc; getDesc and setDesc touch only this field.
     */
    private String desc;

    /**
     * Sets the inherited entity tag to "key" and builds a fresh attribute, which in turn creates
     * its onDown, onUp, support and macroAttribute objects.
     */
    public KeyBean() {
        entity = "key";
        attribute = new KeyAttribute();
    }

    public KeyAttribute getAttribute() {
        return attribute;
    }

    public void setAttribute(KeyAttribute attribute) {
        this.attribute = attribute;
    }

    /**
     * The type lives on the press event, so replacing onDown through setOnDown also replaces the
     * type.
     */
    public int getType() {
        return getAttribute().getOnDown().getType();
    }

    public void setType(int type) {
        getAttribute().getOnDown().setType(type);
    }

    public int getKeycode() {
        return keyCode;
    }

    public void setKeycode(int keyCode) {
        this.keyCode = keyCode;
    }

    /**
     * Scales a grid value to pixels and then truncates. For example, a stored 2880 on a
     * 1920-pixel-wide screen gives 2880 / 5760 * 1920 = 960.
     */
    public int getX() {
        return (int) ((float) getAttribute().getOnDown().getX() / 5760f * getScreenWidth());
    }

    /**
     * Returns the raw grid value with no screen scaling, which is the form used for comparison or
     * for copying between screens.
     */
    public int getOriginX() {
        return getAttribute().getOnDown().getX();
    }

    /**
     * The inverse of getX: 960 pixels on a 1920 screen stores 960 / 1920 * 5760 = 2880. Both casts
     * truncate, so a round trip can lose one unit.
     */
    public void setX(int x) {
        getAttribute().getOnDown().setX((int) ((float) x / (float) getScreenWidth() * 5760f));
    }

    /**
     * Same as getX but along the 3240-unit height. For example, 1620 on a 1080-pixel-high screen
     * gives 540.
     */
    public int getY() {
        return (int) ((float) getAttribute().getOnDown().getY() / 3240f * getScreenHeight());
    }

    public int getOriginY() {
        return getAttribute().getOnDown().getY();
    }

    public void setY(int y) {
        getAttribute().getOnDown().setY((int) ((float) y / (float) getScreenHeight() * 3240f));
    }

    /**
     * After scaling, values that land within one of -100 or -110 are snapped back to exactly those
     * numbers. For example, a stored -299 on a 1920 screen scales to -99.67, the cast truncates it
     * to -99, and the snap makes it -100.
     */
    public int getEndX() {
        int endX = (int) ((float) getAttribute().getOnDown().getEndX() / 5760f * getScreenWidth());

        // Truncation toward zero and float rounding can move a scaled sentinel by one either way,
        // so each test accepts a window of three values.
        if (-101 <= endX && -99 >= endX) {
            endX = -100;
        }else if (-111 <= endX && -109 >= endX) {
            endX = -110;
        }

        return endX;
    }

    public int getOriginEndX() {
        return getAttribute().getOnDown().getEndX();
    }

    public void setEndX(int endX) {
        getAttribute().getOnDown().setEndX((int) ((float) endX / (float) getScreenWidth() * 5760f));
    }

    /**
     * Unlike getEndX, this applies no snapping, so negative markers on the Y axis come back only
     * approximately.
     */
    public int getEndY() {
        return (int) ((float) getAttribute().getOnDown().getEndY() / 3240f * getScreenHeight());
    }

    public int getOriginEndY() {
        return getAttribute().getOnDown().getEndY();
    }

    public void setEndY(int endY) {
        getAttribute().getOnDown().setEndY((int) ((float) endY / (float) getScreenHeight() * 3240f));
    }

    /**
     * Passed through unscaled, unlike MacroKeyBean.getR, which converts the radius with the screen
     * height.
     */
    public int getR() {
        return attribute.getR();
    }

    public void setR(int r) {
        attribute.setR(r);
    }

    public int getSpeed() {
        //此方法功能暂时不用，返回0占位
        return 0;
    }

    public void setSpeed(int speed) {
        //此方法功能暂时不用，占位
    }

    public int getMobaController() {
        return attribute.getMobaController();
    }

    public void setMobaController(int mobaController) {
        attribute.setMobaController(mobaController);
    }

    public void setInterrupt(boolean interrupt) {
        attribute.setInterrupt(interrupt);
    }

    public boolean isInterrupt() {
        return attribute.isInterrupt();
    }

    public boolean Interrupt() {
        return attribute.isInterrupt();
    }

    public boolean getInterrupt() {
        return false;
    }

    public ArrayList<PointBeanPercent> getPoints() {
        return attribute.getPoints();
    }

    public void setPoints(ArrayList<PointBeanPercent> points) {
        attribute.setPoints(points);
    }

    public int getFreq() {
        return attribute.getFreq();
    }

    public void setFreq(int keepTime) {
        attribute.setFreq(keepTime);
    }

    public int getFunc() {
        return attribute.getFunc();
    }

    public void setFunc(int func) {
        attribute.setFunc(func);
    }

    public int getDevType() {
        return attribute.getDevType();
    }

    public void setDevType(int devType) {
        attribute.setDevType(devType);
    }

    public int getShiftkey() {
        return attribute.getShiftkey();
    }

    public void setShiftkey(int shiftkey) {
        attribute.setShiftkey(shiftkey);
    }

    public int getYaqiang() {
        return attribute.getYaqiang();
    }

    public void setYaqiang(int yaqiang) {
        attribute.setYaqiang(yaqiang);
    }

    public int getResetMotion() {
        return attribute.getResetMotion();
    }

    public void setResetMotion(int resetMotion) {
        attribute.setResetMotion(resetMotion);
    }

    @Override
    public String toString() {
        // A new Gson is built on each call, and the output includes the inherited BaseBean fields
        // along with the nested attribute tree.
        Gson mGson = new Gson();
        return mGson.toJson(this);
    }

    public int getDownupDelay() {
        return attribute.getDownupDelay();
    }

    public void setDownupDelay(int downupDelay) {
        attribute.setDownupDelay(downupDelay);
    }

    public int getUpmouse() {
        return attribute.getUpmouse();
    }

    public void setUpmouse(int upmouse) {
        attribute.setUpmouse(upmouse);
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMacroFile() {
        return attribute.getMacroFile();
    }

    public void setMacroFile(String macroFile) {
        attribute.setMacroFile(macroFile);
    }

    /**
     * Held on KeyBean itself, not in KeyAttribute, so it serializes at the top level of the JSON.
     */
    private  String switchExtra;

    public String getSwitchExtra() {
        return switchExtra;
    }

    public void setSwitchExtra(String switchExtra) {
        this.switchExtra = switchExtra;
    }

    public int getGlobalctrl() {
        return attribute.getGlobalctrl();
    }

    public void setGlobalctrl(int globalctrl) {
        attribute.setGlobalctrl(globalctrl);
    }

    /**
     * A non-static inner class, so every instance is tied to the KeyBean that created it. The same
     * holds for the nested MacroAttribute, EventAttribute and SupportAttribute classes.
     */
    public class KeyAttribute implements Serializable {

        /**
         * Holds the type and the start and end coordinates, in grid units, that the KeyBean
         * position accessors read and write.
         */
        private EventAttribute onDown;
        private EventAttribute onUp;
        private boolean interrupt;                // 按键的点信息 中断的点
        /**
         * Not created by the constructor, so getPoints returns null until setPoints is called.
         */
        private ArrayList<PointBeanPercent> points; // 按键的点信息 moba
        private int r;                   // R 使用次数
        private int func;                // 1:点击 2:连点
        private int freq;                // 自动点击 频率（主要）moba频道
        private int devType;             // 一般 mobah移动
        private int shiftkey; // 按住某个按键开启连点
        private int speed;  // 运行速度
        private int resetMotion; // 复位强度，0为关闭，1为开启，待扩展
        private int upmouse; // 最后是否是up
        private int globalctrl; // 是否全局控制 false 时 小y用
        private int delay; //延时
        private int detectTrigger;//中断侦测触发器
        private SupportAttribute support;
        private int yaqiang;
        private int mobaController; // 一般mobas 1: 搓招 2：选择范围
        private String desc;
        private int downupDelay;
        private String macroFile;
        /**
         * Not created by the constructor and returned as is, so it may be null.
         */
        private CustomActionBean customActions;
        private  MacroAttribute macroAttribute;
        /**
         * When it is null or empty, getMacroAttributes falls back to the single macroAttribute.
         */
        private MacroAttribute[] macroAttributes;

        /**
         * Pre-creates the nested objects so the delegating getters on KeyBean can chain without
         * null checks. points, customActions and macroAttributes are still left null.
         */
        public KeyAttribute() {
            onDown = new EventAttribute();
            onUp = new EventAttribute();
            support = new SupportAttribute();
            macroAttribute = new MacroAttribute();
        }

        public boolean isInterrupt() {
            return interrupt;
        }

        public void setInterrupt(boolean interrupt) {
            this.interrupt = interrupt;
        }

        public ArrayList<PointBeanPercent> getPoints() {
            return points;
        }

        public void setPoints(ArrayList<PointBeanPercent> points) {
            this.points = points;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getR() {
            return r;
        }

        public void setR(int r) {
            this.r = r;
        }

        public int getMobaController() {
            return mobaController;
        }

        public void setMobaController(int mobaController) {
            this.mobaController = mobaController;
        }


        public int getFreq() {
            return freq;
        }

        public void setFreq(int freq) {
            this.freq = freq;
        }

        public int getFunc() {
            return func;
        }

        public void setFunc(int func) {
            this.func = func;
        }

        public int getDevType() {
            return devType;
        }

        public void setDevType(int devType) {
            this.devType = devType;
        }

        public CustomActionBean getCustomActions() {
            return customActions;
        }

        public void setCustomActions(CustomActionBean customActions) {
            this.customActions = customActions;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public int getDetectTrigger() {
            return detectTrigger;
        }

        public void setDetectTrigger(int detectTrigger) {
            this.detectTrigger = detectTrigger;
        }

        /**
         * This accessor and setDeltaTime1, getSupport1, setSupport1 and getSupport re-create
         * support when it is null. The other support accessors dereference it directly, so if
         * setSupport(null) may have been called, call getSupport first.
         */
        public int getDeltaTime1() {
            if (support == null) support = new SupportAttribute();
            return support.deltaTime1;
        }

        public int getDeltaTime2() {
            return support.deltaTime2;
        }

        public int getDeltaTime3() {
            return support.deltaTime3;
        }

        public int getSupport1() {
            if (support == null) support = new SupportAttribute();
            return support.support1;
        }

        public void setSupport1(int support1) {
            if (support == null) support = new SupportAttribute();
            support.support1 = support1;
        }

        public int getSupport2() {
            return support.support2;
        }

        public void setSupport2(int support2) {
            support.support2 = support2;
        }

        public int getSupport3() {
            return support.support3;
        }

        public void setSupport3(int support3) {
            support.support3 = support3;
        }

        public int getSupport4() {
            return support.support4;
        }

        public void setSupport4(int support4) {
            support.support4 = support4;
        }

        /**
         * Accepts null. After that, only the guarded accessors recover, by allocating a new zeroed
         * SupportAttribute.
         */
        public void setSupport(SupportAttribute support) {
            this.support = support;
        }

        public void setDeltaTime1(int deltaTime1) {
            if (support == null) support = new SupportAttribute();
            support.deltaTime1 = deltaTime1;
        }

        public void setDeltaTime2(int deltaTime2) {
            support.deltaTime2 = deltaTime2;
        }

        public void setDeltaTime3(int deltaTime3) {
            support.deltaTime3 = deltaTime3;
        }

        public int getShiftkey() {
            return shiftkey;
        }

        public void setShiftkey(int shiftkey) {
            this.shiftkey = shiftkey;
        }

        public int getSpeed() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public int getUpmouse() {
            return upmouse;
        }

        public void setUpmouse(int upmouse) {
            this.upmouse = upmouse;
        }

        public int getGlobalctrl() {
            return globalctrl;
        }

        public void setGlobalctrl(int globalctrl) {
            this.globalctrl = globalctrl;
        }

        public int getYaqiang() {
            return yaqiang;
        }

        public void setYaqiang(int yaqiang) {
            this.yaqiang = yaqiang;
        }

        public int getDownupDelay() {
            return downupDelay;
        }

        public void setDownupDelay(int downupDelay) {
            this.downupDelay = downupDelay;
        }

        public int getResetMotion() {
            return resetMotion;
        }

        public void setResetMotion(int resetMotion) {
            this.resetMotion = resetMotion;
        }

        public String getMacroFile() {
            return macroFile;
        }

        public void setMacroFile(String macroFile) {
            this.macroFile = macroFile;
        }

        public EventAttribute getOnDown() {
            return onDown;
        }

        public void setOnDown(EventAttribute onDown) {
            this.onDown = onDown;
        }

        public EventAttribute getOnUp() {
            return onUp;
        }

        public void setOnUp(EventAttribute onUp) {
            this.onUp = onUp;
        }

        @NonNull
        public SupportAttribute getSupport() {
            // The lazy re-creation here is what makes the @NonNull contract hold.
            if (support == null) support = new SupportAttribute();
            return support;
        }

        public  MacroAttribute getMacroAttribute() {
            // Unlike getMacroAttributes, this replaces a missing single attribute with a new one
            // whose runMode is 1 and macroId is 0.
            if (macroAttribute == null) macroAttribute = new MacroAttribute();
            return macroAttribute;
        }

        public void setMacroAttribute( MacroAttribute macroAttribute) {
            this.macroAttribute = macroAttribute;
        }

        @NonNull
        public  MacroAttribute[] getMacroAttributes() {
            // Resolution order: first a non-empty array, then the single attribute wrapped in a
            // one-element array, then an empty array, so the result is never null. A non-empty
            // array is returned itself rather than a copy, so changing its elements changes this
            // attribute.
            if(macroAttributes != null && macroAttributes.length > 0){
                return macroAttributes;
            }

            if(macroAttribute != null){
                return new  MacroAttribute[]{macroAttribute};
            }
            return new  MacroAttribute[0];
        }

        /**
         * Copies the ids in the same order as getMacroAttributes. For example, with no array and a
         * single attribute whose macroId is 7, the result is [7], and with neither it is an empty
         * array.
         */
        public int[] getMacroIds() {
            MacroAttribute[] macroAttributes = getMacroAttributes();
            int[] ids = new int[macroAttributes.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = macroAttributes[i].macroId;
            }
            return ids;
        }

        public void setMacroAttributes( MacroAttribute[] macroAttributes) {
            this.macroAttributes = macroAttributes;
        }


        /**
         * Prints only the two events; the other settings appear only in the Gson output of
         * KeyBean.toString.
         */
        @Override
        public String toString() {
            return "KeyAttribute{" +
                    "onDown=" + onDown +
                    ", onUp=" + onUp +
                    '}';
        }


        /**
         * A reference from this key to a macro by id, with an optional MacroUtmanBean instance
         * kept alongside it.
         */
        public class  MacroAttribute implements Serializable{
            private int runMode = 1;            // 运行次数
            /**
             * Compared with MacroUtmanBean ids; getMacroIds collects this value from each entry.
             */
            private int macroId= 0;
            private MacroUtmanBean officalBean;

            public int getRunMode() {
                return runMode;
            }

            public void setRunMode(int runMode) {
                this.runMode = runMode;
            }

            public int getMacroId() {
                return macroId;
            }

            public void setMacroId(int macroId) {
                this.macroId = macroId;
            }

            public MacroUtmanBean getOfficalBean() {
                return officalBean;
            }

            public void setOfficalBean(MacroUtmanBean officalBean) {
                this.officalBean = officalBean;
            }
        }

        /**
         * 动作参数
         */
        public class EventAttribute implements Serializable{
            private int type;                // 点类型 1:点击 2:滑动  3 移动
            private int x;                   // 坐标 按下默认是点击
            private int y;
            private int endX;                // 抬起
            private int endY;
            private WithShootAttribute withShoot; //任何和切枪相关的配置放这里，不要再出现在type里。

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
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

            public int getEndX() {
                return endX;
            }

            public void setEndX(int endX) {
                this.endX = endX;
            }

            public int getEndY() {
                return endY;
            }

            public void setEndY(int endY) {
                this.endY = endY;
            }

            @Nullable
            public WithShootAttribute getWithShoot() {
                return withShoot;
            }

            public void setWithShoot(WithShootAttribute withShoot) {
                this.withShoot = withShoot;
            }

            @Override
            public String toString() {
                return "EventAttribute{" +
                        "type=" + type +
                        ", x=" + x +
                        ", y=" + y +
                        ", endX=" + endX +
                        ", endY=" + endY +
                        '}';
            }

            public class WithShootAttribute{
                private int type;//点击，滑动..。
                private int shootState;//00不是枪 0A自动 FA手动 S1 表示开始切枪了，但是还没松手; S2 捡枪中，捡枪结束后无状态可改;
                private int repeatState;//0为不连点，1为连点
                private int index;//从1开始 小y用
                private int ignoreShoot;//是否忽略，默认是无枪启动
                private int ignoreRepeat;//是否忽略

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public int getShootState() {
                    return shootState;
                }

                public void setShootState(int shootState) {
                    this.shootState = shootState;
                }

                public int getRepeatState() {
                    return repeatState;
                }

                public void setRepeatState(int repeatState) {
                    this.repeatState = repeatState;
                }

                public int getIndex() {
                    return index;
                }

                public void setIndex(int index) {
                    this.index = index;
                }

                public int getIgnoreShoot() {
                    return ignoreShoot;
                }

                public void setIgnoreShoot(int ignoreShoot) {
                    this.ignoreShoot = ignoreShoot;
                }

                public int getIgnoreRepeat() {
                    return ignoreRepeat;
                }

                public void setIgnoreRepeat(int ignoreRepeat) {
                    this.ignoreRepeat = ignoreRepeat;
                }
            }
        }

        /**
         * All counters default to 0 and fingerSupport defaults to false. KeyAttribute re-creates
         * this object lazily in some accessors.
         */
        public class SupportAttribute implements Serializable{
            private int support1; // 当前枪的整体状态，0不是枪 1自动 2手动（单点） 3手动（点自动）4手动（双点自动） 11C1 12C2 13C3 14C4 15C5 16C6 17
            private int support2; // 换枪
            private int support3; // 最新扣的枪
            private int support4;
            private boolean fingerSupport;
            private int deltaTime1;      // 切枪1 -> 2的延迟
            private int deltaTime2;      // 切枪2 -> 3的延迟
            private int deltaTime3;

            /**
             * Not initialized, so getK5Configs returns null until it is set.
             */
            private GunConfig[] k5Configs;

            public int getSupport1() {
                return support1;
            }

            public void setSupport1(int support1) {
                this.support1 = support1;
            }

            public int getSupport2() {
                return support2;
            }

            public void setSupport2(int support2) {
                this.support2 = support2;
            }

            public int getSupport3() {
                return support3;
            }

            public void setSupport3(int support3) {
                this.support3 = support3;
            }

            public int getSupport4() {
                return support4;
            }

            public void setSupport4(int support4) {
                this.support4 = support4;
            }

            public boolean getFingerSupport() {
                return fingerSupport;
            }

            public void setFingerSupport(boolean fingerSupport) {
                this.fingerSupport = fingerSupport;
            }


            public GunConfig[] getK5Configs() {
                return k5Configs;
            }

            public void setK5Configs(GunConfig[] k5Configs) {
                this.k5Configs = k5Configs;
            }

            public int getDeltaTime1() {
                return deltaTime1;
            }

            public void setDeltaTime1(int deltaTime1) {
                this.deltaTime1 = deltaTime1;
            }

            public int getDeltaTime2() {
                return deltaTime2;
            }

            public void setDeltaTime2(int deltaTime2) {
                this.deltaTime2 = deltaTime2;
            }

            public int getDeltaTime3() {
                return deltaTime3;
            }

            public void setDeltaTime3(int deltaTime3) {
                this.deltaTime3 = deltaTime3;
            }
        }
    }

}
