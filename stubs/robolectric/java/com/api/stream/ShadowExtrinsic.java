package com.api.stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Scanner stand-in (see PalmScanner): Extrinsic's native methods, reading a calibration's mount.
 */
@Implements(value = Extrinsic.class, isInAndroidSdk = false)
public class ShadowExtrinsic {

    @Implementation
    protected float[] nativeGetRotationMatrix(long handle) {
        return PalmScanner.<PalmScanner.Mount>part(handle).rotation.clone();
    }

    @Implementation
    protected float[] nativeGetTranslationVector(long handle) {
        return PalmScanner.<PalmScanner.Mount>part(handle).translation.clone();
    }
}
