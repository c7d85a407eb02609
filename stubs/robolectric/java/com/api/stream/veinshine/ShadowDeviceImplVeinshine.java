package com.api.stream.veinshine;

import com.api.stream.BaseDeviceImpl;
import com.api.stream.PalmScanner;
import com.api.stream.ShadowBaseDeviceImpl;
import com.api.stream.bean.CompareOutput;
import com.api.stream.bean.DeviceInfo;
import com.api.stream.bean.ExtraFrameInfo;
import com.api.stream.bean.ImageInstance;
import com.api.stream.bean.PalmRegisterOutput;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Scanner stand-in (see PalmScanner for its rules): DeviceImplVeinshine's native methods.
 */
@Implements(value = DeviceImplVeinshine.class, isInAndroidSdk = false)
public class ShadowDeviceImplVeinshine extends ShadowBaseDeviceImpl {
    @RealObject
    private DeviceImplVeinshine realVeinshine;

    @Implementation
    protected int nativeCreateIr(String productName, String name, int vendorId, int productId, int fd, int busNum,
                                 int devNum, String usbFs, String serial, BaseDeviceImpl baseDevice, int deviceType,
                                 int deviceIndex) {
        return PalmScanner.create(baseDevice, usbFs, productId, serial);
    }

    @Implementation
    protected DeviceInfo nativeGetDeviceDescription(long handle, int deviceIndex) {
        PalmScanner.Unit unit = PalmScanner.unit(handle);
        DeviceInfo info = new DeviceInfo();
        info.pid = unit.productId;
        info.serial_num = unit.serial;
        info.firmware_version = "1.0.0";
        info.setDevice_name("");
        return info;
    }

    @Implementation
    protected int nativeEnableDimPalm(long handle, int deviceIndex, String license) {
        return PalmScanner.enableAlgorithm(handle, license);
    }

    @Implementation
    protected float nativeGetRecognitionThreshold(long handle, int deviceIndex, int level) {
        return PalmScanner.threshold(level);
    }

    @Implementation
    protected String nativeGetAlgorithmVersion(long handle, int deviceIndex) {
        return "stand-in 1.0";
    }

    @Implementation
    protected int nativeSetLedMode(long handle, int deviceIndex, int mode) {
        return PalmScanner.setLed(handle, mode);
    }

    @Implementation
    protected int nativeCapturePalm(long handle, int deviceIndex, int processResult, boolean isMirror) {
        return capture(handle, false);
    }

    @Implementation
    protected int nativeCapturePalmOnce(long handle, int deviceIndex, int processResult, boolean isMirror) {
        return capture(handle, true);
    }

    @Implementation
    protected int nativeStopPalmCapture(long handle, int deviceIndex) {
        PalmScanner.unit(handle).stopCapture();
        return 0;
    }

    @Implementation
    protected PalmRegisterOutput nativeRegisterPalm(long handle, int deviceIndex, ImageInstance rgb,
                                                    ImageInstance ir, ExtraFrameInfo extraFrame) {
        PalmRegisterOutput output = new PalmRegisterOutput();
        output.irFeature = PalmScanner.feature(ir.data, 1);
        if (output.irFeature.length == 0) {
            output.result = PalmScanner.NO_PALM;
            return output;
        }
        output.rgbFeature = rgb == null ? new byte[0] : PalmScanner.feature(rgb.data, 3);
        output.palmType = PalmScanner.hand(output.irFeature);
        return output;
    }

    @Implementation
    public CompareOutput nativeCompareFeatureScore(byte[] rgb1, byte[] ir1, byte[] rgb2, byte[] ir2) {
        CompareOutput output = new CompareOutput();
        output.rgbScore = PalmScanner.similarity(rgb1, rgb2);
        output.irScore = PalmScanner.similarity(ir1, ir2);
        return output;
    }

    private int capture(long handle, boolean once) {
        PalmScanner.unit(handle).capture(once, realVeinshine::captureFrameCallback,
                realVeinshine::onCapturePalmHintCallback);
        return 0;
    }
}
