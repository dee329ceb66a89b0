package com.melvivan.base.utils;

/**
 * The MelvivanLog facade under the name part of the code uses; all methods are MelvivanLog's.
 */
public class LogUtils extends MelvivanLog {
}
