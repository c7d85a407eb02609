/*
 * Plain result holder with a short toString for logs.
 */
package com.api.stream.bean;

/**
 * Result of registerPalm: 0 on success, the hand (0 left, 1 right) and its features.
 */
public class PalmRegisterOutput {
    public int result;
    public int palmType;
    public byte[] rgbFeature;
    public byte[] irFeature;

    @Override
    public String toString() {
        // Prints the feature lengths, 0 when null, rather than the bytes, for example
        // PalmRegisterOutput{result=0, palmType=1, rgbFeature=512, irFeature=0}.
        return "PalmRegisterOutput{result=" + result + ", palmType=" + palmType
                + ", rgbFeature=" + (rgbFeature == null ? 0 : rgbFeature.length)
                + ", irFeature=" + (irFeature == null ? 0 : irFeature.length) + "}";
    }
}
