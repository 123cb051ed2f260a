package com.ralrevan.blazstar.input;

/**
 * This app has no control customizer: it is never enabled.
 */
public class ControlCustomizer {

    public static boolean isEnabled() {
        return false;
    }
}
