/*
 * Holds the fixed UUIDs that other code uses to look up BLE services and characteristics and one
 * descriptor. It has no behavior, only static final fields built once when the class loads.
 */
package com.melvivan.utman.hjdevice;

import java.util.UUID;

/**
 * Contains UUID constants for common BLE services and their related characteristics.
 */
public class BleUuids {
    // BT
    public static final UUID batteryService = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    /**
     * 0x180F and 0x2A19 are the standard Battery Service and Battery Level assigned numbers. Each
     * 16-bit value is expanded into the Bluetooth Base UUID by placing it in the top 32 bits, as
     * "0000xxxx-0000-1000-8000-00805f9b34fb".
     */
    public static final UUID batteryLevelCharacteristic =UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    /**
     * The ff-prefixed 16-bit values use the same Base UUID expansion. 0xFF03 is not defined, so
     * the numbering is not contiguous.
     */
    public static final UUID vendorService = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID vendorNotifyCharacteristic = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID vendorWriteCharacteristic = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID vendorReadCharacteristic = UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");
    /**
     * This group covers the 16-bit values 0xFFF0 through 0xFFFC on the Base UUID. The fields are
     * not in numeric order, so look them up by name rather than by position.
     */
    public static final UUID hidService = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID hidReportCharacteristic = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID hidControlCharacteristic = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    public static final UUID hidFeatureCharacteristic = UUID.fromString("0000fff9-0000-1000-8000-00805f9b34fb");
    public static final UUID hidOutputCharacteristic = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
    public static final UUID hidBootCharacteristic = UUID.fromString("0000fffc-0000-1000-8000-00805f9b34fb");
    public static final UUID hidInputCharacteristic = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    public static final UUID hidStatusCharacteristic = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
    /**
     * The oad constants share one custom 128-bit base and differ only in the value in the first
     * group, 0x2000 through 0x2103. The numeric suffix in each characteristic name matches that
     * value.
     */
    public static final UUID oadServiceControl = UUID.fromString("00002000-e619-419b-bc43-821e71a409b8");
    public static final UUID oadServiceData = UUID.fromString("00002001-e619-419b-bc43-821e71a409b8");
    public static final UUID oadCharacteristic2002 = UUID.fromString("00002002-e619-419b-bc43-821e71a409b8");
    public static final UUID oadCharacteristic2003 = UUID.fromString("00002003-e619-419b-bc43-821e71a409b8");
    public static final UUID oadCharacteristic2004 = UUID.fromString("00002004-e619-419b-bc43-821e71a409b8");
    public static final UUID oadCharacteristic2005 = UUID.fromString("00002005-e619-419b-bc43-821e71a409b8");
    public static final UUID oadCharacteristic2006 = UUID.fromString("00002006-e619-419b-bc43-821e71a409b8");
    public static final UUID oadCharacteristic2102 = UUID.fromString("00002102-e619-419b-bc43-821e71a409b8");
    public static final UUID oadCharacteristic2103 = UUID.fromString("00002103-e619-419b-bc43-821e71a409b8");
    public static final UUID oadCharacteristic2010 = UUID.fromString("00002010-e619-419b-bc43-821e71a409b8");
    public static final UUID oadCharacteristic2011 = UUID.fromString("00002011-e619-419b-bc43-821e71a409b8");
    public static final UUID oadCharacteristic2100 = UUID.fromString("00002100-e619-419b-bc43-821e71a409b8");
    /**
     * These two are standalone 128-bit UUIDs with no base shared with the constants above, so they
     * cannot be rebuilt from a 16-bit value.
     */
    public static final UUID secondaryService = UUID.fromString("e38e721e-36e0-4a99-9256-c5a8d46f3da6");
    public static final UUID secondaryCharacteristic = UUID.fromString("a71eb84e-2ab5-4c00-8581-8fe418b60856");
    // 0x2902: Client Characteristic Configuration descriptor
    public static final UUID clientConfigDescriptor = new UUID(0x0000290200001000L, 0x800000805F9B34FBL);
    // 0x2A05: Service Changed characteristic
    public static final UUID serviceChangedCharacteristic = new UUID(0x00002A0500001000L, 0x800000805F9B34FBL);
}
