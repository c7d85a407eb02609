package com.api.stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Scanner stand-in (see PalmScanner): Device's native method.
 */
@Implements(value = Device.class, isInAndroidSdk = false)
public class ShadowDevice {

    @Implementation
    protected static void nativeSaveBitmap(byte[] dataBytes, int width, int height, int format, String path) {
        PalmScanner.saveBitmap(dataBytes, width, height, format, path);
    }
}
