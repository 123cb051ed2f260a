/*
 * Keeps a reference to the activity it was built for, nothing more.
 */
package com.ralrevan.blazstar;

public class FileExplorer {

    protected MAME4droid mm = null;

    public FileExplorer(MAME4droid value) {
        mm = value;
    }
}
