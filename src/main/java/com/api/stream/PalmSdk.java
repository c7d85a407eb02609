/*
 * A repeated loadLibrary for the same library is ignored; a missing library throws
 * UnsatisfiedLinkError.
 */
package com.api.stream;

/**
 * Loads the SDK's native library; call once before any device call.
 */
public class PalmSdk {

    public static void initialize() {
        System.loadLibrary("palmsdk");
    }
}
