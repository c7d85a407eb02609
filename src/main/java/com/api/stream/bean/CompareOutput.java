/*
 * One score per image type; both read 0 until set.
 */
package com.api.stream.bean;

/**
 * Similarity of two palms, each score in 0..1.
 */
public class CompareOutput {
    public float rgbScore;
    public float irScore;
}
