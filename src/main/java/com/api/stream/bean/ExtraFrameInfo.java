/*
 * Both arrays come preallocated at their fixed sizes. The test sees a palm width of 0 when the
 * palm is outside the proximity range.
 */
package com.api.stream.bean;

/**
 * What the device reports with each frame set: the palm's [x, y, w, h] and the proximity sensor's
 * distance in mm (2000 when nothing is in front of it).
 */
public class ExtraFrameInfo {
    public int[] palmRoi = new int[4];
    public int[] pSensorValue = new int[1];
}
