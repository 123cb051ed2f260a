/*
 * Checks that after start()'s seven simulated seconds the controls are visible, the core is
 * emulating blazstar unpaused, and its state equals the contents of levels/1.sta.
 */
package com.ralrevan.blazstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void openingTimelineShowsControlsAndLoadsLevelOne() throws Exception {
        start();
        assertEquals(View.VISIBLE, mm.findViewById(R.id.InputGroup).getVisibility());
        assertTrue(Emulator.isEmulating());
        assertFalse(ShadowEmulator.isPaused());
        assertEquals("blazstar", ShadowEmulator.getGame());
        assertEquals(read("levels/1.sta"), Long.toString(ShadowEmulator.getState()));
    }
}
