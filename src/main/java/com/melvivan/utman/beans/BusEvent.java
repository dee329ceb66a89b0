package com.melvivan.utman.beans;

/**
 * An event on RxBus: type says what happened (e.g. 0 marquee stop/start, 1 device connection,
 * 2 tutorial finished, 8 captured screen, 10 mapping item chosen); stop or object carry its value.
 */
public class BusEvent {
    private final int type;
    private boolean stop;
    private Object object;

    public BusEvent(int type) {
        this.type = type;
    }

    public BusEvent(int type, boolean stop) {
        this.type = type;
        this.stop = stop;
    }

    public BusEvent(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public boolean isStop() {
        return stop;
    }

    public Object getObject() {
        return object;
    }
}
