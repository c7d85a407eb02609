// Plain stand-in for the renderer (the vendor's com.palm.common.opengl is not served by any
// registry): render() hands the frame to the GLFrameSurface, which keeps it; nothing is drawn and
// GL is not touched.
package com.palm.common.opengl;

/**
 * Hands frames to a GLFrameSurface.
 */
public class GLDisplay {

    private GLFrameSurface surface;

    public GLDisplay() {
    }

    public void render(GLFrameSurface surface, int rotation, boolean mirror, byte[] data, int width, int height,
            int format, int[] roi, boolean ultra) {
        this.surface = surface;
        surface.setFrame(data, width, height, roi);
    }

    /**
     * Drops the surface last rendered to.
     */
    public void release() {
        surface = null;
    }
}
