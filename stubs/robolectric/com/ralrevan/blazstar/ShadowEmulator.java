/*
 * Stand-in for the native emulator core (a whole engine, not rebuilt here): a Robolectric shadow
 * of Emulator's native methods, registered in robolectric.properties. It does the core's visible
 * work plainly. The game is the ROM file's name in <installDir>/roms/. Its machine state is a
 * number that each newly pressed key changes while the game is not paused. START+R then A saves
 * the state to <installDir>/sta/<game>/1.sta, START+L then A loads that file back. Each input
 * fills the screen buffer with a colour taken from the state and tells Emulator a frame is ready.
 */
package com.ralrevan.blazstar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(Emulator.class)
public class ShadowEmulator {

    private static final int START = 256;
    private static final int KEY_R = 1024;
    private static final int KEY_L = 2048;
    private static final int KEY_A = 8192;

    private static File installDir;
    private static String game;
    private static boolean paused;
    private static long state;
    private static int pendingCommand;
    private static final long[] padData = new long[4];
    private static final List<String> received = new ArrayList<String>();

    /** Tests: forget the last core, as a new process would. */
    public static synchronized void reset() {
        installDir = null;
        game = null;
        paused = false;
        state = 0;
        pendingCommand = 0;
        Arrays.fill(padData, 0);
        received.clear();
    }

    @Implementation
    protected static synchronized void init(String libPath, String resPath) {
        installDir = new File(resPath);
        String[] roms = new File(installDir, "roms").list();
        if (roms != null && roms.length > 0) {
            Arrays.sort(roms);
            game = roms[0].replaceFirst("\\.[^.]*$", "");
        }
    }

    @Implementation
    protected static synchronized void pauseEmulation(boolean pause) {
        paused = pause;
    }

    @Implementation
    protected static void setPadData(int player, long data) {
        synchronized (ShadowEmulator.class) {
            long pressed = data & ~padData[player];
            padData[player] = data;
            received.add(player + ":" + data);
            if (paused || game == null) {
                return;
            }
            if ((data & (START | KEY_R)) == (START | KEY_R) || (data & (START | KEY_L)) == (START | KEY_L)) {
                pendingCommand = (int) (data & (KEY_R | KEY_L));
            } else if (pendingCommand != 0 && (pressed & KEY_A) != 0) {
                runCommand();
            } else if (pressed != 0) {
                state = state * 31 + pressed;
            }
            Arrays.fill(Emulator.getScreenBuffer(), 0xFF000000 | (int) state);
        }
        Emulator.bitblt();
    }

    private static void runCommand() {
        File slot = new File(installDir, "sta/" + game + "/1.sta");
        try {
            if (pendingCommand == KEY_R) {
                slot.getParentFile().mkdirs();
                Files.write(slot.toPath(), Long.toString(state).getBytes(StandardCharsets.UTF_8));
            } else if (slot.exists()) {
                state = Long.parseLong(new String(Files.readAllBytes(slot.toPath()), StandardCharsets.UTF_8).trim());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pendingCommand = 0;
    }

    public static synchronized boolean isPaused() {
        return paused;
    }

    public static synchronized String getGame() {
        return game;
    }

    public static synchronized long getState() {
        return state;
    }

    public static synchronized long getPadData(int player) {
        return padData[player];
    }

    /** Every pad change the core got, as "player:bits". */
    public static synchronized List<String> getReceived() {
        return new ArrayList<String>(received);
    }
}
