/*
 * UsbMapTable only ever returns IR or OTHER, never RGB.
 */
package com.api.stream.manager;

public enum UsbType {
    IR,
    RGB,
    OTHER
}
