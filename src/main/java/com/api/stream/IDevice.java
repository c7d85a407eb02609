/*
 * open answers through IOpenCallback and also returns an int code. Each IStream comes from
 * createStream for a listed StreamType and goes back through destroyStream.
 */
package com.api.stream;

import java.util.List;

/**
 * A created device: open it, create and destroy its stream, read its calibration, close it.
 */
public interface IDevice {

    int open(IOpenCallback openCallback);

    int close();

    int reboot();

    List<StreamType> getDeviceSupportStreamType();

    IStream createStream(StreamType streamType);

    void destroyStream(IStream stream);

    long getDeviceHandle();

    CameraCalibrationParameters getCameraParameters();
}
