package com.api.stream;

/**
 * This class hold and encapsulated extrinsic data, and provide methods to query and access extrinsic data
 */
public class Extrinsic {

    private long mExtrinsicHandle = 0L;

    /**
     * Holds a handle supplied by the caller. This class never calls a native destroy, so nothing
     * is released when it is collected.
     */
    protected Extrinsic(long extrinsicHandle){
        this.mExtrinsicHandle = extrinsicHandle;
    }

    private native long nativeCreate();
    private native float[] nativeGetRotationMatrix(long extrinsicHandle);
    private native float[] nativeGetTranslationVector(long extrinsicHandle);

    public long getHandle(){
       return this.mExtrinsicHandle;
    }

    /**
     * Get rotation matrix
     * @return float array
     */
    public float[] getRotationMatrix() {
        // Each call goes to native code with the stored handle. No result is cached.
        return nativeGetRotationMatrix(mExtrinsicHandle);
    }

    /**
     * Get translation vector
     * @return float array
     */
    public float[] getTranslationVector() {
        return nativeGetTranslationVector(mExtrinsicHandle);
    }

}
