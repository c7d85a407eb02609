/*
 * Call start, allocate one Frames, call getFrames repeatedly (0 means frames arrived within
 * timeoutMs), then stop; the test restarts a stopped stream with start.
 */
package com.api.stream;

/**
 * A device stream: start it, read frames into a Frames container, stop it.
 */
public interface IStream {

    Frames allocateFrames();

    int getFrames(Frames frames, int timeoutMs);

    StreamType getStreamType();

    boolean hasStartStream();

    void openLog(boolean isAppendToFile);

    int start();

    void stop();
}
