/*
 * The constructor keeps the given array itself, with no copy, so data must hold width × height × 1
 * or 3 bytes. A 640 × 480 IR image needs 307,200 bytes and an RGB one 921,600.
 */
package com.api.stream.bean;

/**
 * An image handed to the palm algorithm: 1 byte a pixel (IR) or 3 bytes a pixel (RGB).
 */
public class ImageInstance {
    public int width;
    public int height;
    public byte[] data;
    public ImageFormat format;

    public ImageInstance(int width, int height, byte[] data, ImageFormat format) {
        this.width = width;
        this.height = height;
        this.data = data;
        this.format = format;
    }

    public enum ImageFormat {
        IMG_1C8BIT,
        IMG_3C8BIT
    }
}
