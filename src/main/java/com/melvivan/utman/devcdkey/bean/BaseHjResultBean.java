package com.melvivan.utman.devcdkey.bean;

/**
 * Answer of the cdkey server: ret is the result code (1 = passed).
 */
public class BaseHjResultBean {
    private int ret;

    public int getRet() {
        return ret;
    }
}
