/*
 * Always returns the gamepad-aware handler.
 */
package com.ralrevan.blazstar.input;

import com.ralrevan.blazstar.MAME4droid;

public class InputHandlerFactory {

    public static InputHandler createInputHandler(MAME4droid mm) {
        return new InputHandlerExt(mm);
    }
}
