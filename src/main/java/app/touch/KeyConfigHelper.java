/*
 * Builds the option lists and help text for a key configuration screen, as lists of IntegerValue
 * entries keyed by integer type codes. Which codes appear depends on the current HjStrategyHelper
 * strategy mode and on the selected device and its version. The mode is checked through
 * hasBasicStrategy (mode 0 or 3) and isSpecialStrategy (mode 3). getDocText and getTipText turn a
 * type code into a string resource, and mapKeyCodeForMode converts codes between paired basic-mode
 * and other-mode values. Every method is static and recomputes its result on each call.
 */
package app.touch;

import android.content.Context;

import com.melvivan.base.utils.LogUtils;
import com.melvivan.utman.drag.views.DragViewUnite;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.KeyMapper;
import com.melvivan.utman.touchservice.service.ServiceConstants;
import com.sta.mz.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeyConfigHelper {

    private static final String TAG = "zf";

    /**
     * Returns the combo key codes not yet used by a rule in dragViewItems. A code counts as used
     * when the map has it as a key on its own, or with one of the suffixes 20000, 21000, 22000,
     * 23000 or 24000 appended as text. For a code of 7, the keys checked are "7", "720000",
     * "721000", "722000", "723000" and "724000". A null map removes nothing, so the full combo
     * list comes back.
     */
    public static List<String> excludeRuledKeys(Map<String, DragViewItem> dragViewItems) {
        List<String> list = getUniteKeyCodes();
        List<String> codes2remove = new ArrayList<>();
        for (int i = 0; i < list.size(); i ++) {
            String code = list.get(i);
            if (dragViewItems != null &&
                    (dragViewItems.containsKey("" + code) ||
                        dragViewItems.containsKey(code + "20000") ||
                            dragViewItems.containsKey(code + "21000") ||
                                dragViewItems.containsKey(code + "22000") ||
                                    dragViewItems.containsKey(code + "23000") ||
                                        dragViewItems.containsKey(code + "24000"))) {
                LogUtils.debug(TAG, "getUniteKeys > already paly a rule and remove: " + code);
                codes2remove.add(code);
            }
        }
        // Removal happens after the scan so that the index loop over list is not disturbed.
        list.removeAll(codes2remove);
        return list;
    }

    /**
     * Wraps each code in an IntegerValue in argument order; with no arguments the list is empty.
     */
    public static List<IntegerValue> toKeyEntries(int... keyCodes) {
        List<IntegerValue> list = new ArrayList<>();
        for (int c : keyCodes) {
            list.add(new IntegerValue(c));
        }
        return list;
    }

    /**
     * A new list is built on each call, so callers such as excludeRuledKeys can remove from it
     * without touching DragViewUnite.comboKeys.
     */
    public static List<String> getUniteKeyCodes() {
        List<String> list = new ArrayList<>();
        for (int code : DragViewUnite.comboKeys) {
            list.add(String.valueOf(code));
        }
        return list;
    }

    public static List<String> getDivideKeyCodes() {
        List<String> list = new ArrayList<>();
        for (int code : DragViewUnite.emptyKeys) {
            list.add(String.valueOf(code));
        }
        return list;
    }

    /**
     * In basic mode the check is made against the emptyKeys list, otherwise against comboKeys.
     * Codes are compared as strings, so 5 matches the entry "5".
     */
    public static boolean isUniteKey(int keyCode) {
        return hasBasicStrategy() ? getDivideKeyCodes().indexOf(String.valueOf(keyCode)) > -1 :
                getUniteKeyCodes().indexOf(String.valueOf(keyCode)) > -1;
    }

    public static List<IntegerValue> getResetMapsItems() {
        List<IntegerValue> list = new ArrayList<>();
        list.add(new IntegerValue(13));
        return list;
    }

    public static List<IntegerValue> getMouseToggleItems() {
        List<IntegerValue> list = new ArrayList<>();
        list.add(new IntegerValue(14));
        return list;
    }

    /**
     * 1001 and 1002 always appear; 1003 is added only when isCurrentXmax holds. getTipText gives
     * 1003 a fixed text, but getDocText has no case for these codes and returns an empty string
     * for them.
     */
    public static List<IntegerValue> getClickSlideItems() {
        List<IntegerValue> list = new ArrayList<>();
        list.add(new IntegerValue(1001));
        list.add(new IntegerValue(1002));
        if (DeviceNameUtils.isCurrentXmax()) {
            list.add(new IntegerValue(1003));
        }
        return list;
    }

    /**
     * Starts from getDeviceKeyItems for showInfo and removes at most one non-header entry whose t
     * equals 4. That removal happens when every combo key is already used by a rule. When some
     * combo keys remain, it happens only if showInfo is itself a unite key or equals 14.
     */
    public static List<IntegerValue> buildUniteKeyItems(int showInfo, Map<String, DragViewItem> dragViewItems) {
        List<IntegerValue> list = getDeviceKeyItems(showInfo);
        List<String> uniteKeys = excludeRuledKeys(dragViewItems);
        LogUtils.debug("unite", "uniteKeys.size(): " + uniteKeys.size());
        if (uniteKeys.size() == 0) {
            for (IntegerValue e : list) {
                LogUtils.debug("section" + e);
                if (e.isHeader == false && e.t == 4) {
                    LogUtils.info(TAG, "--- no unite --- fuck remove:%s", e.header);
                    // The break right after remove ends the for-each before the iterator sees the
                    // changed ArrayList, which would otherwise throw
                    // ConcurrentModificationException.
                    list.remove(e);
                    break;
                }
            }
        } else {
            if (isUniteKey(showInfo) || showInfo == 14) {
                for (IntegerValue e : list) {
                    if (e.isHeader == false && e.t == 4) {
                        LogUtils.info(TAG, "--- unite --- fuck remove:%s", e.header);
                        list.remove(e);
                        break;
                    }
                }
            }
        }
        return list;
    }

    public static List<IntegerValue> getNormalKeyItems() {
        List<IntegerValue> list = new ArrayList<>();
        list.add(new IntegerValue(700));
        return list;
    }

    /**
     * Entries keep the order in which they are added. A special key under strategy mode 3 gets
     * only entry 16. In basic mode the list is 19, 16, 21, then 22 and 28 when their conditions
     * hold, then 23, 24, one of 25 or 20, and 27 when allowed. In other modes it is a fixed run of
     * eleven codes, plus 26 on devices where isCurrentTmaxOrXmax holds.
     */
    public static List<IntegerValue> getDeviceKeyItems(int showInfo) {
        List<IntegerValue> list = new ArrayList<>();
        if (KeyMapper.isSpecialKey(showInfo) && isSpecialStrategy()) {
            list.add(new IntegerValue(16));
            return list;
        }
        // The basic branch reads this device's model and version, so a device has to be selected
        // for it.
        HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        if (hasBasicStrategy()) {
            list.add(new IntegerValue(19));
            list.add(new IntegerValue(16));
            list.add(new IntegerValue(21));
            if (!DeviceNameUtils.isCurrentTmaxOrXmax() &&
                    KeyMapper.isFunctionKey(showInfo)) {
                list.add(new IntegerValue(22));
            }
            // 28 needs an isK5 device at version 30.7.467 or later by DeviceVersionBean.compareTo,
            // and the current service package equal to one specific package name.
            if (device.isK5() && device.getDeviceVersion().compareTo(new DeviceVersionBean(30,7,467)) >= 0 &&
                    "com.tencent.tmgp.cod".equals(ServiceConstants.currentPackage)){
                list.add(new IntegerValue(28));
            }
            list.add(new IntegerValue(23));
            list.add(new IntegerValue(24));

            if (DeviceNameUtils.isCurrentTmax()) {
                list.add(new IntegerValue(25));
            } else {
                list.add(new IntegerValue(20));
            }
            // Inside this branch hasBasicStrategy is already true. So 27 is added for any
            // non-function key, or for a function key when the device version compares above
            // 8.11.0.
            if (!KeyMapper.isFunctionKey(showInfo) ||
                    (hasBasicStrategy() && device.getDeviceVersion().compareTo(new DeviceVersionBean(8,11,0)) > 0)) {
                list.add(new IntegerValue(27));
            }
        } else {
            list.add(new IntegerValue(1));
            list.add(new IntegerValue(16));
            list.add(new IntegerValue(8));
            list.add(new IntegerValue(6));
            list.add(new IntegerValue(18));
            list.add(new IntegerValue(5));
            list.add(new IntegerValue(9));
            list.add(new IntegerValue(11));
            list.add(new IntegerValue(12));
            list.add(new IntegerValue(51));
            list.add(new IntegerValue(27));
            if (DeviceNameUtils.isCurrentTmaxOrXmax()) {
                list.add(new IntegerValue(26));
            }
        }
        return list;
    }

    /**
     * Basic mode uses 102 and other modes use 100. mapKeyCodeForMode converts between the two, and
     * both map to the same doc text.
     */
    public static List<IntegerValue> getMouseNormalItems() {
        List<IntegerValue> list = new ArrayList<>();
        if (hasBasicStrategy()) {
            list.add(new IntegerValue(102));
        } else {
            list.add(new IntegerValue(100));
        }
        return list;
    }

    /**
     * Empty in basic mode; otherwise holds 400 and 401.
     */
    public static List<IntegerValue> getTouchSettingItems() {
        List<IntegerValue> list = new ArrayList<>();
        if (!hasBasicStrategy()) {
            list.add(new IntegerValue(400));
            list.add(new IntegerValue(401));
        }
        return list;
    }

    public static List<IntegerValue> getDirectionItems() {
        List<IntegerValue> list = new ArrayList<>();
        if (hasBasicStrategy()) {
            list.add(new IntegerValue(502));
        } else {
            list.add(new IntegerValue(500));
        }
        return list;
    }

    /**
     * 200 always appears; 301 is added only outside basic mode.
     */
    public static List<IntegerValue> getMotionItems() {
        List<IntegerValue> list = new ArrayList<>();
        list.add(new IntegerValue(200));
        if (!hasBasicStrategy()) {
            list.add(new IntegerValue(301));
        }
        return list;
    }

    /**
     * Maps a type code to its help string. The basic-mode codes 19, 20, 21, 23, 24, 102 and 502
     * share the resource of their paired codes 1, 12, 8, 6, 3, 100 and 500. Codes with no case,
     * for example 7, 26 and 1001, return an empty string.
     */
    public static String getDocText(Context context, int keyType) {
        switch (keyType) {
            case -1:
                return context.getString(R.string.dragv_config_doc_desc_standby_key);
            case 1:
                return context.getString(R.string.DOC_OF_KEY_NORMAL);
            case 2:
                return context.getString(R.string.DOC_OF_KEY_MOVE);
            case 3:
                return context.getString(R.string.DOC_OF_KEY_DIVIDE);
            case 4:
                return context.getString(R.string.DOC_OF_KEY_UNITE);
            case 5:
                return context.getString(R.string.DOC_OF_KEY_MOBA);
            case 6:
                return context.getString(R.string.DOC_OF_KEY_REPEAT);
            case 8:
            case 21:
                return context.getString(R.string.drag_view_config_one_key_two_clicking_mode);
            case 9:
                return context.getString(R.string.DOC_OF_KEY_STRAFE);
            case 10:
                return context.getString(R.string.DOC_OF_KEY_TYPE);
            case 11:
                return context.getString(R.string.DOC_OF_MOTION_EYE);
            case 12:
            case 20:
                return context.getString(R.string.DOC_OF_LOCAL_MOUSE);
            case 13:
                return context.getString(R.string.DOC_OF_RESET_MAPS);
            case 14:
                return context.getString(R.string.DOC_OF_MOUSE_TOGGLE);
            case 15:
                return context.getString(R.string.DOC_OF_RECORD_MACRO);
            case 16:
                return context.getString(R.string.DOC_OF_PRESS_CLICK);
            case 17:
                return context.getString(R.string.DOC_OF_SWITCH);
            case 18:
                return context.getString(R.string.DOC_OF_DOUBLE_AUTO_CLICK);
            case 19:
                return context.getString(R.string.DOC_OF_KEY_NORMAL);
            case 22:
                return context.getString(R.string.drag_config_doc_shot_assistant);
            case 23:
                return context.getString(R.string.DOC_OF_KEY_REPEAT);
            case 24:
                return context.getString(R.string.DOC_OF_KEY_DIVIDE);
            case 25:
                return context.getString(R.string.DOC_OF_KEY_MOBA);
            case 27:
                return context.getString(R.string.DOC_OF_RECORD_MACRO);
            case 28:
                return context.getString(R.string.DOC_OF_4GUNDOWN);
            case 51:
                return context.getString(R.string.doc_of_tips_visible);
            case 100:
            case 102:
                return context.getString(R.string.DOC_OF_MOUSE_NORMAL);
            case 101:
                return context.getString(R.string.DOC_OF_MOUSE_STRAFE);
            case 200:
                return context.getString(R.string.DOC_OF_MOTION_NORMAL);
            case 300:
                return context.getString(R.string.DOC_OF_MOTION_KEYBOARD);
            case 301:
                return context.getString(R.string.DOC_OF_MOTION_FPS);
            case 302:
                return context.getString(R.string.DOC_OF_MOTION_EYE);
            case 400:
                return context.getString(R.string.DOC_OF_TOUCH_SETTING_MOTION);
            case 401:
                return context.getString(R.string.DOC_OF_TOUCH_SETTING_MOUSE);
            case 500:
            case 502:
                return context.getString(R.string.drag_view_config_direction_basic_setting);
            case 501:
                return context.getString(R.string.drag_view_config_direction_cross_keys_slowly_moving_mode);
            case 700:
                return context.getString(R.string.DOC_OF_KEY_NORMAL);
            case 800:
                return context.getString(R.string.drag_view_config_one_key_two_clicking_mode);
            default:
                return "";
        }
    }

    /**
     * Same kind of mapping for short tips, but it covers more codes than getDocText: 7, 26 and
     * 1001 to 1003 have tips here. 27 has its own macro tip while 15 keeps the plain one, and 26
     * shares the tip of 22. Unknown codes give an empty string.
     */
    public static String getTipText(Context context, int keyType) {
        switch (keyType) {
            case -1:
                return context.getString(R.string.dragv_config_type_tip_standby_key);
            case 1:
            case 19:
                return context.getString(R.string.TIP_OF_KEY_NORMAL);
            case 2:
                return context.getString(R.string.TIP_OF_KEY_MOVE);
            case 3:
            case 24:
                return context.getString(R.string.TIP_OF_KEY_DIVIDE);
            case 4:
                return context.getString(R.string.TIP_OF_KEY_UNITE);
            case 5:
            case 25:
                return context.getString(R.string.TIP_OF_KEY_MOBA);
            case 6:
            case 23:
                return context.getString(R.string.TIP_OF_KEY_REPEAT);
            case 7:
                return context.getString(R.string.TIP_OF_KEY_FUNC);
            case 8:
            case 21:
                return context.getString(R.string.TIP_OF_KEY_DOUCBLE_CLICK);
            case 9:
                return context.getString(R.string.TIP_OF_KEY_STRAFE);
            case 10:
                return context.getString(R.string.TIP_OF_KEY_TYPE);
            case 11:
                return context.getString(R.string.TIP_OF_MOTION_EYE);
            case 12:
            case 20:
                return context.getString(R.string.TIP_OF_KEY_LOCAL_MOUSE);
            case 13:
                return context.getString(R.string.TIP_KEY_RESET_MAPS);
            case 14:
                return context.getString(R.string.TIP_KEY_MOUSE_TOGGLE);
            case 15: {
                return context.getString(R.string.TIP_KEY_RECORD_MACRO);
            }
            // 27 uses its own macro tip below
            case 27: {
                return context.getString(R.string.TIP_KEY_RECORD_MACRO_UTMAN);
            }
            case 16:
                return context.getString(R.string.TIP_KEY_PRESS_CLICK);
            case 17:
                return context.getString(R.string.TIP_KEY_SWITCH);
            case 18:
                return context.getString(R.string.TIP_KEY_DOUBLE_AUTO_CLICK);
            case 22:
            case 26:
                return context.getString(R.string.drag_config_tip_shot_assistant);
            case 28: {
                return context.getString(R.string.TIP_KEY_4GUNDOWN);
            }
            case 51:
                return context.getString(R.string.drag_config_float_tips_visible);
            case 100:
            case 102:
                return context.getString(R.string.TIP_OF_KEY_NORMAL);
            case 101:
                return context.getString(R.string.TIP_OF_MOUSE_NORMAL);
            case 200:
                return context.getString(R.string.TIP_OF_KEY_NORMAL);
            case 300:
                return context.getString(R.string.TIP_OF_MOTION_KEYBOARD);
            case 301:
                return context.getString(R.string.TIP_OF_MOTION_FPS);
            case 302:
                return context.getString(R.string.TIP_OF_MOTION_EYE);
            case 400:
                return context.getString(R.string.TIPS_OF_TOUCH_MOTION);
            case 401:
                return context.getString(R.string.TIPS_OF_TOUCH_MOUSE);
            case 500:
            case 502:
                return context.getString(R.string.drag_view_config_direction_basic_setting_tag);
            case 501:
                return context.getString(R.string.drag_view_config_direction_cross_keys_slowly_moving_mode_tag);
            case 700:
                return context.getString(R.string.TIP_OF_KEY_NORMAL);
            case 800:
                return context.getString(R.string.drag_view_config_one_key_two_clicking_mode_tag);
            case 1001:
                return context.getString(R.string.TIP_KEY_CLICK);
            case 1002:
                return context.getString(R.string.TIP_KEY_SLIDE);
            case 1003:
                return "Moba";
            default:
                return "";
        }
    }

    /**
     * True for strategy mode 0 or 3, and false when there is no current strategy. Each call logs
     * the mode, and the list builders above call it several times per list.
     */
    public static boolean hasBasicStrategy() {
        HjStrategyHelper.Strategy strategy = HjStrategyHelper.getInstance().getCurrentStrategy();
        LogUtils.info(TAG, "strategy:%s", (strategy != null ? strategy.getMode() : " null "));
        return strategy == null ? false : (strategy.getMode() == 0 ||
                strategy.getMode() == 3);
    }

    /**
     * Only mode 3 counts, so a special strategy always also counts as a basic one.
     */
    public static boolean isSpecialStrategy() {
        HjStrategyHelper.Strategy strategy = HjStrategyHelper.getInstance().getCurrentStrategy();
        LogUtils.info(TAG, "strategy:%s", (strategy != null ? strategy.getMode() : " null "));
        return strategy == null ? false : strategy.getMode() == 3;
    }

    /**
     * Converts a code to its form for the current mode. In basic mode 1, 3, 6, 8, 12, 100 and 500
     * become 19, 24, 23, 21, 20, 102 and 502. Otherwise 23, 102, 502, 19, 20 and 21 go back to 6,
     * 100, 500, 1, 12 and 8. Any other code, including 24 outside basic mode, is returned
     * unchanged. For example, 100 becomes 102 in mode 0 and stays 100 in mode 1.
     */
    public static int mapKeyCodeForMode(int showInfo) {
        if (hasBasicStrategy()) {
            switch(showInfo) {
                case 1:
                    showInfo = 19;
                    break;
                case 3:
                    showInfo = 24;
                    break;
                case 6:
                    showInfo = 23;
                    break;
                case 8:
                    showInfo = 21;
                    break;
                case 12:
                    showInfo = 20;
                    break;
                case 100:
                    showInfo = 102;
                    break;
                case 500:
                    showInfo = 502;
                    break;
            }
        } else {
            switch(showInfo) {
                case 23:
                    showInfo = 6;
                    break;
                case 102:
                    showInfo = 100;
                    break;
                case 502:
                    showInfo = 500;
                    break;
                case 19:
                    showInfo = 1;
                    break;
                case 20:
                    showInfo = 12;
                    break;
                case 21:
                    showInfo = 8;
                    break;
            }

        }
        return showInfo;
    }
}
