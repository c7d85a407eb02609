package com.api.stream;

import com.api.stream.bean.ExtraFrameInfo;

/**
 * This class holds and encapsulates single frame data, and provides convenient method to access frame attributes
 * such as width, height and frame raw data etc...
 */

public class Frame {

    private static final String TAG = Frame.class.getSimpleName();

    protected int mIndex;

    protected int mRows;

    protected int mCols;

    protected int mSize;

    protected int mBytePerPixel;

    protected long mTimeStamp;

    protected float mTemperature;

    protected StreamType mStreamType;

    // native resolved data
    protected byte[] mRawData;

    protected int mFrameType;

    /**
     * Filled in by Frames.getFrame() each time the frame is fetched from its container.
     */
    private ExtraFrameInfo extraInfo;

    private int mDeviceType;

    /**
     * Starts invalid, so getRawData() returns null until a frame type is assigned.
     */
    public Frame() {
        this.mFrameType = FrameType.INVALID_FRAME_TYPE.ordinal();
    }

    /**
     * Constructors that do not take a FrameType leave mFrameType at 0, which is whichever
     * FrameType constant is declared first.
     */
    public Frame(StreamType streamType) {
        this.mStreamType = streamType;
    }

    public Frame(StreamType streamType, int deviceType) {
        this.mStreamType = streamType;
        this.mDeviceType = deviceType;
    }

    public Frame(FrameType frameType) {
        this.mFrameType = frameType.ordinal();
    }

    public Frame(StreamType streamType, FrameType frameType) {
        this.mStreamType = streamType;
        this.mFrameType = frameType.ordinal();
    }

    public Frame(int cols, int rows, int index, int size, int bytePerPixel, long timestamp, float temperature, FrameType frameType) {
        this.mCols = cols;
        this.mRows = rows;
        this.mIndex = index;
        this.mSize = size;
        this.mBytePerPixel = bytePerPixel;
        this.mTimeStamp = timestamp;
        this.mTemperature = temperature;
        this.mFrameType = frameType.ordinal();
    }

    /**
     * Get frame byte per pixel
     * @return int
     */
    public int getBytePerPixel() {
        return this.mBytePerPixel;
    }

    protected void setExtraInfo(ExtraFrameInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public ExtraFrameInfo getExtraInfo() {
        return extraInfo;
    }

    /**
     * Get frame type
     * @return FrameType
     */
    public FrameType getFrameType(){
        // The type is stored as an ordinal. Reordering FrameType constants changes how stored
        // values decode, and an ordinal out of range throws ArrayIndexOutOfBoundsException.
        return FrameType.values()[this.mFrameType];
    }

    /**
     * Get frame height
     * @return int
     */
    public int getHeight() {
        return this.mRows;
    }

    /**
     * Get frame index
     * @return int
     */
    public int getIndex(){
        return this.mIndex;
    }

    /**
     * Get frame raw data
     * @return byte[]
     */
    public byte[] getRawData() {
        // Raw data is hidden once the frame is invalid or released, even though mRawData is still
        // set.
        if (!isValid()) {
            return null;
        }
        return mRawData;
    }

    /**
     * Get frame size
     * @return int
     */
    public int getSize(){
        return this.mSize;
    }

    /**
     * Get StreamType
     * @return streamType
     */
    public StreamType getStreamType(){
        return this.mStreamType;
    }

    /**
     * Get frame temperature
     * @return float
     */
    public float getTemperature(){
        return this.mTemperature;
    }

    /**
     * Get frame timestamp
     * @return long
     */
    public long getTimeStamp() {
        return this.mTimeStamp;
    }

    /**
     * Get frame width
     * @return int
     */
    public int getWidth() {
        return this.mCols;
    }

    /**
     * Check if Frame model is valid
     * @return boolean
     */
    public boolean isValid(){
        return this.mFrameType != FrameType.INVALID_FRAME_TYPE.ordinal();
    }

    /**
     * Release Frame instance
     */
    public void release() {
        // Only flags the frame as invalid. The mRawData reference is kept, but getRawData() now
        // returns null.
        this.mFrameType = FrameType.INVALID_FRAME_TYPE.ordinal();
    }

    @Override
    public String toString() {
        return "Index: " + this.mIndex +
                ", FrameType: " + this.getFrameType() +
                ", size: [" + this.mCols + " * " + this.mRows + "] = " + this.mSize +
                ", BytePerPixel: " + this.mBytePerPixel +
                ", TimeStamp: " + this.mTimeStamp +
                ", Temperature: " + this.mTemperature;
    }
}
