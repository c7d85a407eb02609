/*
 * The caller creates one and passes it to getCameraTemperature, which fills both fields.
 */
package com.api.stream.bean;

/**
 * Camera temperatures in degrees Celsius, filled in by getCameraTemperature.
 */
public class CameraTemperature {
    public float irTemperature;
    public float rgbTemperature;
}
