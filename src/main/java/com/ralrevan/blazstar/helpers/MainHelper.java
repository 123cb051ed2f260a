/*
 * Handles activity-side chores: it measures the screen, sizes the emulator view to the game's
 * aspect ratio, and resolves the private install and native library directories the core starts
 * with. It also copies the bundled assets into the install directory and clears old state slots.
 * detectDevice must run before getscrOrientation or updateMAME4droid, because both read the
 * measured width and height, which stay 0 until then.
 */
package com.ralrevan.blazstar.helpers;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevan.blazstar.Emulator;
import com.ralrevan.blazstar.MAME4droid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainHelper {

    private static final String TAG = "MainHelper";

    protected MAME4droid mm = null;

    protected int deviceWidth = 0;
    protected int deviceHeight = 0;

    public MainHelper(MAME4droid value) {
        mm = value;
    }

    public void detectDevice() {
        DisplayMetrics dm = mm.getResources().getDisplayMetrics();
        deviceWidth = dm.widthPixels;
        deviceHeight = dm.heightPixels;
    }

    public int getscrOrientation() {
        // A square screen counts as landscape.
        return deviceHeight > deviceWidth ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Sizes the emulator view to the game's aspect, as large as EmulatorFrame allows.
     */
    public void updateMAME4droid() {
        View emuView = mm.getEmuView();
        // Scales by the tighter axis so the whole frame fits. For example, a 2240×1120 screen
        // gives min(7, 5) = 5, so the view becomes 1600×1120 and leaves side margins.
        float scale = Math.min((float) deviceWidth / Emulator.FRAME_WIDTH, (float) deviceHeight / Emulator.FRAME_HEIGHT);
        ViewGroup.LayoutParams lp = emuView.getLayoutParams();
        // The int cast truncates, so a fractional scale can make the view up to a pixel short of
        // the exact ratio.
        lp.width = (int) (Emulator.FRAME_WIDTH * scale);
        lp.height = (int) (Emulator.FRAME_HEIGHT * scale);
        emuView.setLayoutParams(lp);
        mm.bringControllerFront();
    }

    public String getInstallationDIR() {
        return mm.getFilesDir().getAbsolutePath();
    }

    public void ensureInstallationDIR(String dir) {
        // mkdirs also creates missing parents. Its false result, for an existing or uncreatable
        // directory, is ignored.
        new File(dir).mkdirs();
    }

    public String getLibDir() {
        return mm.getApplicationInfo().nativeLibraryDir;
    }

    /**
     * Copies the bundled game (roms/) and level states (levels/) into the installation dir.
     */
    public void copyFiles() {
        AssetManager assets = mm.getAssets();
        // The catch sits inside the folder loop, so an IOException stops the rest of that folder
        // but the other folder is still copied. FileOutputStream overwrites files already present.
        for (String folder : new String[]{"roms", "levels"}) {
            File dir = new File(getInstallationDIR(), folder);
            dir.mkdirs();
            try {
                for (String name : assets.list(folder)) {
                    InputStream in = assets.open(folder + "/" + name);
                    OutputStream out = new FileOutputStream(new File(dir, name));
                    // Each read fills up to 10,240 bytes, and only len bytes are written, so a
                    // short final read is not padded.
                    byte[] buf = new byte[10240];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "copyFiles", e);
            }
        }
    }

    /**
     * Deletes the state slots (sta/) that the last run left; levels/ stays.
     */
    public void removeFiles() {
        deleteRecursive(new File(getInstallationDIR(), "sta"));
    }

    private void deleteRecursive(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children are deleted first because File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // The boolean result is ignored, so anything that can't be deleted stays without notice.
        file.delete();
    }

    public void checkNewViewIntent(Intent intent) {
        // Replaces the activity's intent so later getIntent calls return the new one.
        mm.setIntent(intent);
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activityResult " + requestCode + " " + resultCode);
    }
}
