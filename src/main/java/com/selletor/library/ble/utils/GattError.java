/*
 * Turns a GATT status code into a readable constant name for logging, so a callback status of 0x85
 * (133 in decimal) prints as GATT_ERROR. Only the listed codes are named; any other value falls
 * through to the default branch.
 */
package com.selletor.library.ble.utils;

/**
 * Text for a GATT status code from BluetoothGattCallback.
 */
public class GattError {

    public static String parse(int status) {
        switch (status) {
            case 0x00:
                return "GATT_SUCCESS";
            case 0x01:
                return "GATT_INVALID_HANDLE";
            case 0x02:
                return "GATT_READ_NOT_PERMITTED";
            case 0x03:
                return "GATT_WRITE_NOT_PERMITTED";
            case 0x05:
                return "GATT_INSUFFICIENT_AUTHENTICATION";
            case 0x06:
                return "GATT_REQUEST_NOT_SUPPORTED";
            case 0x07:
                return "GATT_INVALID_OFFSET";
            case 0x08:
                return "GATT_CONN_TIMEOUT";
            case 0x0D:
                return "GATT_INVALID_ATTRIBUTE_LENGTH";
            case 0x0F:
                return "GATT_INSUFFICIENT_ENCRYPTION";
            case 0x13:
                return "GATT_CONN_TERMINATE_PEER_USER";
            case 0x16:
                return "GATT_CONN_TERMINATE_LOCAL_HOST";
            case 0x22:
                return "GATT_CONN_LMP_TIMEOUT";
            case 0x3E:
                return "GATT_CONN_FAIL_ESTABLISH";
            case 0x85:
                return "GATT_ERROR";
            case 0x8F:
                return "GATT_CONNECTION_CONGESTED";
            case 0x100:
                return "GATT_CONN_CANCEL";
            case 0x101:
                return "GATT_FAILURE";
            default:
                // Unlisted codes keep their decimal value, so 4 gives "UNKNOWN (4)". The case
                // labels are in hex, so convert before comparing: 0x8F is 143 and 0x100 is 256.
                return "UNKNOWN (" + status + ")";
        }
    }
}
