package com.api.stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Scanner stand-in (see PalmScanner): BaseDeviceImpl's native methods.
 */
@Implements(value = BaseDeviceImpl.class, isInAndroidSdk = false)
public class ShadowBaseDeviceImpl {
    @RealObject
    protected BaseDeviceImpl realDevice;

    @Implementation
    protected int nativeOpen(IOpenCallback openCallback, long handle, int deviceType, int deviceIndex) {
        int ret = PalmScanner.open(handle);
        if (ret == 0) {
            openCallback.onOpenSuccess();
        }
        return ret;
    }

    @Implementation
    protected int nativeClose(long handle, int deviceIndex) {
        return PalmScanner.close(handle);
    }

    @Implementation
    protected long nativeCreateStream(int type, long handle, int deviceIndex) {
        PalmScanner.Unit unit = PalmScanner.unit(handle);
        return unit == null ? -1 : unit.createStream(type);
    }

    @Implementation
    protected void nativeDestroyStream(long streamHandle, long handle, int deviceIndex) {
        PalmScanner.Unit unit = PalmScanner.unitOfStream(streamHandle);
        if (unit != null) {
            unit.stopStream();
            unit.streamHandle = 0;
        }
    }

    @Implementation
    protected int nativeReboot(long handle, int deviceIndex) {
        return PalmScanner.reboot(handle);
    }

    @Implementation
    protected int nativeGetCameraParameters(long parametersHandle, long handle, int deviceIndex) {
        return PalmScanner.fillCalibration(parametersHandle, handle);
    }

    @Implementation
    protected int[] nativeGetDeviceSupportedStreamType(long handle, int deviceIndex) {
        return PalmScanner.unit(handle) == null ? new int[0] : new int[]{0, 1, 5};
    }
}
