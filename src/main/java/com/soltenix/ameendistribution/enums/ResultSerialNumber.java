/*
 * Enumerates three result codes: serial exists, error or exception, and success.
 */
package com.soltenix.ameendistribution.enums;

public enum ResultSerialNumber {
    SerialExist,
    Error_Exception,
    Operation_Successful
}
