/*
 * Connects the native core to the Android views. setPadData sends input bits in, and emulate
 * starts the core once. The core writes each frame into the shared static screen buffer and then
 * calls bitblt, which asks the activity's current emulator view to redraw. All state here is
 * static, so setMAME4droid must run before frames arrive, or bitblt drops them.
 */
package com.ralrevan.blazstar;

import android.opengl.GLSurfaceView;
import android.view.View;

/**
 * Java side of the native emulator core: pad data goes in, the core fills the screen buffer and
 * calls bitblt() when a frame is ready.
 */
public class Emulator
{
    public static final int FRAME_WIDTH = 320;
    public static final int FRAME_HEIGHT = 224;

    /**
     * Row-major with FRAME_WIDTH ints per row, one ARGB int per pixel: 320 × 224 = 71,680 entries.
     * Both emulator views read it directly through getScreenBuffer.
     */
    private static final int[] screenBuff = new int[FRAME_WIDTH * FRAME_HEIGHT];

    private static MAME4droid mm = null;
    private static boolean isEmulating = false;
    private static boolean portraitFull = false;
    private static int videoRenderMode = 1;

    static {
        // Runs on first use of the class, so the native methods below are bound before anything
        // calls them.
        System.loadLibrary("mame4droid-jni");
    }

    private static native void init(String libPath, String resPath);

    public static native void setPadData(int player, long data);

    private static native void pauseEmulation(boolean pause);

    public static void setMAME4droid(MAME4droid value) {
        mm = value;
    }

    public static boolean isEmulating() {
        return isEmulating;
    }

    /**
     * Starts the core once; it finds the game in resPath/roms/.
     */
    public static void emulate(String libPath, String resPath) {
        // Makes a second call a no-op. The flag is set before init and is never cleared in this
        // class.
        if  (isEmulating)
            return;
        isEmulating = true;
        init(libPath, resPath);
    }

    public static void pause() {
        pauseEmulation(true);
    }

    public static void resume() {
        pauseEmulation(false);
    }

    public static void setPortraitFull(boolean value) {
        portraitFull = value;
    }

    public static void setVideoRenderMode(int value) {
        videoRenderMode = value;
    }

    public static int[] getScreenBuffer() {
        return screenBuff;
    }

    /**
     * Called by the core, from any thread, when screenBuff holds a new frame.
     */
    public static void bitblt() {
        // The GL view renders only when asked. A plain view uses postInvalidate because this can
        // run off the UI thread. With no activity or no view, the frame is skipped.
        View emuView = mm != null ? mm.getEmuView() : null;
        if  (emuView instanceof GLSurfaceView)
            ((GLSurfaceView) emuView).requestRender();
        else if  (emuView != null)
            emuView.postInvalidate();
    }
}
