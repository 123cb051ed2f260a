/*
 * A plain view that keeps its activity reference. InputHandler clears its touch listener when
 * input listeners are unset.
 */
package com.ralrevan.blazstar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevan.blazstar.MAME4droid;

public class InputView extends View {

    protected MAME4droid mm = null;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMAME4droid(MAME4droid value) {
        mm = value;
    }
}
