package com.melvivan.base.beans;

/**
 * 敏感字符串
 */

public class Secret {
    /**
     * Compile-time constants: callers inline the values, so changing them requires recompiling
     * every user.
     */
    public static final String KEY = "YOUR_AES_KEY_16B";//AES 128位加密密钥
    public static final String INIT_VECTOR = "YOUR_AES_IV_16BY"; //AES 向量

}
