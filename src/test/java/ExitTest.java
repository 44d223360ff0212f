import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 11: Выход in the main menu writes the settings and ends the MIDlet through the ad stand-in. */
public class ExitTest {

    @BeforeClass
    public static void home() throws Exception {
        HockeyRun.freshHome();
    }

    @Test
    public void exitWritesTheSettingsAndEndsTheMIDlet() throws Exception {
        HockeyRun run = HockeyRun.toMainMenu(true);
        run.exit();
        // The current MIDlet is no longer a Hockey instance.
        assertNotSame("the host went back to its launcher", Hockey.class, MIDletBridge.getCurrentMIDlet().getClass());
        // false: the store is opened only if it already exists; it must hold exactly one record.
        RecordStore values = RecordStore.openRecordStore("values", false);
        assertEquals(1, values.getNumRecords());
        values.closeRecordStore();
    }
}
