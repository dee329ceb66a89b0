package com.melvivan.utman.hjdevice;

/**
 * Readable names of the Bluetooth stack's connection and GATT status codes, for OAD logs and error
 * broadcasts.
 */
public class HjErrorCodes {

    /**
     * Reason codes of a dropped or failed connection.
     */
    public static String parseConnectionError(int error) {
        switch (error) {
            case 0x01: return "GATT CONN L2C FAILURE";
            case 0x08: return "GATT CONN TIMEOUT";
            case 0x13: return "GATT CONN TERMINATE PEER USER";
            case 0x16: return "GATT CONN TERMINATE LOCAL HOST";
            case 0x22: return "GATT CONN LMP TIMEOUT";
            case 0x3E: return "GATT CONN FAIL ESTABLISH";
            case 0x85: return "GATT ERROR";
            case 0x100: return "GATT CONN CANCEL";
            default: return "UNKNOWN (" + error + ")";
        }
    }

    /**
     * Status codes of GATT operations.
     */
    public static String parseGattError(int error) {
        switch (error) {
            case 0x01: return "GATT INVALID HANDLE";
            case 0x02: return "GATT READ NOT PERMIT";
            case 0x03: return "GATT WRITE NOT PERMIT";
            case 0x04: return "GATT INVALID PDU";
            case 0x05: return "GATT INSUF AUTHENTICATION";
            case 0x06: return "GATT REQ NOT SUPPORTED";
            case 0x07: return "GATT INVALID OFFSET";
            case 0x08: return "GATT INSUF AUTHORIZATION";
            case 0x0D: return "GATT INVALID ATTR LEN";
            case 0x0F: return "GATT INSUF ENCRYPTION";
            case 0x80: return "GATT NO RESOURCES";
            case 0x81: return "GATT INTERNAL ERROR";
            case 0x82: return "GATT WRONG STATE";
            case 0x84: return "GATT BUSY";
            case 0x85: return "GATT ERROR";
            case 0x87: return "GATT ILLEGAL PARAMETER";
            case 0x89: return "GATT AUTH FAIL";
            case 0x8F: return "GATT CONGESTED";
            default: return "UNKNOWN (" + error + ")";
        }
    }
}
