/*
 * Turns joystick motion events into player direction bits. It assigns players 0 and 1 to the first
 * two device ids seen, using a static map shared by all instances until resetAutodetected clears
 * it.
 */
package com.ralrevan.blazstar.input;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.ralrevan.blazstar.MAME4droid;

import java.util.HashMap;

/**
 * Gamepads: the first joystick seen plays as player 1, the next as player 2.
 */
public class InputHandlerExt extends InputHandler {

    private static final HashMap<Integer, Integer> autodetected = new HashMap<Integer, Integer>();

    public InputHandlerExt(MAME4droid value) {
        super(value);
    }

    public static void resetAutodetected() {
        autodetected.clear();
    }

    @Override
    public boolean genericMotion(MotionEvent event) {
        // Requires every SOURCE_JOYSTICK bit; other sources get false and fall through to default
        // handling.
        if  ((event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK)
            return false;

        Integer player = autodetected.get(event.getDeviceId());
        if  (player == null) {
            // A third device is ignored, and its events return false.
            if  (autodetected.size() >= 2)
                return false;
            player = autodetected.size();
            autodetected.put(event.getDeviceId(), player);
        }

        // Stick and hat are added together, so either can steer. For example, hat left at -1 plus
        // a stick at 0.2 gives -0.8, past -0.5, which presses left.
        setDirection(player,
                event.getAxisValue(MotionEvent.AXIS_X) + event.getAxisValue(MotionEvent.AXIS_HAT_X),
                event.getAxisValue(MotionEvent.AXIS_Y) + event.getAxisValue(MotionEvent.AXIS_HAT_Y), 0.5f);
        return true;
    }
}
