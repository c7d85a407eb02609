package com.api.stream;

/**
 * This class is used to hold and encapsulated IRIntrinsic data, and provides methods to query and access intrinsic data
 */
public class Intrinsic {

    private long mIntrinsicHandle;

    /**
     * Wraps a native handle. finalize() destroys it, so the handle belongs to this object.
     */
    protected Intrinsic(long intrinsicHandle) {
        mIntrinsicHandle = intrinsicHandle;
    }

    private native long nativeCreate();
    private native void nativeDestory(long intrinsicHandle);
    private native int nativeGetCols(long intrinsicHandle);
    private native int nativeGetRows(long intrinsicHandle);
    private native float[] nativeGetFocalLength(long intrinsicHandle);
    private native float[] nativeGetPrincipalPoint(long intrinsicHandle);
    private native float[] nativeGetDistortionCoeffs(long intrinsicHandle);

    public long getHandle() {
        return mIntrinsicHandle;
    }

    /**
     * Get intrinsic cols
     * @return int
     */
    public int getCols(){
        // Every getter calls native code with the current handle. Nothing is cached, so values
        // reflect the native object on each call.
        return nativeGetCols(mIntrinsicHandle);
    }

    /**
     * Get intrinsic distortion coefficients
     * @return float array
     */
    public float[] getDistortionCoeffs(){
        return nativeGetDistortionCoeffs(mIntrinsicHandle);
    }

    /**
     * Get intrinsic focal length
     * @return float array
     */
    public float[] getFocalLength() {
        return nativeGetFocalLength(mIntrinsicHandle);
    }

    /**
     * Get intrinsic principal point
     * @return float array
     */
    public float[] getPrincipalPoint() {
        return nativeGetPrincipalPoint(mIntrinsicHandle);
    }

    public int getRows() {
        return nativeGetRows(mIntrinsicHandle);
    }

    @Override
    protected void finalize() throws Throwable {
        // The handle is destroyed at most once. Zeroing it afterwards makes a repeated finalize
        // skip the native call.
        if (mIntrinsicHandle != 0) {
            nativeDestory(mIntrinsicHandle);
            mIntrinsicHandle = 0;
        }
        super.finalize();
    }
}
