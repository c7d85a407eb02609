/*
 * Wraps a native stream handle. start and stop drive native streaming and keep a volatile flag,
 * and getFrames reads nothing until start has returned 0. Each Frames object carries this stream's
 * type and device type, and is reset and then filled by native code on every read.
 */
package com.api.stream;

/**
 * The base impl class of IStream interface, which provide common methods and attributes.
 */
public class StreamImpl implements IStream {

    private long mStreamHandle = 0;
    private StreamType mStreamType = StreamType.INVALID_STREAM_TYPE;
    private int mDeviceType;
    private int mDeviceIndex;

    public StreamImpl(long streamHandle, StreamType streamType, final int deviceType, final int deviceIndex) {
        this.mStreamHandle = streamHandle;
        this.mStreamType = streamType;
        this.mDeviceType = deviceType;
        this.mDeviceIndex = deviceIndex;
    }

    /**
     * 原生方法，从指定流句柄获取帧数据并填充到 frames 中
     *
     * @return
     */
    private native int nativeGetFrames(Frames frames, int timeoutMs, long streamHandle);

    /**
     * 原生方法，用于停止视频流
     *
     * @param streamHandle
     */
    private native void nativeStop(long streamHandle);

    /**
     * 原生方法，用于开始视频流
     *
     * @param streamHandle
     * @return
     */
    private native int nativeStart(long streamHandle);

    /**
     * 原生方法，用于设置日志开关
     * @param isAppendToFile
     */
    private native void nativeOpenLog(boolean isAppendToFile);

    @Override
    public Frames allocateFrames() {
        return new Frames(mStreamType, mDeviceType);
    }

    @Override
    public int getFrames(Frames frames, int timeoutMs) {
        if (!isStartStream) {
            // Until start succeeds this fixed code is returned, native code is not reached, and
            // frames is left as it was.
            return 270371;
        }
        // The frame list is cleared first, so entries from an earlier read do not remain when
        // native code fills it.
        frames.reset();
        return nativeGetFrames(frames, timeoutMs, mStreamHandle);
    }

    protected long getStreamHandle(){
        return mStreamHandle;
    }

    @Override
    public StreamType getStreamType() {
        return mStreamType;
    }

    /**
     * Volatile so that a start or stop on one thread is seen by getFrames on another.
     */
    private volatile boolean isStartStream = false;

    @Override
    public boolean hasStartStream() {
        return isStartStream;
    }

    @Override
    public void openLog(boolean isAppendToFile) {
        nativeOpenLog(isAppendToFile);
    }

    @Override
    public int start() {
        int ret = nativeStart(mStreamHandle);
        // The flag is set only when native start returns 0; any other code leaves the stream
        // marked not started.
        isStartStream = ret == 0;
        return ret;
    }

    @Override
    public void stop() {
        // The flag is cleared before nativeStop, so getFrames calls made after this point return
        // the error code.
        isStartStream = false;
        nativeStop(mStreamHandle);
    }
}
