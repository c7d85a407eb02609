/*
 * Creates one native calibration object per instance and wraps its IR intrinsic, RGB intrinsic and
 * extrinsic sub-handles in Java objects. The package reaches the native object itself through
 * getHandle.
 */
package com.api.stream;

public class CameraCalibrationParameters {

    private long mHandle = 0;
    public Intrinsic mIrIntrinsic = null;
    public Intrinsic mRgbIntrinsic = null;
    public Extrinsic mExtrinsic = null;

    public CameraCalibrationParameters() {
        // Must run first, because the three sub-handles below are all looked up from this handle.
        mHandle = nativeCreate();
        mIrIntrinsic = new Intrinsic(nativeGetIrIntrinsicHandle(mHandle));
        mRgbIntrinsic = new Intrinsic(nativeGetRgbIntrinsicHandle(mHandle));
        mExtrinsic = new Extrinsic(nativeGetExtrinsicHandle(mHandle));
    }

    protected long getHandle() {
        return mHandle;
    }

    private native long nativeCreate();

    private native long nativeGetIrIntrinsicHandle(long handle);

    private native long nativeGetRgbIntrinsicHandle(long handle);

    private native long nativeGetExtrinsicHandle(long handle);

    public Intrinsic getIrIntrinsic() {
        return mIrIntrinsic;
    }

    public Intrinsic getRgbIntrinsic() {
        return mRgbIntrinsic;
    }

    public Extrinsic getExtrinsic() {
        return mExtrinsic;
    }

}
