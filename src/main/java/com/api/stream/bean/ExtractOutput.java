/*
 * Same shape as PalmRegisterOutput: a result, the hand and both features.
 */
package com.api.stream.bean;

public class ExtractOutput {
    public int result;
    public int palmType;
    public byte[] rgbFeature;
    public byte[] irFeature;
}
