/*
 * Splits incoming bytes from a RingBuffer into frames and sends each to the handler for its
 * command. The constructor creates one instance of each listed class and keys it by command code.
 * parsePacket peeks at the start byte, length and checksum before consuming anything, then reads
 * the whole frame for the handler or logs it when no handler matches.
 */
package com.melvivan.utman.hjdevice.packet.v1;

import android.util.SparseArray;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.hjdevice.DeviceConnection;

import app.touch.ByteUtils3;
import common.CommandHandler01;
import common.CommandHandler02;
import common.CommandHandler03;
import common.CommandHandler04;
import common.CommandHandler05;
import common.CommandHandler06;
import common.CommandHandler07;
import common.CommandHandler08;
import common.CommandHandler09;
import common.CommandHandler10;
import common.CommandHandler11;
import common.CommandHandler12;
import common.CommandHandler13;
import common.CommandHandler14;
import common.CommandHandler15;
import common.CommandHandler16;
import common.CommandHandler17;
import common.CommandHandler18;
import common.CommandHandler19;
import common.CommandHandler20;
import common.CommandHandler21;
import app.touch.KeyState;
import app.touch.MouseState;
import app.touch.RingBuffer;

public class PacketParser {
    /**
     * Keyed by command code; if two classes report the same code, SparseArray keeps the one
     * registered later.
     */
    protected SparseArray<PacketHandler> handlers = new SparseArray<>();

    public PacketParser() {
        registerHandlers();
    }

    protected void registerHandlers() {
        registerHandler(CommandHandler01.class);
        registerHandler(CommandHandler02.class);
        registerHandler(CommandHandler03.class);
        registerHandler(CommandHandler04.class);
        registerHandler(CommandHandler05.class);
        registerHandler(CommandHandler06.class);
        registerHandler(CommandHandler07.class);
        registerHandler(CommandHandler08.class);
        registerHandler(CommandHandler09.class);
        registerHandler(MouseState.class);
        registerHandler(CommandHandler10.class);
        registerHandler(CommandHandler11.class);
        registerHandler(KeyState.class);

        registerHandler(CommandHandler12.class);
        registerHandler(CommandHandler13.class);
        registerHandler(CommandHandler14.class);
        registerHandler(CommandHandler15.class);
        registerHandler(CommandHandler16.class);
        registerHandler(CommandHandler17.class);
        registerHandler(CommandHandler18.class);
        registerHandler(CommandHandler19.class);
        registerHandler(CommandHandler20.class);
        registerHandler(CommandHandler21.class);
    }

    /**
     * Needs an accessible no-arg constructor; when instantiation fails the stack trace is printed
     * and that command simply has no handler.
     */
    private void registerHandler(Class<?> handler) {
        try {
            PacketHandler instance = (PacketHandler) handler.newInstance();
            this.handlers.append(instance.getCommand(), instance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false after reset on a bad start byte, length or checksum, and false without reset
     * when the frame is not fully buffered yet, so later bytes can complete it. Returns true once
     * a whole frame has been consumed, whether or not a handler matched.
     */
    public boolean parsePacket(RingBuffer buffer, DeviceConnection connection) {
        if (!this.isHeaderValid(buffer)) {
            buffer.reset();
            return false;
        } else if (!this.isLengthValid(buffer)) {
            return false;
        } else if (!this.isChecksumValid(buffer)) {
            buffer.reset();
            return false;
        } else {
            // Any valid frame clears the busy state before dispatch.
            connection.setBusyState(0);
            if (handlers.get(getCommand(buffer)) != null) {
                PacketHandler handler = handlers.get(getCommand(buffer));
                // readPacket takes the full frame, header and checksum included, so the buffer
                // moves past it.
                handler.parse((buffer.readPacket(getLength(buffer))), connection);
                MelvivanLog.info("PacketParser", "parse packet by discription : " + handler.getDescription());
            } else {
                // The read inside this log message is what removes an unsupported frame from the
                // buffer; without it the same frame would be parsed again.
                MelvivanLog.error("PacketParser", "not support command: "+getCommand(buffer) + "[" +
                        ByteUtils3.toHexString(buffer.read(getLength(buffer))) + "]");
            }
            return true;
        }
    }

    private boolean isHeaderValid(RingBuffer buffer) {
        // Besides the start byte 103, the declared length must be below 127.
        return buffer.peekAt(0) == 103 && this.getLength(buffer) < 127;
    }

    private boolean isLengthValid(RingBuffer buffer) {
        return this.getLength(buffer) <= buffer.available();
    }

    /**
     * Sums the first length - 1 bytes, narrows to a byte and compares with the last byte; for 103,
     * 4, 1 the last byte must be 108.
     */
    private boolean isChecksumValid(RingBuffer buffer) {
        int sum = 0;

        for (int i = 0; i < this.getLength(buffer) - 1; ++i) {
            sum += buffer.peekAt(i);
        }

        return (byte) sum == buffer.peekAt(this.getLength(buffer) - 1);
    }

    /**
     * Byte 1, read unsigned, is the length of the whole frame.
     */
    private int getLength(RingBuffer buffer) {
        return buffer.peekAt(1) & 255;
    }

    /**
     * Byte 2, read unsigned, is the command code used to pick the handler.
     */
    private int getCommand(RingBuffer buffer) {
        return buffer.peekAt(2) & 255;
    }
}
