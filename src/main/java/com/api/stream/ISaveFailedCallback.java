/*
 * In the test, the path passed is a file inside the folder given to startSavePicture.
 */
package com.api.stream;

/**
 * Told when a picture started by startSavePicture could not be written.
 */
public interface ISaveFailedCallback {

    void onSaveFailed(String path);
}
