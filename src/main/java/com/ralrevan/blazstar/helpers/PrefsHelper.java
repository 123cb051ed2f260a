/*
 * Reads the app's settings from the default SharedPreferences, each getter with its own default.
 * While registered, it resizes the emulator view on any change. resume registers the listener and
 * pause removes it, so changes made while paused trigger no resize.
 */
package com.ralrevan.blazstar.helpers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralrevan.blazstar.MAME4droid;

public class PrefsHelper implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String PREF_NOTCH_USED = "PREF_NOTCH_USED";
    public static final String PREF_PORTRAIT_FULLSCREEN = "PREF_PORTRAIT_FULLSCREEN";
    public static final String PREF_VIDEO_RENDER_MODE = "PREF_VIDEO_RENDER_MODE";
    public static final String PREF_NAVBAR_MODE = "PREF_NAVBAR_MODE";
    public static final String PREF_PORTRAIT_TOUCH_CONTROLLER = "PREF_PORTRAIT_TOUCH_CONTROLLER";
    public static final String PREF_TILT_SENSOR = "PREF_TILT_SENSOR";

    protected MAME4droid mm = null;

    public PrefsHelper(MAME4droid value) {
        mm = value;
    }

    protected SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mm);
    }

    public void resume() {
        // SharedPreferences holds its listeners weakly, so callbacks arrive only while something
        // else keeps this object referenced.
        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    public void pause() {
        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every key triggers the full resize, not only display-related ones.
        mm.getMainHelper().updateMAME4droid();
    }

    public boolean isNotchUsed() {
        return getSharedPreferences().getBoolean(PREF_NOTCH_USED, false);
    }

    public boolean isPortraitFullscreen() {
        return getSharedPreferences().getBoolean(PREF_PORTRAIT_FULLSCREEN, false);
    }

    /**
     * 1 is the software view, any other value the GL view.
     */
    public int getVideoRenderMode() {
        return getSharedPreferences().getInt(PREF_VIDEO_RENDER_MODE, 1);
    }

    public int getNavBarMode() {
        return getSharedPreferences().getInt(PREF_NAVBAR_MODE, 0);
    }

    public boolean isPortraitTouchController() {
        // Unlike the other flags, the portrait touch controller defaults to on.
        return getSharedPreferences().getBoolean(PREF_PORTRAIT_TOUCH_CONTROLLER, true);
    }

    public boolean isTiltSensor() {
        return getSharedPreferences().getBoolean(PREF_TILT_SENSOR, false);
    }
}
