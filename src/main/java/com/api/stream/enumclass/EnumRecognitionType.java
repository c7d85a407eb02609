/*
 * RGB is level 0 and IR level 1, so reordering changes what is sent.
 */
package com.api.stream.enumclass;

/**
 * The ordinal is the level that getRecognitionThreshold sends to native code.
 */
public enum EnumRecognitionType {
    RGB,
    IR
}
