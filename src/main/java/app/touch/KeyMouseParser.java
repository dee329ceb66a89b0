/*
 * Turns module 1 command 0x01 input reports into key and pointer events on the connection. The
 * button bitmask, modifier bitmask and six key slots are each compared with the previous frame's
 * values, so only changes produce onKeyEvent calls. That previous state lives in this parser
 * instance and carries across frames.
 */
package app.touch;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.KeyMapper;

import java.util.Arrays;
import java.util.HashSet;

public class KeyMouseParser extends BaseParser {
    protected byte lastButtons;
    private KeyState keyState = new KeyState();
    private MouseState mouseState = new MouseState();
    private byte[] pressedKeys = new byte[]{0};
    private byte lastKeys;

    public KeyMouseParser() {
        super(1, 0x01);
    }

    @Override
    public void handle(byte[] packet, HjUsbConnection context) {
        // Fixed offsets are used instead of the length field. copyOfRange zero-fills past the end
        // of a short packet, but throws if the packet has fewer than 12 bytes.
        byte[] mouseData = Arrays.copyOfRange(packet, 6, 12);
        parseMouse(mouseData,context);
        byte[] keysData = Arrays.copyOfRange(packet, 12, 20);
        parseKeys(keysData,context);
    }

    /**
     * Byte 0 holds the buttons, bytes 1 to 4 hold x and y, and byte 5 holds the wheel.
     */
    private void parseMouse(byte[] mouseData, HjUsbConnection context) {
        byte curKeys = mouseData[0];
        MelvivanLog.info("KeyMouseParser","doParser: curkeys:" + curKeys + " mkeys:" + lastButtons);
        int b = lastButtons;
        // XOR with the last buttons finds the changed bits. For example, last 0b01 and current
        // 0b10 report key 25 with 0 (bit 0 released) and key 26 with 1 (bit 1 pressed).
        if (curKeys != b) {
            int k = curKeys ^ b;
            for (int i = 0; i < 8; i++) {
                int s = 1 << i;
                if (1 == (k & s) >> i) {
                    int g = ((curKeys & s) == 0 ? 0 : 1);
                    int keyCode = keyCodeFor(i);
                    context.onKeyEvent(keyCode, g);
                }
            }
            lastButtons = curKeys;
        }
        short x = ByteUtils2.toShort(new byte[]{mouseData[2], mouseData[1]});
        short y = ByteUtils2.toShort(new byte[]{mouseData[4], mouseData[3]});
        MelvivanLog.info("KeyMouseParser","doParser: 通用鼠标数据帧：x:" + x + " y:" + y);
        if (x != (short) 0 || y != (short) 0) {
            context.onRawEvent(x, y);
        }

        byte wheel = mouseData[5];
        // Wheel keys need device version 0x08.0x0B or later. The wheel's size is ignored: each
        // frame gives one press and release of 28 when positive, or of 29 when negative.
        if (context.getHjDevice().getDeviceVersion().compareTo(new DeviceVersionBean(0x08,0x0B)) >= 0) {
            if (wheel != 0) {
                if (wheel > 0) {
                    context.onKeyEvent(28,1);
                    context.onKeyEvent(28,0);
                } else {
                    context.onKeyEvent(29, 1);
                    context.onKeyEvent(29, 0);
                }
            }
        }
    }

    /**
     * Changed bits of modifier byte 0 become raw codes 290 plus the bit index, scanned from bit 7
     * down, so bit 1 alone gives a press of 291 before remapping. Bytes 2 to 7 are the six key
     * slots.
     */
    private void parseKeys(byte[] keysData, HjUsbConnection context) {
        final byte curKeys = keysData[0];
        final byte mKeys = lastKeys;
        if (curKeys != mKeys) {
            final int k = (curKeys ^ mKeys) & 0xff;
            for (int i = 7; i >= 0; i--) {
                if (((k >>> i) & 1) != 0) {
                    int rawKeyCode = i + 290;
                    int remap = KeyMapper.remapKeyCode(rawKeyCode);
                    final int g = ((curKeys >>> i) & 1);
                    context.onKeyEvent(remap, g);
                }
            }
            lastKeys = curKeys;
        }
        // Codes held in both frames are removed from the set without an event, new codes give
        // presses, and codes left in the set give releases. For example, previous {4, 5} and
        // current {5, 7} press 307 and release 304.
        if (keysData[1] == 0) {
            HashSet<Byte> set = new HashSet<>();
            for (byte p : pressedKeys) {
                if (p != 0 && p != 1) {
                    set.add(p);
                }
            }
            for (byte status : Arrays.copyOfRange(keysData, 2, keysData.length)) {
                // Returning here also skips saving pressedKeys, so the next frame is compared with
                // the last accepted slots, even though lastKeys was already updated.
                if (status == 1) {
                    return;//如果有值为1，就不响应；
                }
            }
            for (byte status : Arrays.copyOfRange(keysData, 2, keysData.length)) {
                if (status != 0) {
                    if (set.remove(status)) {
                        continue;
                    }
                    int rawKeyCode = status + 300;
                    int remap = KeyMapper.remapKeyCode(rawKeyCode);
                    final int g = 1;
                    context.onKeyEvent(remap, g);
                }
            }
            for (byte status : set) {
                if (status != 0 && status != 1) {
                    int rawKeyCode = status + 300;
                    int remap = KeyMapper.remapKeyCode(rawKeyCode);
                    final int g = 0;
                    context.onKeyEvent(remap, g);
                    MelvivanLog.error("c1 key up:" + rawKeyCode);
                }
            }
            pressedKeys = Arrays.copyOfRange(keysData, 2, keysData.length);
        }
    }

    /**
     * Maps button bits 0 to 7, offset by 106, to key codes 25, 26, 27, 34, 35, 36, 37 and 38 in
     * that order; any other sum gives -999.
     */
    private int keyCodeFor(int index) {
        int keyCode = -999;
        int code = 106;
        switch (index + code) {
            case 101:
                keyCode = 31;
                break;
            case 102:
                keyCode = 30;
                break;
            case 103:
                keyCode = 33;
                break;
            case 104:
                keyCode = 32;
                break;
            case 105:
                keyCode = 24;
                break;
            case 106:
                keyCode = 25;
                break;
            case 107:
                keyCode = 26;
                break;
            case 108:
                keyCode = 27;
                break;
            case 109:
                keyCode = 34;
                break;
            case 110:
                keyCode = 35;
                break;
            case 111:
                keyCode = 36;
                break;
            case 112:
                keyCode = 37;
                break;
            case 113:
                keyCode = 38;
                break;
        }
        return keyCode;
    }
}
