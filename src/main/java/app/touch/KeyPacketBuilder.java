/*
 * Turns a list of key bindings into one byte stream for the selected device. Each binding's record
 * layout depends on its type, on whether mapKeyToCode finds a fixed code for its keycode, on the
 * device's USB firmware version, and on whether the device is a K5. build walks keyBeans once and
 * writes every record into a local ByteBuffer2, using helpers for points, key records,
 * shoot-linked actions and global-control tails, while counting records in the PacketBuffer. After
 * the loop it may add a fire-switch record, then stores the written bytes in the PacketBuffer and
 * returns it. packets and repeatKeyCount are instance fields that build never resets.
 */
package app.touch;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.drag.DragViewContainer;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.KeyCodeTable;
import com.melvivan.utman.touchservice.entity.BaseBean;
import com.melvivan.utman.touchservice.entity.GlobalConfigBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.PointBean;
import com.melvivan.utman.touchservice.entity.PointBeanPercent;
import com.melvivan.utman.touchservice.service.ServiceConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KeyPacketBuilder {

    /**
     * Bindings in the order they are encoded; build reads it but does not change the list.
     */
    private ArrayList<KeyBean> keyBeans;
    private ArrayList<MotionBean> motions;
    /**
     * Record count and final bytes; build returns this same object.
     */
    private PacketBuffer packets;
    /**
     * Lookup for keycodes that have no fixed code, and for the fire-switch key.
     */
    private KeyCodeTable keyCodeMapper;
    /**
     * Only the supported fire switch is read from this config, after the binding loop.
     */
    private GlobalConfigBean globalConfig;
    /**
     * Captured at construction and used for the isK5 checks, while build's version checks use a
     * fresh lookup, so the two can differ if the selection changes in between.
     */
    private HJDevice device;
    /**
     * Counts type 7 and 20 bindings; build uses it to decide whether to turn off the repeat-click
     * switch.
     */
    private int repeatKeyCount = 0;

    /**
     * Static and shared by every instance: maps a macro id to the index byte written in a 0x88
     * record. build only reads it, and ids missing from it are skipped.
     */
    public static HashMap<Integer, Integer> macroIndexMap = new HashMap<>();

    /**
     * Keeps the caller's list and config without copying them, and creates a fresh PacketBuffer
     * and KeyCodeTable per instance.
     */
    public KeyPacketBuilder(ArrayList<KeyBean> keyBeans, GlobalConfigBean globalConfigBean) {
        this.globalConfig = globalConfigBean;
        this.keyBeans = keyBeans;
        this.packets = new PacketBuffer();
        this.keyCodeMapper = new KeyCodeTable();
        device = HJDeviceManager.getInstance().getSelectedHJDevice();
    }

    public void setMotions(ArrayList<MotionBean> motionBeans) {
        this.motions = motionBeans;
    }

    public PacketBuffer build() {
        // Starts with a capacity of 500; the final data holds only the bytes actually written.
        ByteBuffer2 buffer = new ByteBuffer2(500);
        HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        // When the device supports the AI trigger, handleDetectTrigger sees each binding before
        // its record is written.
        boolean isFoldedOff = device.supportAi(ServiceConstants.AI_TRIGGER);
        for (KeyBean keyBean : keyBeans) {
            if (isFoldedOff) {
                handleDetectTrigger(keyBean);
            }
            // Returns 0 when the keycode has no fixed code. For example, keycode 27 of type 1
            // gives 0x03 and takes the first switch, while an unmatched keycode takes the
            // KeyCodeTable value and the second switch.
            int keyCode = mapKeyToCode(keyBean, device);
            boolean useDefaultKey = false;
            if (keyCode == 0) {
                useDefaultKey = true;
                keyCode = keyCodeMapper.getMappedValue(keyBean.getKeycode());
            }
            if (!useDefaultKey) {
                // Origin converted to device coordinates; types 24 and 23 do not write it.
                PointBean point = BaseBean.devicePointTransform(
                        new PointBean(keyBean.getOriginX(), keyBean.getOriginY()));
                switch (keyBean.getType()) {
                    case 1:
                        // Newer USB firmware, comparing at or above DeviceVersionBean(8, 10) with
                        // git 10, gets a six-byte header carrying the upmouse code and a delay.
                        // Other devices get a four-byte header.
                        if (device.isUsbDevice() &&
                                device.getDeviceVersion().compareTo(
                                        new DeviceVersionBean(8, 10)
                                                .setV_git(10)) >= 0) {
                            buffer.putByte(0x81);
                            buffer.putByte(2);
                            buffer.putByte(keyCode);
                            buffer.putByte(0);
                            buffer.putByte(mapUpMouse(keyBean.getUpmouse()));
                            int delay = keyBean.getAttribute().getDelay();
                            // A delay of 0 is sent as 15; any other value is passed through as is.
                            buffer.putByte(delay == 0 ? 15 : delay);
                        } else {
                            buffer.putByte(0x81);
                            buffer.putByte(1);
                            buffer.putByte(keyCode);
                            // The short header carries upmouse only as 0 or 2: upmouse 0 gives 0
                            // and every other value gives 2.
                            buffer.putByte(keyBean.getUpmouse() == 0 ? 0 : 2);
                        }
                        appendPoint(buffer, point);
                        // On K5 the down action is written before the up action, and the
                        // global-control tail goes after both.
                        if (this.device.isK5()) {
                            appendWithShoot(keyBean.getAttribute().getOnDown().getWithShoot(), 1, buffer, keyBean.getKeycode());
                            appendWithShoot(keyBean.getAttribute().getOnUp().getWithShoot(), 2, buffer, keyBean.getKeycode());
                        }
                        if (this.device.isK5()) {
                            appendGlobalCtrl(buffer, keyBean);
                        }
                        break;

                    case 7:
                        buffer.putByte(0x81);
                        buffer.putByte(1);
                        buffer.putByte(keyCode);
                        buffer.putByte(3);
                        if (this.device.isK5()) {
                            // K5 encodes the rate as (50 - freq) * 5, so freq 30 gives 100; other
                            // devices use freqToDelay.
                            buffer.putByte((50 - keyBean.getFreq()) * 5);
                        } else {
                            buffer.putByte(freqToDelay(keyBean.getFreq()));
                        }
                        appendPoint(buffer, point);
                        // A nonzero total after the loop leaves the repeat-click switch as it was.
                        repeatKeyCount++;
                        break;

                    case 8:
                        List<PointBeanPercent> pointBeans = keyBean.getPoints();
                        // One record per point, each with the same header. An empty list writes
                        // nothing, but the final increment still counts the binding once.
                        for (PointBeanPercent tmpPoint : pointBeans) {
                            buffer.putByte(0x81);
                            buffer.putByte(1);
                            buffer.putByte(keyCode);
                            buffer.putByte(2);
                            appendPoint(buffer, BaseBean.devicePointTransform(
                                    new PointBean(tmpPoint.getOriginX(), tmpPoint.getOriginY())));
                        }
                        break;

                    case 20:
                        // Support is checked against the current strategy's mode, once per type 20
                        // binding.
                        if (this.device.supportRepeatSupport(HjStrategyHelper.getInstance().
                                getCurrentStrategy().getMode())) {
                            //支持连点
                            buffer.putByte(0x81);
                            buffer.putByte(1);
                            buffer.putByte(keyCode);
                            buffer.putByte(3);
                            int frequence = keyBean.getFreq();
                            if (this.device.isK5()) {
                                buffer.putByte((50 - frequence) * 5);
                            } else {
                                // For example, freq 4 gives (10 - 4) * 2 = 12.
                                int mdelay = (10 - frequence) * 2;
                                buffer.putByte(mdelay);
                            }
                        } else {
                            //不支持连点，兼容
                            buffer.putByte(0x81);
                            buffer.putByte(1);
                            buffer.putByte(keyCode);
                            // The fallback writes 0x10 where the mode byte goes and writes no rate
                            // byte; the point still follows.
                            buffer.putByte(0x10);
                        }
                        appendPoint(buffer, point);
                        // Counted in both branches, so a type 20 binding keeps the repeat-click
                        // switch on even without repeat support.
                        repeatKeyCount++;
                        break;
                    case 10:
                        PointBean upPoint;
                        // New firmware puts the start and end points in one record. Older firmware
                        // writes two records with identical headers, one for the start point and
                        // one for the end point.
                        if (device.isUsbDevice() &&
                                device.getDeviceVersion().compareTo(
                                        new DeviceVersionBean(8, 10)
                                                .setV_git(10)) >= 0) {
                            buffer.putByte(0x81);
                            buffer.putByte(2);
                            buffer.putByte(keyCode);
                            buffer.putByte(3);
                            buffer.putByte(mapUpMouse(keyBean.getUpmouse()));
                            int delay = keyBean.getAttribute().getDelay();
                            buffer.putByte(delay == 0 ? 15 : delay);
                            upPoint = BaseBean.devicePointTransform(
                                    new PointBean(keyBean.getOriginEndX(), keyBean.getOriginEndY()));
                            appendPoint(buffer, point);
                            appendPoint(buffer, upPoint);
                        } else {
                            buffer.putByte(0x81);
                            buffer.putByte(1);
                            buffer.putByte(keyCode);
                            buffer.putByte(2);
                            appendPoint(buffer, point);
                            upPoint = BaseBean.devicePointTransform(
                                    new PointBean(keyBean.getOriginEndX(), keyBean.getOriginEndY()));
                            buffer.putByte(0x81);
                            buffer.putByte(1);
                            buffer.putByte(keyCode);
                            buffer.putByte(2);
                            appendPoint(buffer, upPoint);
                        }
                        if (this.device.isK5()) {
                            appendGlobalCtrl(buffer, keyBean);
                        }
                        // Extra count for this type, so a type 10 binding adds two to the count on
                        // this path in both layouts.
                        packets.increment();
                        break;
                    case 17:
                        if (device.isUsbDevice() &&
                                device.getDeviceVersion().compareTo(
                                        new DeviceVersionBean(8, 10)
                                                .setV_git(10)) >= 0) {
                            buffer.putByte(0x81);
                            buffer.putByte(2);
                            buffer.putByte(keyCode);
                            buffer.putByte(1);
                            buffer.putByte(mapUpMouse(keyBean.getUpmouse()));
                            int delay = keyBean.getAttribute().getDelay();
                            buffer.putByte(delay == 0 ? 15 : delay);
                        } else {
                            buffer.putByte(0x81);
                            buffer.putByte(1);
                            buffer.putByte(keyCode);
                            buffer.putByte(2);
                        }
                        appendPoint(buffer, point);
                        if (this.device.isK5()) {
                            appendWithShoot(keyBean.getAttribute().getOnDown().getWithShoot(), 1, buffer, keyBean.getKeycode());
                            appendWithShoot(keyBean.getAttribute().getOnUp().getWithShoot(), 2, buffer, keyBean.getKeycode());
                        }
                        if (this.device.isK5()) {
                            appendGlobalCtrl(buffer, keyBean);
                        }
                        break;
                    case 24:
                        buffer.putByte(0x81);
                        buffer.putByte(1);
                        buffer.putByte(keyCode);
                        buffer.putByte(0x86);
                        break;

                    case 26:  //滑屏
                        buffer.putByte(0x81);
                        buffer.putByte(2);
                        buffer.putByte(keyCode);
                        buffer.putByte(4);
                        buffer.putByte(0);
                        buffer.putByte(0);
                        appendPoint(buffer, point);
                        // Three cumulative times: deltaTime1, then 1 + 2, then 1 + 2 + 3. For
                        // example, deltas 10, 20 and 30 are sent as 10, 30 and 60.
                        buffer.putWord(keyBean.getAttribute().getDeltaTime1());
                        buffer.putWord(keyBean.getAttribute().getDeltaTime1()
                                + keyBean.getAttribute().getDeltaTime2());
                        buffer.putWord(keyBean.getAttribute().getDeltaTime1()
                                + keyBean.getAttribute().getDeltaTime2()
                                + keyBean.getAttribute().getDeltaTime3());
                        break;

                    case 23:
                        // Requires USB firmware at or above DeviceVersionBean(8, 11), compared
                        // without setting git; otherwise this type writes nothing.
                        if (device.isUsbDevice() && device.getDeviceVersion().compareTo(new DeviceVersionBean(8, 11)) >= 0) {
                            int[] ids = keyBean.getAttribute().getMacroIds();
                            for (int value : ids) {
                                // Each id found in macroIndexMap writes a three-byte 0x88 record
                                // and is counted once.
                                if (macroIndexMap.containsKey(value)) {
                                    buffer.putByte(0x88);
                                    buffer.putByte(keyCode);
                                    buffer.putByte(macroIndexMap.get(value));
                                    packets.increment();
                                }
                            }

                        }
                        // Offsets the final increment, so the binding counts once per macro
                        // record. Three ids with two mapped give +2 - 1 + 1 = 2; none mapped give
                        // 0.
                        packets.decrement();
                        break;
                    default:
                        break;
                }
            } else {
                // Path for keycodes without a fixed code; keyCode here is the KeyCodeTable value.
                PointBean point = BaseBean.devicePointTransform(
                        new PointBean(keyBean.getOriginX(), keyBean.getOriginY()));
                switch (keyBean.getType()) {
                    case 1:
                        if (device.isUsbDevice() &&
                                device.getDeviceVersion().compareTo(
                                        new DeviceVersionBean(8, 10)
                                                .setV_git(10)) >= 0) {
                            // New firmware uses the 0xf1 prefix in place of the 0x81, 2 header of
                            // the fixed-code path.
                            buffer.putByte(0xf1);
                            buffer.putByte(keyCode);
                            buffer.putByte(0);
                            buffer.putByte(mapUpMouse(keyBean.getUpmouse()));
                            int delay = keyBean.getAttribute().getDelay();
                            buffer.putByte(delay == 0 ? 15 : delay);
                        } else {
                            int upmouse = keyBean.getUpmouse();
                            // upmouse 0 gives 0x80, 1 gives 0x90, and any other value gives 0xa0.
                            int upValue = upmouse == 0 ? 0x80 : (upmouse == 1 ? 0x90 : 0xa0);
                            buffer.putByte(upValue);
                            buffer.putByte(keyCode);
                        }
                        appendPoint(buffer, point);
                        if (this.device.isK5()) {
                            appendWithShoot(keyBean.getAttribute().getOnDown().getWithShoot(), 1, buffer, keyBean.getKeycode());
                            appendWithShoot(keyBean.getAttribute().getOnUp().getWithShoot(), 2, buffer, keyBean.getKeycode());
                        }
                        if (this.device.isK5()) {
                            appendGlobalCtrl(buffer, keyBean);
                        }
                        break;
                    case 8:
                        List<PointBeanPercent> pointBeans = keyBean.getPoints();
                        for (PointBeanPercent tmpPoint : pointBeans) {

                            // The version is checked for every point, and each record repeats the
                            // binding's upmouse and delay.
                            if (device.isUsbDevice() &&
                                    device.getDeviceVersion().compareTo(
                                            new DeviceVersionBean(8, 10)
                                                    .setV_git(10)) >= 0) {
                                buffer.putByte(0xf1);
                                buffer.putByte(keyCode);
                                buffer.putByte(0);
                                buffer.putByte(mapUpMouse(keyBean.getUpmouse()));
                                int delay = keyBean.getAttribute().getDelay();
                                buffer.putByte(delay == 0 ? 15 : delay);
                            } else {
                                int upmouse = keyBean.getUpmouse();
                                int upValue = upmouse == 0 ? 0x80 : (upmouse == 1 ? 0x90 : 0xa0);
                                buffer.putByte(upValue);
                                buffer.putByte(keyCode);
                            }
                            appendPoint(buffer, BaseBean.devicePointTransform(
                                    new PointBean(tmpPoint.getOriginX(), tmpPoint.getOriginY())));

                        }
                        break;

                    case 7:
                        // A 0xc0 record: keycode, rate byte, then point; the rate uses the same
                        // formulas as type 7 on the fixed-code path.
                        buffer.putByte(0xc0);
                        buffer.putByte(keyCode);
                        int frequence = keyBean.getFreq();
                        if (this.device.isK5()) {
                            buffer.putByte((50 - frequence) * 5);
                        } else {
                            buffer.putByte(freqToDelay(frequence));
                        }
                        appendPoint(buffer, point);
                        repeatKeyCount++;
                        break;

                    case 10:
                        if (device.isUsbDevice() &&
                                device.getDeviceVersion().compareTo(
                                        new DeviceVersionBean(8, 10)
                                                .setV_git(10)) >= 0) {
                            buffer.putByte(0xf1);
                            buffer.putByte(keyCode);
                            buffer.putByte(3);
                            buffer.putByte(mapUpMouse(keyBean.getUpmouse()));
                            int delay = keyBean.getAttribute().getDelay();
                            buffer.putByte(delay == 0 ? 15 : delay);
                            PointBean upPoint = BaseBean.devicePointTransform(
                                    new PointBean(keyBean.getOriginEndX(), keyBean.getOriginEndY()));
                            appendPoint(buffer, point);
                            appendPoint(buffer, upPoint);
                        } else {
                            // The older layout writes two 0xb0 records, the first with the start
                            // point and the second with the end point.
                            buffer.putByte(0xb0);
                            buffer.putByte(keyCode);
                            appendPoint(buffer, point);
                            PointBean point1 = BaseBean.devicePointTransform(
                                    new PointBean(keyBean.getOriginEndX(), keyBean.getOriginEndY()));
                            buffer.putByte(0xb0);
                            // The same KeyCodeTable lookup that produced keyCode on this path.
                            buffer.putByte(keyCodeMapper.getMappedValue(keyBean.getKeycode()));
                            appendPoint(buffer, point1);
                        }
                        if (this.device.isK5()) {
                            appendGlobalCtrl(buffer, keyBean);
                        }
                        break;

                    case 17:
                        if (device.isUsbDevice() &&
                                device.getDeviceVersion().compareTo(
                                        new DeviceVersionBean(8, 10)
                                                .setV_git(10)) >= 0) {
                            buffer.putByte(0xf1);
                            buffer.putByte(keyCode);
                            buffer.putByte(1);
                            buffer.putByte(mapUpMouse(keyBean.getUpmouse()));
                            int delay = keyBean.getAttribute().getDelay();
                            buffer.putByte(delay == 0 ? 15 : delay);
                        } else {
                            // upmouse 0 gives 0xb0 and any other value gives 0xb1.
                            buffer.putByte(keyBean.getUpmouse() == 0 ? 0xb0 : 0xb1);
                            buffer.putByte(keyCode);
                        }
                        appendPoint(buffer, point);
                        if (this.device.isK5()) {
                            appendWithShoot(keyBean.getAttribute().getOnDown().getWithShoot(), 1, buffer, keyBean.getKeycode());
                            appendWithShoot(keyBean.getAttribute().getOnUp().getWithShoot(), 2, buffer, keyBean.getKeycode());
                        }
                        if (this.device.isK5()) {
                            appendGlobalCtrl(buffer, keyBean);
                        }
                        break;

                    case 24:
                        // A three-byte record with no point.
                        buffer.putByte(0x84);
                        buffer.putByte(keyCode);
                        buffer.putByte(0x86);
                        break;
                    case 3:
                        buffer.putByte(0x87);
                        buffer.putByte(keyCode);
                        // Writes 1 only when mobaController is exactly 1, otherwise 0, then a zero
                        // byte, the point and the transformed radius.
                        buffer.putByte(keyBean.getMobaController() == 1 ? 1 : 0);
                        buffer.putByte(0);
                        appendPoint(buffer, point);
                        buffer.putWord(BaseBean.transformRForDirection(keyBean.getR()));
                        break;
                    case 26: //滑屏
                        buffer.putByte(0xf1);
                        buffer.putByte(keyCode);
                        buffer.putByte(4);
                        buffer.putByte(0);
                        buffer.putByte(0);
                        appendPoint(buffer, point);
                        buffer.putWord(keyBean.getAttribute().getDeltaTime1());
                        buffer.putWord(keyBean.getAttribute().getDeltaTime1()
                                + keyBean.getAttribute().getDeltaTime2());
                        buffer.putWord(keyBean.getAttribute().getDeltaTime1()
                                + keyBean.getAttribute().getDeltaTime2()
                                + keyBean.getAttribute().getDeltaTime3());
                        break;
                    case 23:
                        // Unlike the fixed-code path there is no version check here; the count
                        // adjustment works the same way.
                        int[] ids = keyBean.getAttribute().getMacroIds();
                        for (int id : ids) {
                            if (macroIndexMap.containsKey(id)) {
                                buffer.putByte(0x88);
                                buffer.putByte(keyCode);
                                buffer.putByte(macroIndexMap.get(id));
                                packets.increment();
                            }
                        }
                        packets.decrement();
                        break;

                    case 13:
                        buffer.putByte(0x85);
                        buffer.putByte(keyCode);
                        buffer.putByte(0x83);
                        // Device type 387 gets an extra byte 3 between the header and the point.
                        if (device.getDeviceType() == 387) {
                            buffer.putByte(3);
                        }
                        appendPoint(buffer, point);
                        break;
                    default:
                        break;
                }
            }

            // Every binding is counted once here, whatever its type, including unknown types that
            // wrote nothing.
            packets.increment();
        }
        // With no type 7 or 20 binding in this build, the repeat-click switch in
        // DragViewContainer's global config is set to 0. If that config is null, nothing is
        // changed.
        if (repeatKeyCount == 0 && DragViewContainer.getGlobalConfigBean() != null) {
            DragViewContainer.getGlobalConfigBean().setRepeatClickSwitch(0);
        }

        // The fire-switch record needs a positive switch value, which is used as a keycode, and a
        // device version comparing at or above DeviceVersionBean(8, 1) with git 777.
        DeviceVersionBean versionBean = new DeviceVersionBean(8, 1)
                .setV_git(777);
        int compare = device.getDeviceVersion().compareTo(versionBean);
        int caShX = globalConfig.getSupportFireSwitch();
        if (caShX > 0
                && compare >= 0) {
            // Keycodes in the function range take the 0x81, 1 header, others the 0x84 header, and
            // both end with 0x84. This record does not add to the packet count.
            if (keyCodeMapper.isFunctionRange(caShX)) {
                buffer.putByte(0x81);
                buffer.putByte(1);
                buffer.putByte(keyCodeMapper.getMappedValue(caShX));
                buffer.putByte(0x84);
            } else {
                buffer.putByte(0x84);
                buffer.putByte(keyCodeMapper.getMappedValue(caShX));
                buffer.putByte(0x84);
            }
            if (this.device.isK5()) {
                buffer.putByte(1);
            }
            MelvivanLog.error("k5 yaqiang kaiguan ");

        }
        // Stores the range from 0 to buffer.size(), so the data length matches the bytes written
        // rather than the starting capacity of 500.
        packets.setData(buffer.copyRange(0, buffer.size()));
        return packets;
    }

    /**
     * Adds the raw keycode to IdSet only for types 1, 10 and 17 whose detectTrigger is exactly 1.
     * It writes nothing to the buffer.
     */
    private void handleDetectTrigger(KeyBean keyBean) {
        switch (keyBean.getType()) {
            case 1:
            case 10:
            case 17:
                if (1 == keyBean.getAttribute().getDetectTrigger()) {
                    IdSet.add(keyBean.getKeycode());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes nothing when globalctrl is 0. Otherwise it writes a key record, then 0x81 with 1 for
     * types 1 and 17 or 0x81 with 3 for type 10; other types get only the key record.
     */
    private void appendGlobalCtrl(ByteBuffer2 buffer, KeyBean keyBean) {
        if (keyBean.getGlobalctrl() != 0) {
            appendKeyCode(buffer, keyBean.getKeycode());
            if (keyBean.getType() == 1 ||
                    keyBean.getType() == 17) {
                buffer.putByte(0x81);
                buffer.putByte(1);
            } else if (keyBean.getType() == 10) {
                buffer.putByte(0x81);
                buffer.putByte(3);
            }
        }
    }

    /**
     * X is written before Y, and callers pass points already converted by devicePointTransform.
     */
    private void appendPoint(ByteBuffer2 buffer, PointBean point) {
        buffer.putWord(point.getX());
        buffer.putWord(point.getY());
    }

    /**
     * Linear map where freq 10 gives 3 and freq 1 gives 200. For freq 5: 5 / 9 * 1970 + 30 =
     * 1124.4, divided by 10 and rounded gives 112. Freq 11 gives -19.
     */
    private int freqToDelay(int kfreq) {
        return Math.round(((10 - kfreq) / 9.0f * 1970.0f + 30.0f) / 10.0f);
    }

    /**
     * Returns a fixed code for keycodes 25 to 29 and 34 to 38, and 0 for any other keycode, which
     * build reads as no fixed code. Type 23 tries its own table first, so 25 gives 0xf2 there
     * instead of 0x01. Keycode 27, absent from that table, falls through and gets 0x03.
     */
    private int mapKeyToCode(KeyBean keyBean, HJDevice device) {
        int oldKeyCode = keyBean.getKeycode();
        int keyCode;
        if (keyBean.getType() == 23) {
            switch (oldKeyCode) {
                case 25:
                    keyCode = 0xf2;
                    break;
                case 26:
                    keyCode = 0xf3;
                    break;
                case 28:
                    keyCode = 0xf0;
                    break;
                case 29:
                    keyCode = 0xf1;
                    break;
                case 34:
                    keyCode = 0xf5;
                    break;
                case 35:
                    keyCode = 0xf6;
                    break;
                case 36:
                    keyCode = 0xf7;
                    break;
                case 37:
                    keyCode = 0xf8;
                    break;
                case 38:
                    keyCode = 0xf9;
                    break;
                default:
                    keyCode = 0;
                    break;
            }
            if (keyCode != 0) {
                return keyCode;
            }
        }
        // Same table as keyToCode; 28 and 29 give the same codes here as in the type 23 table.
        switch (oldKeyCode) {
            case 25:
                keyCode = 0x01;
                break;
            case 26:
                keyCode = 0x02;
                break;
            case 27:
                keyCode = 0x03;
                break;
            case 28:
                keyCode = 0xf0;
                break;
            case 29:
                keyCode = 0xf1;
                break;
            case 34:
                keyCode = 0x04;
                break;
            case 35:
                keyCode = 0x05;
                break;
            case 36:
                keyCode = 0x06;
                break;
            case 37:
                keyCode = 0x07;
                break;
            case 38:
                keyCode = 0x08;
                break;
            default:
                keyCode = 0;
                break;
        }
        return keyCode;
    }

    /**
     * Does nothing for a null attribute or type 0, and also while screen detection is on.
     * eventType is 1 for down and 2 for up.
     */
    private void appendWithShoot(KeyBean.KeyAttribute.EventAttribute.WithShootAttribute shootAttribute, int eventType,
                                 ByteBuffer2 buffer, int keycode) {
        if (shootAttribute != null && shootAttribute.getType() != 0) {
            if (HjApp.getInstance().getRuntimeState().isDetecting()) {
                return;
            }
            // Type 1 writes a key record followed by 0x86, the event type, the attribute's index
            // and a flags byte.
            if (shootAttribute.getType() == 1) {
                appendKeyCode(buffer, keycode);
                buffer.putByte(0x86);
                buffer.putByte(eventType);
                buffer.putByte(shootAttribute.getIndex());
                // Bit 0 is always set, bit 1 when ignoreShoot is 0 and bit 2 when ignoreRepeat is
                // 0. ignoreShoot 0 with ignoreRepeat 1 gives 1 | 2 = 3.
                int flags = 0;
                flags |= 1;
                flags |= (1 - shootAttribute.getIgnoreShoot()) * 2;
                flags |= (1 - shootAttribute.getIgnoreRepeat()) * 4;
                MelvivanLog.error("withAction:" + flags);
                buffer.putByte(flags);
            }
            // Type 2 writes up to two records, 0x8a for the shoot state and 0x8b for the repeat
            // state. A state of 2 leaves its record out, so both at 2 write nothing.
            if (shootAttribute.getType() == 2) {
                if (shootAttribute.getShootState() != 2) {
                    appendKeyCode(buffer, keycode);
                    buffer.putByte(0x8a);
                    buffer.putByte(eventType);
                    buffer.putByte(shootAttribute.getShootState());
                }
                if (shootAttribute.getRepeatState() != 2) {
                    appendKeyCode(buffer, keycode);
                    buffer.putByte(0x8b);
                    buffer.putByte(eventType);
                    buffer.putByte(shootAttribute.getRepeatState());
                }

            }
        }
    }

    /**
     * Keycodes with a fixed code are written as 0x81, 1, code; others as 0x84 and the KeyCodeTable
     * value. Every fixed code is above 0, so 0 from keyToCode always means no match.
     */
    private void appendKeyCode(ByteBuffer2 buffer, int keycode) {
        int actualCode = keyToCode(keycode);
        if (actualCode > 0) {
            buffer.putByte(0x81);
            buffer.putByte(1);
            buffer.putByte(actualCode);
        } else {
            buffer.putByte(0x84);
            buffer.putByte(keyCodeMapper.getMappedValue(keycode));
        }
    }

    /**
     * Maps 1 to 0x02, 2 to 0x13, 3 to 0x01 and 4 to 0x23; 0 and every other value give 0.
     */
    private int mapUpMouse(int upmouse) {
        int upValue = 0;
        switch (upmouse) {
            case 1:
                upValue = 0x02;
                break;
            case 2:
                upValue = 0x13;
                break;
            case 3:
                upValue = 0x01;
                break;
            case 4:
                upValue = 0x23;
                break;
            default:
                break;
        }
        return upValue;
    }

    /**
     * Same general table as mapKeyToCode without its type 23 variant; unmatched keycodes give 0.
     */
    private int keyToCode(int keycode) {
        int code = 0;
        switch (keycode) {
            case 25:
                code = 0x01;
                break;
            case 26:
                code = 0x02;
                break;
            case 27:
                code = 0x03;
                break;
            case 28:
                code = 0xf0;
                break;
            case 29:
                code = 0xf1;
                break;
            case 34:
                code = 0x04;
                break;
            case 35:
                code = 0x05;
                break;
            case 36:
                code = 0x06;
                break;
            case 37:
                code = 0x07;
                break;
            case 38:
                code = 0x08;
                break;
        }
        return code;
    }

}
