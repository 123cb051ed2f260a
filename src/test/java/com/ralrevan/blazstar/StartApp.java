/*
 * Runs the app from its launcher entry instead of naming the activity. It asks the package manager
 * for the launch intent, loads the activity class named in it, builds that activity with the
 * intent and lets seven simulated seconds pass. It asserts nothing. It prints the application
 * class and the intent, whether the controls are visible, whether the core runs and which game,
 * whether the core's state equals levels/1.sta, and every pad message the core got.
 */
package com.ralrevan.blazstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts the app as Android does and runs its opening timeline, then prints what happened:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Called by hand, since this class does not extend AppTestBase and so lacks its @Before
        // reset.
        ShadowEmulator.reset();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launch intent: " + launch);
        Class<? extends Activity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        View controls = activity.findViewById(R.id.InputGroup);
        File level1 = new File(activity.getFilesDir(), "levels/1.sta");
        String level1State = new String(Files.readAllBytes(level1.toPath())).trim();
        System.out.println("controls: " + (controls.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        System.out.println("emulator: " + (Emulator.isEmulating() && !ShadowEmulator.isPaused() ? "running" : "stopped")
                + ", game " + ShadowEmulator.getGame());
        System.out.println("level 1 state " + level1State + ", core state " + ShadowEmulator.getState()
                + (Long.toString(ShadowEmulator.getState()).equals(level1State) ? ": level 1 loaded" : ": level 1 not loaded"));
        System.out.println("pad data the core got (player:bits): " + ShadowEmulator.getReceived());
    }
}
