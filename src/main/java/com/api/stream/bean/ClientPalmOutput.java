/*
 * Plain holder; both fields read 0 until set.
 */
package com.api.stream.bean;

/**
 * Answer of the palm server: 0 on success, and the feature id registered or found.
 */
public class ClientPalmOutput {
    public int resultCode;
    public int featureId;
}
