/*
 * Receives native update progress as a raw int.
 */
package com.api.stream;

public interface INativeUpdateProgressListener {

    void onUpdateProgress(int progress);
}
