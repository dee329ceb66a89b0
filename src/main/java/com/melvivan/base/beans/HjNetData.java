package com.melvivan.base.beans;

/**
 * The envelope of every app-server answer: {"ret": 1, "msg": "...", "data": ...}; ret 1 is
 * success.
 */
public class HjNetData<T> {
    private int ret;
    private String msg;
    private T data;

    public int getRet() {
        return ret;
    }

    public boolean isOK() {
        return ret == 1;
    }

    public String getMessage() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "HjNetData{ret=" + ret + ", msg='" + msg + "', data=" + data + "}";
    }
}
