/*
 * Download progress arrives as an int; the error code in onOpenFail is the only failure detail
 * passed.
 */
package com.api.stream;

/**
 * Result of IDevice.open, with the download steps the native open reports on the way.
 */
public interface IOpenCallback {

    void onOpenSuccess();

    void onOpenFail(int errorCode);

    void onDownloadPrepare();

    void onDownloadProgress(int progress);

    void onDownloadSuccess();
}
