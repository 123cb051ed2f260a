/*
 * Checks the real activity's game-state features against the shadow core: asset copying at start,
 * saving to levels/99.sta, restarting from levels/1.sta, reloading after an ad, pausing, and which
 * emulator view draws. States are compared as the decimal text Long.toString gives, which is what
 * the .sta files under levels hold. idle() advances the main looper's fake clock, so millisecond
 * counts mark points along the app's posted timeline.
 */
package com.ralrevan.blazstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.StandInAdService;
import com.ralrevan.blazstar.helpers.PrefsHelper;
import com.ralrevan.blazstar.views.EmulatorViewGL;
import com.ralrevan.blazstar.views.EmulatorViewSW;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class GameStateTest extends AppTestBase {

    /** A tap on A: game input that changes the core's state. */
    private void play() {
        View a = mm.findViewById(R.id.action_a);
        touch(a, MotionEvent.ACTION_DOWN, 5, 5);
        touch(a, MotionEvent.ACTION_UP, 5, 5);
        idle(0);
    }

    private void save() {
        click(R.id.menus);
        click(R.id.help_save);
        // 2500 ms covers the whole save, which the saving test sees complete by 2200 ms.
        idle(2500);
    }

    @Test
    public void startCopiesAssetsClearsOldSlotsAndStartsTheCoreOnce() throws Exception {
        // A slot file left from an earlier run, created before the activity exists; start-up must
        // delete it.
        File oldSlot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sta/blazstar/1.sta");
        oldSlot.getParentFile().mkdirs();
        assertTrue(oldSlot.createNewFile());
        controller = Robolectric.buildActivity(MAME4droid.class).setup();
        mm = controller.get();
        assertFalse(oldSlot.exists());
        assertTrue(file("roms/blazstar.zip").exists());

        // a recreated activity finds the core running and copies nothing again
        assertTrue(file("roms/blazstar.zip").delete());
        // recreate() replaces the activity but keeps static fields such as Emulator's isEmulating.
        mm = controller.recreate().get();
        assertFalse(file("roms/blazstar.zip").exists());
        assertEquals("blazstar", ShadowEmulator.getGame());
    }

    @Test
    public void saveWritesTheCoreStateToSlot99AndShowsTheControlsAgain() throws Exception {
        start();
        play();
        click(R.id.menus);
        click(R.id.help_save);
        assertEquals(View.INVISIBLE, mm.findViewById(R.id.InputGroup).getVisibility());
        // At 1200 ms the core's own slot file exists but levels/99.sta is not yet written; by 2200
        // ms it is, and the controls are back.
        idle(1200);
        assertTrue(file("sta/blazstar/1.sta").exists());
        assertFalse(file("levels/99.sta").exists());
        idle(1000);
        assertEquals(View.VISIBLE, mm.findViewById(R.id.InputGroup).getVisibility());
        assertEquals(Long.toString(ShadowEmulator.getState()), read("levels/99.sta"));
        // play() moved the state away from level one, so the saved copy must differ.
        assertNotEquals(read("levels/1.sta"), read("levels/99.sta"));
    }

    @Test
    public void saveGivesUpWhenNoStateFileAppears() {
        start();
        click(R.id.menus);
        click(R.id.help_save);
        controller.pause();   // the player leaves: the paused core writes nothing
        // 2000 + 30 * 300 + 100 = 11,100 ms of fake time, after which the save must have given up
        // and restored the controls.
        idle(2000 + 30 * 300 + 100);
        assertEquals(View.VISIBLE, mm.findViewById(R.id.InputGroup).getVisibility());
        assertFalse(file("levels/99.sta").exists());
    }

    @Test
    public void restartClosesTheMenuAndLoadsLevelOne() throws Exception {
        start();
        play();
        // Guards the test: the tap must have moved the state, or the restart check below would
        // pass trivially.
        assertNotEquals(read("levels/1.sta"), Long.toString(ShadowEmulator.getState()));
        click(R.id.menus);
        click(R.id.help_restart);
        assertNull(mm.findViewById(R.id.layout_help));
        idle(1200);
        assertEquals(read("levels/1.sta"), Long.toString(ShadowEmulator.getState()));
    }

    @Test
    public void restartWithTheLevelFileMissingKeepsTheGameAsItIs() {
        start();
        play();
        long state = ShadowEmulator.getState();
        // With level 1's file gone, the restart has nothing to load; the unchanged state, the
        // absent slot file and the visible controls show it changed nothing.
        assertTrue(file("levels/1.sta").delete());
        click(R.id.menus);
        click(R.id.help_restart);
        idle(2500);
        assertEquals(state, ShadowEmulator.getState());
        assertFalse(file("sta/blazstar/1.sta").exists());
        assertEquals(View.VISIBLE, mm.findViewById(R.id.InputGroup).getVisibility());
    }

    @Test
    public void reloadAfterAnAdRunsExactlyTheSavedState() throws Exception {
        start();
        click(R.id.menus);
        click(R.id.help_reload);
        assertEquals("You haven't saved!", ShadowToast.getTextOfLatestToast());

        click(R.id.help_close);
        play();
        save();
        String saved = read("levels/99.sta");
        play();
        // Confirms the second tap moved the state past the saved one, so the reload has something
        // to undo.
        assertNotEquals(saved, Long.toString(ShadowEmulator.getState()));

        click(R.id.menus);
        click(R.id.help_reload);
        assertNull(ShadowDialog.getLatestDialog());   // no question: the ad shows at once
        // The ad stays SHOW_MILLIS before it is dismissed; the extra 1200 ms lets the reload that
        // follows finish.
        idle(StandInAdService.SHOW_MILLIS + 1200);
        assertEquals(saved, Long.toString(ShadowEmulator.getState()));
        assertNull(mm.findViewById(R.id.layout_help));
    }

    @Test
    public void menuAndLifecyclePauseAndResumeTheGame() {
        start();
        click(R.id.menus);
        // Taken with the menu open; a tap then must leave the state unchanged because the game is
        // paused.
        long state = ShadowEmulator.getState();
        play();
        assertEquals(state, ShadowEmulator.getState());
        click(R.id.help_close);
        play();
        assertNotEquals(state, ShadowEmulator.getState());

        controller.pause();
        assertTrue(ShadowEmulator.isPaused());
        controller.resume();
        assertFalse(ShadowEmulator.isPaused());

    }

    @Test
    public void resumeKeepsTheGamePausedWhileTheAdIsLoading() {
        // Every ad load now fails, so the ad the coin press starts loading never arrives.
        StandInAdService.setNoFill(true);
        start();
        click(R.id.p1_coin);
        controller.pause().resume();
        assertTrue(ShadowEmulator.isPaused());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp")
    public void softwareViewDrawsEachCoreFrameScaledIntoTheFrame() {
        start();
        View view = mm.getEmuView();
        assertTrue(view instanceof EmulatorViewSW);
        // 320 * 360 / 224 = 514.3, truncated to 514; at the qualifier's default density 1 dp is 1
        // px.
        assertEquals(514, view.getWidth());   // 320x224 scaled to the 360 px high display
        assertEquals(360, view.getHeight());

        // Cleared first so the invalidation seen after play() comes from the new frame.
        shadowOf(view).clearWasInvalidated();
        play();
        assertTrue(shadowOf(view).wasInvalidated());
        Canvas canvas = new Canvas(Bitmap.createBitmap(514, 360, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Robolectric's shadow canvas records draw calls as text; the whole 320x224 frame bitmap
        // must be drawn from the origin, stretched to 514x360.
        assertTrue(shadowOf(canvas).getDescription().contains("Bitmap (320 x 224) at (0,0) with height=360 and width=514"));
        // The view's private frame bitmap, read by reflection; its centre pixel must hold the
        // first value of the core's screen buffer.
        Bitmap frame = ReflectionHelpers.getField(view, "frame");
        assertEquals(Emulator.getScreenBuffer()[0], frame.getPixel(160, 112));
    }

    @Test
    public void configurationChangeInflatesTheGlViewThePreferencesAskFor() {
        start();
        // Both preferences are written after start, so only the configuration change below can
        // pick them up.
        PreferenceManager.getDefaultSharedPreferences(mm).edit()
                .putInt(PrefsHelper.PREF_VIDEO_RENDER_MODE, 2)
                .putInt(PrefsHelper.PREF_NAVBAR_MODE, 1)
                .commit();
        Configuration landscape = new Configuration(mm.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        idle(0);

        View view = mm.getEmuView();
        assertTrue(view instanceof EmulatorViewGL);
        assertEquals(mm.findViewById(R.id.EmulatorFrame), view.getParent());
        assertEquals(320, view.getLayoutParams().width);
        assertEquals(224, view.getLayoutParams().height);
        play();   // a frame reaches the GL view without a renderer running here
    }
}
