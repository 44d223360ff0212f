/*
 * Pauses and resumes the MIDlet through the emulator's MIDletAccess, as a host would, once the
 * main menu's music is playing. A key pressed while paused must leave the selection at 0. After
 * startApp, releasing that same key lets the resumed loop act on it and move the selection to 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 12: when the host pauses the MIDlet the game loop and the music stop; on resume it goes on. */
public class PauseResumeTest {

    @BeforeClass
    public static void home() throws Exception {
        HockeyRun.freshHome();
    }

    @Test
    public void pauseStopsTheLoopAndTheMusicAndResumeGoesOn() throws Exception {
        HockeyRun run = HockeyRun.toMainMenu(true);
        // Waiting for sndSplash to be set first means a null after pauseApp shows that the pause
        // stopped the music, not that it never started.
        HockeyRun.waitFor("the music", () -> run.menu.sndSplash != null);
        MIDletAccess host = MIDletBridge.getMIDletAccess(run.midlet);

        host.pauseApp();
        assertNull("the music stopped", run.menu.sndSplash);
        run.canvas.keyPressed(HockeyRun.DOWN);
        Thread.sleep(500);
        assertEquals("the paused loop takes no key", 0, ((Byte) HockeyRun.get(run.menu, "selected")).intValue());

        host.startApp();
        run.release(HockeyRun.DOWN);
        assertEquals(CMenu.TYPE_MENU_MAIN, run.menuType());
        assertEquals("the loop went on with the key", 1, ((Byte) HockeyRun.get(run.menu, "selected")).intValue());
        assertNotNull(run.canvas.scrImg);
    }
}
