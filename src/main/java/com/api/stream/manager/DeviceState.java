/*
 * DtUsbManager sets ON_REQUESTING while it asks and GRANTED on a granted answer.
 */
package com.api.stream.manager;

/**
 * Where a USB device stands between being plugged in and being opened.
 */
public enum DeviceState {
    ATTACHED,
    ON_REQUESTING,
    GRANTED,
    DENIED,
    OPENED,
    DETACHED
}
