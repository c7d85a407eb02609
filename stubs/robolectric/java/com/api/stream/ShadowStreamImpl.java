package com.api.stream;


import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Scanner stand-in (see PalmScanner): StreamImpl's native methods.
 */
@Implements(value = StreamImpl.class, isInAndroidSdk = false)
public class ShadowStreamImpl {

    @Implementation
    protected int nativeStart(long streamHandle) {
        PalmScanner.Unit unit = PalmScanner.unitOfStream(streamHandle);
        return unit == null ? 270371 : unit.startStream();
    }

    @Implementation
    protected void nativeStop(long streamHandle) {
        PalmScanner.Unit unit = PalmScanner.unitOfStream(streamHandle);
        if (unit != null) {
            unit.stopStream();
        }
    }

    @Implementation
    protected int nativeGetFrames(Frames frames, int timeoutMs, long streamHandle) {
        PalmScanner.Unit unit = PalmScanner.unitOfStream(streamHandle);
        return unit == null ? PalmScanner.NO_FRAME : unit.getFrames(frames, timeoutMs);
    }

    @Implementation
    protected void nativeOpenLog(boolean isAppendToFile) {
        PalmScanner.openLog(isAppendToFile);
    }
}
