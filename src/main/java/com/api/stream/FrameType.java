/*
 * Names which image a frame holds; the test passes ordinal() to startSavePicture.
 */
package com.api.stream;

/**
 * Type of a single frame. Frame stores the ordinal, so the order here is the native numbering.
 */
public enum FrameType {
    IR_FRAME,
    RGB_FRAME,
    INVALID_FRAME_TYPE
}
