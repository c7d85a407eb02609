package com.api.stream;

import com.api.stream.bean.ExtraFrameInfo;

import java.util.ArrayList;

/**
 *  This class holds frames returned and resolved from native data.
 */
public class Frames {
    private static final String TAG = Frames.class.getSimpleName();

    public StreamType mStreamType;
    protected int mFrameCount = 0;
    private final ArrayList<Frame> mFrameList = new ArrayList<>();
    protected ExtraFrameInfo extraInfo;

    private int mDeviceType;

    protected Frames(StreamType streamType, int deviceType) {
        this.mStreamType = streamType;
        this.mDeviceType = deviceType;
    }

    /**
     * get Frame object from the specified index
     * @param index int
     * @return Frame
     */
    public Frame getFrame(int index) {
        // Bounds are checked against mFrameCount, not the list size.
        if(index < mFrameCount && index >= 0) {
            Frame frame = mFrameList.get(index);
            // The shared extraInfo is attached to the frame on every fetch.
            frame.setExtraInfo(extraInfo);
            return frame;
        } else {
            return null;
        }
    }

    public int getFrameCount() {
        return mFrameCount;
    }

    /**
     * Clears the list but not mFrameCount. StreamImpl.getFrames() calls this before the native
     * fill.
     */
    protected void reset() {
        mFrameList.clear();
    }
}
