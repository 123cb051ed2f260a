/*
 * Lets the activity pass itself to either emulator view type.
 */
package com.ralrevan.blazstar.views;

import com.ralrevan.blazstar.MAME4droid;

public interface IEmuView {

    void setMAME4droid(MAME4droid mm);
}
