/*
 * Repaints by copying the whole screen buffer into one reused 320×224 ARGB bitmap and stretching
 * it over the view's bounds. Emulator.bitblt triggers each repaint through postInvalidate.
 */
package com.ralrevan.blazstar.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevan.blazstar.Emulator;
import com.ralrevan.blazstar.MAME4droid;

/**
 * Software render mode: draws the core's screen buffer scaled to the view.
 */
public class EmulatorViewSW extends View implements IEmuView {

    protected MAME4droid mm = null;

    private final Bitmap frame = Bitmap.createBitmap(Emulator.FRAME_WIDTH, Emulator.FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
    private final Rect dst = new Rect();

    public EmulatorViewSW(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMAME4droid(MAME4droid value) {
        mm = value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        frame.setPixels(Emulator.getScreenBuffer(), 0, Emulator.FRAME_WIDTH, 0, 0, Emulator.FRAME_WIDTH, Emulator.FRAME_HEIGHT);
        dst.set(0, 0, getWidth(), getHeight());
        // A null source rectangle draws the whole bitmap into dst.
        canvas.drawBitmap(frame, null, dst, null);
    }
}
