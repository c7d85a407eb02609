/*
 * INVALID_STREAM_TYPE is last, so a type added before it changes its code.
 */
package com.api.stream;

/**
 * Stream types in native order: the ordinal is the native stream code (RGB_IR is 5).
 */
public enum StreamType {
    IR,
    RGB,
    DEPTH,
    IR_DEPTH,
    RGB_DEPTH,
    RGB_IR,
    INVALID_STREAM_TYPE
}
