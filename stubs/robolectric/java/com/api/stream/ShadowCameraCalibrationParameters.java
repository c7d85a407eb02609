package com.api.stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Scanner stand-in (see PalmScanner): CameraCalibrationParameters' native methods.
 */
@Implements(value = CameraCalibrationParameters.class, isInAndroidSdk = false)
public class ShadowCameraCalibrationParameters {

    @Implementation
    protected long nativeCreate() {
        return PalmScanner.newPart(new PalmScanner.Calibration());
    }

    @Implementation
    protected long nativeGetIrIntrinsicHandle(long handle) {
        return PalmScanner.<PalmScanner.Calibration>part(handle).ir;
    }

    @Implementation
    protected long nativeGetRgbIntrinsicHandle(long handle) {
        return PalmScanner.<PalmScanner.Calibration>part(handle).rgb;
    }

    @Implementation
    protected long nativeGetExtrinsicHandle(long handle) {
        return PalmScanner.<PalmScanner.Calibration>part(handle).mount;
    }
}
