/*
 * Builds the fixed command frames of the device's IAP protocol once per instance, and recognises
 * reply frames by their command byte. Each frame is SOF 0x85, a length counting command plus data,
 * the command, optional data, and an 8-bit checksum. The static checks inspect byte 2 of an
 * incoming reply.
 */
package com.melvivan.utman.hjdevice.oad;

import com.melvivan.base.utils.BytesFormatter;
import com.melvivan.base.utils.MelvivanLog;

public class OadFrames {

    private static final String TAG = "b";
    private byte[] identifyFrame = buildFrame((byte) 10, null);
    private byte[] endFrame = buildFrame((byte) 11, null);
    private byte[] startFrame = buildFrame((byte) 1, null);
    private byte[] enableFrame = buildFrame((byte) 8, null);
    private byte[] rebootFrame = buildFrame((byte) 7, null);

    // frame: SOF, length, cmd, data, checksum (sum of all preceding bytes)
    private byte[] buildFrame(byte cmd, byte[] data) {
        byte dataLen = 0;
        if (data != null) {
            dataLen = (byte) data.length;
        }
        // Four fixed bytes plus the data; a frame without data is 4 bytes: 85 01 cmd checksum.
        byte[] frame = new byte[dataLen + 4];
        frame[0] = (byte) 0x85;
        frame[1] = (byte) (dataLen + 1);
        frame[2] = cmd;
        if (dataLen > 0) {
            System.arraycopy(data, 0, frame, 3, data.length);
        }
        // Sums every byte before the last into the last, wrapping at 8 bits. For command 0x0A:
        // 0x85+0x01+0x0A = 0x90.
        for (byte i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] += frame[i];
        }
        return frame;
    }

    public byte[] getIdentifyFrame() {
        return identifyFrame;
    }

    public byte[] getStartFrame() {
        return startFrame;
    }

    public byte[] getEndFrame() {
        return endFrame;
    }

    public byte[] getEnableFrame() {
        return enableFrame;
    }

    public byte[] getRebootFrame() {
        return rebootFrame;
    }

    public static boolean isIapLoader(byte[] data) {
        MelvivanLog.info(TAG, "isIapLoader:%s.", BytesFormatter.toArrayString(data, true));
        // Needs at least four bytes, command byte 0x0a and the following byte 0x03.
        return data.length >= 4 && data[2] == 0x0a && data[3] == 0x03;
    }

    public static boolean isEndFrame(byte[] data) {
        return data.length >= 3 && data[2] == 0x0b;
    }

    public static boolean isStartFrame(byte[] data) {
        // Only an exactly 6-byte reply with command 0x01 matches.
        return data.length == 6 && data[2] == 0x01;
    }
}
