/*
 * Keeps a reference to its activity and has no other state or behavior.
 */
package com.ralrevan.blazstar;

public class NetPlay {

    protected MAME4droid mm = null;

    public NetPlay(MAME4droid value) {
        mm = value;
    }
}
