/*
 * Base for the app's Robolectric tests. A @Before step clears static state, and start() builds and
 * resumes the real activity, then lets the main looper run seven simulated seconds. The helpers
 * then click views, send touches, read files under the app's files directory and read player one's
 * pad through ShadowEmulator. Subclasses must call start() before any helper that uses mm.
 */
package com.ralrevan.blazstar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.StandInAdService;
import com.ralrevan.blazstar.helpers.DialogHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts the app the way a player does and drives it through its own views. The sandbox keeps
 * static fields between tests, so the core, the emulator and the ad service start afresh here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<MAME4droid> controller;
    protected MAME4droid mm;

    @Before
    public void resetStatics() {
        ShadowEmulator.reset();
        // Set by reflection so each test's activity starts the core itself; an activity that finds
        // it true copies no assets again, as GameStateTest's recreate check shows.
        ReflectionHelpers.setStaticField(Emulator.class, "isEmulating", false);
        StandInAdService.setNoFill(false);
        StandInAdService.setUserSkips(false);
        AppOpenManager.isShowingAd = false;
        DialogHelper.savedDialog = -1;
    }

    /** Creates, starts and resumes the activity, then runs the opening timeline (level 1 loaded). */
    protected MAME4droid start() {
        controller = Robolectric.buildActivity(MAME4droid.class).setup();
        mm = controller.get();
        // Advances the main looper's fake clock, running every task posted within those 7000 ms.
        idle(7000);
        return mm;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void click(int id) {
        mm.findViewById(id).performClick();
        idle(0);
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    protected File file(String path) {
        return new File(mm.getFilesDir(), path);
    }

    protected String read(String path) throws IOException {
        // Trimmed so surrounding whitespace in the file doesn't spoil comparisons with
        // Long.toString of a state.
        return new String(Files.readAllBytes(file(path).toPath())).trim();
    }

    protected static long p1() {
        return ShadowEmulator.getPadData(0);
    }
}
