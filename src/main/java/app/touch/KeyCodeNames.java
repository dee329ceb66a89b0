/*
 * Maps controller key codes to short display labels and holds fixed key-code arrays.
 */
package app.touch;

import com.melvivan.utman.beans.HjKeyEvent;

public class KeyCodeNames {
    /**
     * Checks run top to bottom, so an HjKeyEvent constant that equals one of the numeric codes
     * takes precedence. Two code sets map to arrows (0 and 51 up, 1 and 52 down, 2 and 53 left, 3
     * and 54 right). KEY_ERROR yields null, and any unmatched code falls through to
     * KeyNames.keyName.
     */
    public static String getKeyName(int keyCode) {
        // 摇杆
        if (keyCode == HjKeyEvent.KEY_LS) {
            return "LS";
        } else if (keyCode == HjKeyEvent.KEY_RS) {
            return "RS";
        } else if (keyCode == HjKeyEvent.KEY_MOUSE) {
            return "MS";
        } else if (keyCode == HjKeyEvent.KEY_ERROR) {
            return null;
        } else if (keyCode == 2 || keyCode == 53) {
            return "◄";
        } else if (keyCode == 1 || keyCode == 52) {
            return "▼";
        } else if (keyCode == 0 || keyCode == 51) {
            return "▲";
        } else if (keyCode == 3 || keyCode == 54) {
            return "►";
        } else if (keyCode == HjKeyEvent.KEY_M_WHEEL_DOWN) {
            return "W-D";
        } else if (keyCode == HjKeyEvent.KEY_M_WHEEL_UP) {
            return "W-U";
        } else if (keyCode == HjKeyEvent.KEY_TOUCH) {
            return "Touch";
        } else if (keyCode == 204) {
            return "▲";
        }
        return KeyNames.keyName(keyCode);
    }

    //摇杆类型数组
    public static final int[] STICK_CODES = {HjKeyEvent.KEY_LS, HjKeyEvent.KEY_RS};
    public static final int[] EXTRA_CODES = {HjKeyEvent.KEY_KEY_CROSS_HANDS, HjKeyEvent.KEY_KEY_CROSS_KEYBORD};

    public static final int[] KEY_CODES = new int[]{4, 5, 6, 7, 2, 3, 2, 3, 53, 54, 53, 54, 8, 9, 10, 11, 12, 13, 15, 14};
}
