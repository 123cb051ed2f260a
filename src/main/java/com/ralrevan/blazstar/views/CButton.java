/*
 * Custom ImageView for on-screen controls. It passes every touch event unfiltered to one listener
 * and always consumes it, so the view stays the touch target through move and up events. It keeps
 * its normal and pressed drawables for the listener to swap but never swaps them itself.
 */
package com.ralrevan.blazstar.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralrevan.blazstar.R;

/**
 * An on-screen control: every touch goes to its listener. android:src is the normal image,
 * app:pressImg the held one.
 */
public class CButton extends ImageView {

    public interface OnTouchedListener {
        void onTouched(CButton btn, MotionEvent event);
    }

    private OnTouchedListener touchedListener = null;
    private final Drawable normalImg;
    private final Drawable pressImg;

    public CButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read after super has applied android:src, so this is the layout's image, or null if the
        // layout set none.
        normalImg = getDrawable();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CButton);
        pressImg = a.getDrawable(R.styleable.CButton_pressImg);
        // TypedArray must be recycled once its values are read.
        a.recycle();
    }

    public void setTouchedListener(OnTouchedListener listener) {
        touchedListener = listener;
    }

    public Drawable getNormalImg() {
        return normalImg;
    }

    public Drawable getPressImg() {
        return pressImg;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if  (touchedListener != null)
            touchedListener.onTouched(this, event);
        return true;
    }
}
