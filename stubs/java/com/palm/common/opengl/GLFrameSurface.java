// Plain stand-in for the renderer's GL surface (the vendor's com.palm.common.opengl is not served
// by any registry): a GLSurfaceView that draws nothing and keeps the last frame handed to it by
// GLDisplay, with a count of the frames received. No GL renderer is set.
package com.palm.common.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Surface the frames are rendered to; here it only keeps the last one.
 */
public class GLFrameSurface extends GLSurfaceView {

    private byte[] frameData;
    private int frameWidth;
    private int frameHeight;
    private int[] roi;
    private int frameCount;

    public GLFrameSurface(Context context) {
        super(context);
    }

    public GLFrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    synchronized void setFrame(byte[] data, int width, int height, int[] roi) {
        this.frameData = data;
        this.frameWidth = width;
        this.frameHeight = height;
        this.roi = roi;
        frameCount++;
    }

    public synchronized byte[] getFrameData() {
        return frameData;
    }

    public synchronized int getFrameWidth() {
        return frameWidth;
    }

    public synchronized int getFrameHeight() {
        return frameHeight;
    }

    /**
     * [x, y, w, h] of the palm in the last frame.
     */
    public synchronized int[] getRoi() {
        return roi;
    }

    public synchronized int getFrameCount() {
        return frameCount;
    }
}
