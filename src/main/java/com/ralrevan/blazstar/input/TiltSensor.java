/*
 * While enabled, receives accelerometer readings at game rate and turns each one into player 1's
 * direction bits through setDirection, with a 2.5 m/s² dead zone. enable registers this listener
 * and disable removes it.
 */
package com.ralrevan.blazstar.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ralrevan.blazstar.MAME4droid;

/**
 * Turns the accelerometer's tilt into player 1's direction bits: in landscape, values[1] (m/s²)
 * grows as the right side goes down and values[0] as the bottom goes down.
 */
public class TiltSensor implements SensorEventListener {

    private static final float THRESHOLD = 2.5f;

    protected MAME4droid mm = null;

    public TiltSensor(MAME4droid value) {
        mm = value;
    }

    private SensorManager getSensorManager() {
        return (SensorManager) mm.getSystemService(Context.SENSOR_SERVICE);
    }

    public void enable() {
        SensorManager manager = getSensorManager();
        manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    public void disable() {
        getSensorManager().unregisterListener(this);
    }

    public void onSensorChanged(SensorEvent event) {
        // values[1] serves as x and values[0] as y. For example, values[1] = 3.0 is past 2.5 and
        // presses right (64). Readings within ±2.5 on both axes release all directions, but only
        // the change is committed.
        mm.getInputHandler().setDirection(0, event.values[1], event.values[0], THRESHOLD);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
