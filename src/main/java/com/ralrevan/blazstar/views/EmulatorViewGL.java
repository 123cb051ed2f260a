/*
 * Draws with GL ES 1.x and the draw-texture extension. Surface setup makes one linearly filtered
 * texture whose crop rectangle is flipped vertically. Each frame converts the core's ARGB ints to
 * GL byte order, uploads them, and stretches the texture over the whole surface. Frames render on
 * GLSurfaceView's own thread, only when Emulator.bitblt calls requestRender.
 */
package com.ralrevan.blazstar.views;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.ralrevan.blazstar.Emulator;
import com.ralrevan.blazstar.MAME4droid;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * GL render mode: uploads the core's screen buffer as a texture and draws it over the view.
 * It renders only when the core says a frame is ready.
 */
public class EmulatorViewGL extends GLSurfaceView implements IEmuView, GLSurfaceView.Renderer {

    protected MAME4droid mm = null;

    private int width = 0;
    private int height = 0;

    public EmulatorViewGL(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setRenderMode talks to the render thread that setRenderer creates, so this order is
        // required.
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setMAME4droid(MAME4droid value) {
        mm = value;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] texture = new int[1];
        gl.glGenTextures(1, texture, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // the buffer's first row is the top of the picture
        int[] crop = {0, Emulator.FRAME_HEIGHT, Emulator.FRAME_WIDTH, -Emulator.FRAME_HEIGHT};
        ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // Kept for onDrawFrame, whose draw call covers w×h from the origin.
        width = w;
        height = h;
        gl.glViewport(0, 0, w, h);
    }

    public void onDrawFrame(GL10 gl) {
        int[] argb = Emulator.getScreenBuffer();
        // A fresh 71,680-int array is allocated for every frame.
        int[] rgba = new int[argb.length];
        for (int i = 0; i < argb.length; i++) {
            // GL wants the bytes R, G, B, A: on a little-endian device that is 0xAABBGGRR
            int c = argb[i];
            // Keeps alpha and green and swaps red with blue: 0xFF112233 becomes 0xFF332211. The &
            // 0xFF removes the sign bits that >> copies in.
            rgba[i] = (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
        }
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, Emulator.FRAME_WIDTH, Emulator.FRAME_HEIGHT, 0,
                GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, IntBuffer.wrap(rgba));
        ((GL11Ext) gl).glDrawTexiOES(0, 0, 0, width, height);
    }
}
