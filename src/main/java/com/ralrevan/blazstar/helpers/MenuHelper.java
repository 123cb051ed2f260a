/*
 * Every options-menu hook returns false, so Android shows no menu and item selection falls through
 * to default handling.
 */
package com.ralrevan.blazstar.helpers;

import android.view.Menu;
import android.view.MenuItem;

import com.ralrevan.blazstar.MAME4droid;

/**
 * The activity has no action bar and swallows the menu key: the options menu is never handled.
 */
public class MenuHelper {

    protected MAME4droid mm = null;

    public MenuHelper(MAME4droid value) {
        mm = value;
    }

    public boolean createOptionsMenu(Menu menu) {
        return false;
    }

    public boolean prepareOptionsMenu(Menu menu) {
        return false;
    }

    public boolean optionsItemSelected(MenuItem item) {
        return false;
    }
}
