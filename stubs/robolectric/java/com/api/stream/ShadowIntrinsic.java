package com.api.stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Scanner stand-in (see PalmScanner): Intrinsic's native methods, reading a calibration's lens.
 */
@Implements(value = Intrinsic.class, isInAndroidSdk = false)
public class ShadowIntrinsic {

    @Implementation
    protected int nativeGetCols(long handle) {
        return lens(handle).cols;
    }

    @Implementation
    protected int nativeGetRows(long handle) {
        return lens(handle).rows;
    }

    @Implementation
    protected float[] nativeGetFocalLength(long handle) {
        return lens(handle).focal.clone();
    }

    @Implementation
    protected float[] nativeGetPrincipalPoint(long handle) {
        return lens(handle).principal.clone();
    }

    @Implementation
    protected float[] nativeGetDistortionCoeffs(long handle) {
        return lens(handle).distortion.clone();
    }

    private static PalmScanner.Lens lens(long handle) {
        return PalmScanner.part(handle);
    }
}
