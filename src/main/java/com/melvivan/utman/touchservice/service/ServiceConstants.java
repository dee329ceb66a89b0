package com.melvivan.utman.touchservice.service;

/**
 * Names and state shared by the touch service and the key-map screens.
 */
public class ServiceConstants {
    /**
     * Package of the game being played or mapped, set when a game is launched and when the touch
     * service starts with one. Key maps, macros and support data are stored under it.
     */
    public static String currentPackage;
    /**
     * Name of the game launched last.
     */
    public static String lastPackage;
    /**
     * The game a device runs the AI detection for (see HJDevice.supportAi).
     */
    public static final String AI_TRIGGER = "com.tencent.tmgp.pubgmhd";
    /**
     * Store of the shared support-fire config, under utman/touchdata/.
     */
    public static final String CONFIG_FILE = "support";
    /**
     * Store name of a key-map view that belongs to no game.
     */
    public static final String DEFAULT = "default";
    /**
     * Command sent to the touch server when the key-map screen closes.
     */
    public static final String EXIT_COMMAND = "exit";
}
