/*
 * Builds and tracks the storage-permission denial notice, the only dialog createDialog makes.
 * prepareDialog records the id being shown, and removeDialogs dismisses it at a pause while
 * keeping the id. The OK button clears the id so a later resume does not bring the notice back.
 */
package com.ralrevan.blazstar.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.ralrevan.blazstar.MAME4droid;

public class DialogHelper {

    public static final int DIALOG_NO_PERMISSION = 12;

    /**
     * The dialog on screen, -1 for none. It outlives a pause so onResume can show it again.
     */
    public static int savedDialog = -1;

    protected MAME4droid mm = null;

    public DialogHelper(MAME4droid value) {
        mm = value;
    }

    public void showMessage(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mm)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", okListener)
                .show();
    }

    public Dialog createDialog(int id) {
        // Any other id returns null, so DIALOG_NO_PERMISSION is the only dialog this can create.
        if  (id != DIALOG_NO_PERMISSION)
            return null;
        return new AlertDialog.Builder(mm)
                .setMessage("Storage permission was denied, so the ROM files can't be read.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cleared before removal so a later pause and resume do not show the
                        // notice again.
                        savedDialog = -1;
                        mm.removeDialog(DIALOG_NO_PERMISSION);
                    }
                })
                .create();
    }

    public void prepareDialog(int id, Dialog dialog) {
        // Runs each time the dialog is about to show, so this id is the one a resume restores.
        savedDialog = id;
    }

    /**
     * Takes the dialog off the screen at a pause; savedDialog keeps it for onResume.
     */
    public void removeDialogs() {
        if  (savedDialog != -1)
            mm.removeDialog(savedDialog);
    }
}
