/*
 * Filled as one unit per capture. Each image comes as raw bytes with its cols and rows, and the
 * palm and palm-centre rectangles come as x, y, width and height. stageScores has the same shape
 * as the map sent with each hint.
 */
package com.api.stream.bean;

import java.util.HashMap;

/**
 * One palm capture: both images, the palm's rectangles, its features and its hand (0 left, 1 right).
 */
public class CaptureFrame {
    public int rgbCols;
    public int rgbRows;
    public byte[] rgbData;
    public int irCols;
    public int irRows;
    public byte[] irData;
    public int palmRectX;
    public int palmRectY;
    public int palmRectW;
    public int palmRectH;
    public int palmCenterRectX;
    public int palmCenterRectY;
    public int palmCenterRectW;
    public int palmCenterRectH;
    public byte[] rgbFeature;
    public byte[] irFeature;
    public float[] skeleton;
    public HashMap<Integer, Float> stageScores;
    public int palmType;
}
