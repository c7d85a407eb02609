package com.api.stream.veinshine;

import com.api.stream.BaseDeviceImpl;
import com.api.stream.ISaveFailedCallback;
import com.api.stream.PalmScanner;
import com.api.stream.ShadowBaseDeviceImpl;
import com.api.stream.bean.CameraTemperature;
import com.api.stream.bean.ClientPalmOutput;
import com.api.stream.bean.CompareOutput;
import com.api.stream.bean.DeviceInfo;
import com.api.stream.bean.ExtraFrameInfo;
import com.api.stream.bean.ExtractOutput;
import com.api.stream.bean.HeartbeatParam;
import com.api.stream.bean.ImageInstance;
import com.api.stream.bean.PalmRegisterOutput;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.function.Function;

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
        output.result = PalmScanner.palmRefusal(handle);
        if (output.result != 0) {
            return output;
        }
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

    @Implementation
    protected int nativePhonePalmInitAlgorithm(int deviceIndex, String license) {
        return PalmScanner.MODEL_REFUSED;
    }

    @Implementation
    protected String nativeGetLicenseFromServer(long handle, int deviceIndex) {
        return "";
    }

    @Implementation
    protected String nativeReadLicense(long handle, int deviceIndex) {
        return on(handle, PalmScanner.Unit::readLicense, "");
    }

    @Implementation
    protected int nativeWriteLicense(long handle, int deviceIndex, byte[] license) {
        return on(handle, unit -> {
            unit.license = license.clone();
            return 0;
        }, PalmScanner.NOT_OPEN);
    }

    @Implementation
    protected String nativeGetCameraModel(long handle, int deviceIndex) {
        return on(handle, unit -> "PALM-" + Integer.toHexString(unit.productId), "");
    }

    @Implementation
    protected String nativeGetIspNumber(long handle, int deviceIndex) {
        return on(handle, unit -> "ISP-" + unit.serial, "");
    }

    @Implementation
    protected int nativeGetCameraTemperature(long handle, int deviceIndex, CameraTemperature temperature) {
        return on(handle, unit -> {
            temperature.irTemperature = temperature.rgbTemperature = PalmScanner.TEMPERATURE;
            return 0;
        }, PalmScanner.NOT_OPEN);
    }

    @Implementation
    protected int nativeSetPsensorDistanceThreshold(long handle, int deviceIndex, int low, int high) {
        return on(handle, unit -> {
            unit.psLow = low;
            unit.psHigh = high;
            return 0;
        }, PalmScanner.NOT_OPEN);
    }

    @Implementation
    protected int nativeStartHeartbeat(long handle, int deviceIndex, HeartbeatParam param) {
        return on(handle, unit -> {
            unit.startHeartbeat(param.interval, realVeinshine::onHeartbeatCallback);
            return 0;
        }, PalmScanner.NOT_OPEN);
    }

    @Implementation
    protected int nativeStopHeartbeat(long handle, int deviceIndex) {
        return on(handle, unit -> {
            unit.stopHeartbeat();
            return 0;
        }, PalmScanner.NOT_OPEN);
    }

    @Implementation
    protected int nativeStartSavePicture(long handle, int deviceIndex, String path, int imageType, int frameType,
                                         ISaveFailedCallback callback) {
        return on(handle, unit -> {
            unit.savePictures(path, frameType, callback == null ? null : callback::onSaveFailed);
            return 0;
        }, PalmScanner.NOT_OPEN);
    }

    @Implementation
    protected int nativeStopSavePicture(long handle, int deviceIndex) {
        return on(handle, unit -> {
            unit.savePictures(null, 0, null);
            return 0;
        }, PalmScanner.NOT_OPEN);
    }

    @Implementation
    protected int nativeUpgrade(long handle, int deviceIndex, String path) {
        return on(handle, unit -> unit.upgrade(path, progress -> report("onUpdateProgress", progress),
                event -> report("onUpdateEvent", event)), PalmScanner.NOT_OPEN);
    }

    @Implementation
    protected ExtractOutput nativeExtractPalmFeaturesFromImg(long handle, int deviceIndex, ImageInstance image1,
                                                             ImageInstance image2) {
        return PalmScanner.extract(handle, image1, image2);
    }

    @Implementation
    protected boolean nativeCreatePalmClient(long handle, int deviceIndex, String appKey, String serverUrl,
                                             String caPemPath, String keyPemPath, String sn) {
        return on(handle, unit -> unit.client = appKey != null && !appKey.isEmpty()
                && serverUrl != null && !serverUrl.isEmpty(), false);
    }

    @Implementation
    protected ClientPalmOutput nativeRegisterToServer(long handle, int deviceIndex, ImageInstance image1,
                                                      byte[] data1, ImageInstance image2, byte[] data2) {
        return PalmScanner.toServer(handle, true, image1, image2);
    }

    @Implementation
    protected ClientPalmOutput nativeQueryFeatureIdFromServer(long handle, int deviceIndex, ImageInstance image1,
                                                              byte[] data1, ImageInstance image2, byte[] data2) {
        return PalmScanner.toServer(handle, false, image1, image2);
    }

    @Implementation
    protected int nativeDeleteId(long handle, int deviceIndex, int featureId) {
        return PalmScanner.deleteFromServer(handle, featureId);
    }

    /** The answer of the unit behind the handle, or the given one when there is no unit. */
    private static <T> T on(long handle, Function<PalmScanner.Unit, T> call, T noUnit) {
        PalmScanner.Unit unit = PalmScanner.unit(handle);
        return unit == null ? noUnit : call.apply(unit);
    }

    /** The unit reports upgrade progress and events through the device's own callbacks. */
    private void report(String callback, int value) {
        ReflectionHelpers.callInstanceMethod(DeviceImplVeinshine.class, realVeinshine, callback,
                ClassParameter.from(int.class, value));
    }

    private int capture(long handle, boolean once) {
        PalmScanner.unit(handle).capture(once, realVeinshine::captureFrameCallback,
                realVeinshine::onCapturePalmHintCallback);
        return 0;
    }
}
