/*
 * Keeps one int of pressed-key bits per player, changed under the object's lock. A player's whole
 * value goes to the native core only when commitData is called. Touch, gamepad and tilt input all
 * arrive through setDirection or the add and remove calls. The tilt sensor is created only if its
 * preference was on when this handler was constructed.
 */
package com.ralrevan.blazstar.input;

import android.view.MotionEvent;

import com.ralrevan.blazstar.Emulator;
import com.ralrevan.blazstar.MAME4droid;

/**
 * Holds each player's virtual key bits (up 1, left 4, down 16, right 64, start 256, coin 512,
 * R 1024, L 2048, A 8192, B 16384) and sends them to the core on commitData.
 */
public class InputHandler {

    public static final int NUM_PLAYERS = 4;
    /**
     * 1|4|16|64 = 85 covers the four direction bits, so changing direction leaves the other
     * buttons untouched.
     */
    protected static final int DIRECTION_MASK = 1 | 4 | 16 | 64;

    protected MAME4droid mm = null;
    /**
     * Indexed 0 to 3. Any other player number throws ArrayIndexOutOfBoundsException.
     */
    protected final int[] pad_data = new int[NUM_PLAYERS];
    protected TiltSensor tiltSensor = null;

    public InputHandler(MAME4droid value) {
        mm = value;
        if  (mm.getPrefsHelper().isTiltSensor())
            tiltSensor = new TiltSensor(mm);
    }

    public synchronized void addVirtualKey(int player, int key) {
        pad_data[player] |= key;
    }

    public synchronized void removeVirtualKey(int player, int key) {
        pad_data[player] &= ~key;
    }

    public synchronized int maskVirtualKey(int player, int mask) {
        return pad_data[player] & mask;
    }

    public synchronized void commitData(int player) {
        // The int widens to a long and is sent as is. This method checks nothing for changes.
        Emulator.setPadData(player, pad_data[player]);
    }

    /**
     * Sets the player's direction bits from a stick position (x grows to the right, y downward):
     * a value past the threshold presses that side. The core gets only a change.
     */
    public void setDirection(int player, float x, float y, float threshold) {
        // For example, x = 0.8 and y = -0.7 with threshold 0.5 give 1|64 = 65, up-right. A value
        // exactly at the threshold presses nothing.
        int direct = 0;
        if  (y < -threshold) direct |= 1;
        if  (x < -threshold) direct |= 4;
        if  (y > threshold) direct |= 16;
        if  (x > threshold) direct |= 64;

        // Comparing first means a stream of identical readings commits nothing.
        if  (maskVirtualKey(player, DIRECTION_MASK) != direct) {
            removeVirtualKey(player, DIRECTION_MASK);
            addVirtualKey(player, direct);
            commitData(player);
        }
    }

    /**
     * Releases every key still held from before a pause.
     */
    public void resume() {
        for (int player = 0; player < NUM_PLAYERS; player++) {
            // The mask ~0 selects every bit, so any held key counts.
            if  (maskVirtualKey(player, ~0) != 0) {
                removeVirtualKey(player, ~0);
                commitData(player);
            }
        }
    }

    public void unsetInputListeners() {
        if  (mm.getEmuView() != null)
            mm.getEmuView().setOnTouchListener(null);
        if  (mm.getInputView() != null)
            mm.getInputView().setOnTouchListener(null);
    }

    public TiltSensor getTiltSensor() {
        return tiltSensor;
    }

    public boolean genericMotion(MotionEvent event) {
        return false;
    }
}
