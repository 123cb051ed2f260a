/*
 * Drives the on-screen stick and buttons, hardware gamepads, keys and the tilt sensor through the
 * real activity, and checks the bits each leaves in the shadow core's pad data. Touches go
 * straight to the stick and button views by dispatchTouchEvent, and gamepad moves go through the
 * activity's dispatchGenericMotionEvent. Results are read back with p1(), or with getPadData(1)
 * for player two. As these tests pair them, 1 is up, 4 left, 16 down, 64 right, 8192 A and 16384
 * B.
 */
package com.ralrevan.blazstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralrevan.blazstar.helpers.PrefsHelper;
import com.ralrevan.blazstar.input.TiltSensor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

public class ControlsTest extends AppTestBase {

    /** Touches the stick at an angle (0 = right, 90 = up) and distance from its centre. */
    private ImageView stick(int action, double degrees, double distance) {
        ImageView stick = mm.findViewById(R.id.action_dir);
        double rad = Math.toRadians(degrees);
        // Screen y grows downward, so the sine is subtracted: 90 degrees at distance 50 lands 50
        // px above the centre.
        touch(stick, action, (float) (stick.getWidth() / 2 + distance * Math.cos(rad)),
                (float) (stick.getHeight() / 2 - distance * Math.sin(rad)));
        return stick;
    }

    private static int image(ImageView view) {
        // The resource id the shown drawable was created from, read through Robolectric's shadow
        // so it can be compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private ImageView button(int id, int action) {
        ImageView button = mm.findViewById(id);
        touch(button, action, 5, 5);
        return button;
    }

    @Test
    public void stickSendsEachSectorsDirectionAndShowsItsImage() {
        start();
        // Indexed by sector from 0 degrees counter-clockwise in 45-degree steps; each diagonal is
        // the OR of its two neighbours, e.g. 65 = 64 | 1 for up-right.
        int[] bits = {64, 65, 1, 5, 4, 20, 16, 80};
        int[] images = {R.drawable.stick_right, R.drawable.stick_up_right, R.drawable.stick_up,
                R.drawable.stick_up_left, R.drawable.stick_left, R.drawable.stick_down_left,
                R.drawable.stick_down, R.drawable.stick_down_right};
        for (int i = 0; i < 8; i++) {
            ImageView stick = stick(MotionEvent.ACTION_MOVE, i * 45, 50);
            assertEquals(bits[i], p1());
            assertEquals(images[i], image(stick));
        }
        ImageView stick = stick(MotionEvent.ACTION_UP, 0, 50);
        assertEquals(0, p1());
        assertEquals(R.drawable.stick_none, image(stick));
    }

    @Test
    public void stickSectorEdgesAndDeadZone() {
        start();
        // Each pair is an angle and the bits it must give; angles 2 degrees apart straddle each
        // boundary (24/26, 64/66 and so on), so straight sectors span about 50 degrees and
        // diagonals about 40.
        double[][] cases = {{24, 64}, {26, 65}, {64, 65}, {66, 1}, {114, 1}, {116, 5}, {154, 5},
                {156, 4}, {204, 4}, {206, 20}, {244, 20}, {246, 16}, {294, 16}, {296, 80}, {334, 80}, {336, 64}};
        for (double[] c : cases) {
            stick(MotionEvent.ACTION_DOWN, c[0], 50);
            assertEquals("at " + c[0] + " degrees", (long) c[1], p1());
        }
        // Distance 21 straight up still counts as up, while 19 falls in the dead zone and clears
        // the stick, so the dead zone's radius lies between 19 and 21 px.
        stick(MotionEvent.ACTION_MOVE, 90, 21);
        assertEquals(1, p1());
        ImageView stick = stick(MotionEvent.ACTION_MOVE, 90, 19);
        assertEquals(0, p1());
        assertEquals(R.drawable.stick_none, image(stick));
    }

    @Test
    public void buttonsPressOnDownAndReleaseOnUpOrCancel() {
        start();
        ImageView a = button(R.id.action_a, MotionEvent.ACTION_DOWN);
        assertEquals(8192, p1());
        assertEquals(R.drawable.btn_a_press, image(a));
        // A move inside the pressed button keeps it held.
        button(R.id.action_a, MotionEvent.ACTION_MOVE);
        assertEquals(8192, p1());
        button(R.id.action_a, MotionEvent.ACTION_UP);
        assertEquals(0, p1());
        assertEquals(R.drawable.btn_a, image(a));

        button(R.id.action_b, MotionEvent.ACTION_DOWN);
        assertEquals(16384, p1());
        button(R.id.action_b, MotionEvent.ACTION_CANCEL);
        ImageView c = button(R.id.action_c, MotionEvent.ACTION_DOWN);
        // C sets A's and B's bits together, 8192 | 16384.
        assertEquals(8192 | 16384, p1());
        assertEquals(R.drawable.btn_c_press, image(c));
        button(R.id.action_c, MotionEvent.ACTION_UP);
        assertEquals(0, p1());
    }

    @Test
    public void controlsStillWorkAfterAConfigurationChange() {
        start();
        // The same configuration is handed back, so only the change path runs, not new values; the
        // controls must still be visible and wired afterwards.
        controller.configurationChange(new Configuration(mm.getResources().getConfiguration()));
        assertEquals(View.VISIBLE, mm.findViewById(R.id.InputGroup).getVisibility());
        button(R.id.action_a, MotionEvent.ACTION_DOWN);
        assertEquals(8192, p1());
        click(R.id.menus);
        assertTrue(ShadowEmulator.isPaused());
    }

    @Test
    public void pressWhoseBitsAreHeldSendsNothing() {
        start();
        button(R.id.action_a, MotionEvent.ACTION_DOWN);
        // Number of pad messages the shadow core has received so far; a second DOWN on the held A
        // must add none.
        int sent = ShadowEmulator.getReceived().size();
        button(R.id.action_a, MotionEvent.ACTION_DOWN);
        assertEquals(sent, ShadowEmulator.getReceived().size());
    }

    @Test
    public void manualP2ModeMirrorsPlayerOnesStickAndButtons() {
        start();
        click(R.id.menus);
        Button mode = mm.findViewById(R.id.help_p2p3Mode);
        assertEquals("P2 Auto", mode.getText().toString());
        button(R.id.action_a, MotionEvent.ACTION_DOWN);
        assertEquals(0, ShadowEmulator.getPadData(1));
        button(R.id.action_a, MotionEvent.ACTION_UP);

        click(R.id.help_p2p3Mode);
        assertEquals("P2 Manual", mode.getText().toString());
        click(R.id.help_close);
        stick(MotionEvent.ACTION_DOWN, 180, 50);
        button(R.id.action_b, MotionEvent.ACTION_DOWN);
        // 180 degrees gives left (4), plus B (16384), now copied onto pad 1.
        assertEquals(4 | 16384, ShadowEmulator.getPadData(1));
        stick(MotionEvent.ACTION_UP, 180, 50);
        button(R.id.action_b, MotionEvent.ACTION_UP);
        assertEquals(0, ShadowEmulator.getPadData(1));
    }

    /**
     * Builds a one-pointer joystick event from the given device, carrying only X and Y axis
     * values, and returns whether the activity consumed it.
     */
    private boolean joystick(int deviceId, float x, float y) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        return mm.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties,
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0));
    }

    @Test
    public void gamepadsSteerThePlayersTheyWereDetectedAs() {
        start();
        // The first device to move becomes player one: X = 1 is right, 64.
        assertTrue(joystick(7, 1, 0));
        assertEquals(64, p1());
        // A second device becomes player two; X and Y at -1 give left and up, 4 | 1.
        assertTrue(joystick(9, -1, -1));
        assertEquals(1 | 4, ShadowEmulator.getPadData(1));
        assertTrue(joystick(7, 0, 0));
        assertEquals(0, p1());

        controller.pause().stop().start().resume();   // onStart forgets the pads
        // Device 9, now the first to move after the restart, becomes player one; Y = 1 gives down,
        // 16.
        assertTrue(joystick(9, 0, 1));
        assertEquals(16, p1());
    }

    @Test
    public void volumeKeysGoOnAndOtherKeysAreSwallowed() {
        start();
        // false lets the volume key reach the system; true means the activity consumed BACK, and
        // it must not finish.
        assertFalse(mm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(mm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(mm.isFinishing());
    }

    @Test
    public void tiltSteersPlayerOneWhileResumed() {
        // The preference and the accelerometer must exist before start(), because the listener is
        // registered as the activity comes up, as hasListener checks below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(PrefsHelper.PREF_TILT_SENSOR, true).commit();
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        start();
        TiltSensor tilt = mm.getInputHandler().getTiltSensor();
        assertTrue(sensors.hasListener(tilt));

        // X of -5 and Y of 5 give up-right for player one, 1 | 64.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{-5, 5, 0}).build());
        assertEquals(1 | 64, p1());

        controller.pause();
        assertFalse(sensors.hasListener(tilt));
        controller.resume();
        assertTrue(sensors.hasListener(tilt));
        controller.pause().stop().destroy();
        assertFalse(sensors.hasListener(tilt));
    }

    @Test
    public void resumeReleasesKeysHeldBeforeAPause() {
        start();
        button(R.id.action_a, MotionEvent.ACTION_DOWN);
        // A held before the pause must not stay stuck once the game resumes.
        controller.pause().resume();
        assertEquals(0, p1());
    }
}
