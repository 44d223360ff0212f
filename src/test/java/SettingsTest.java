/*
 * Changes each option on the settings menu with left and right, leaves with the left soft key and
 * exits. It then reads the "values" record store directly before a new start loads it back. The
 * store must hold exactly one two-byte record, and the new menu's Sounds, Melody, Replay and
 * volume must match what was set.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4: settings changed with left and right are written to "values" at exit and read at the next start. */
public class SettingsTest {

    @BeforeClass
    public static void home() throws Exception {
        HockeyRun.freshHome();
    }

    @Test
    public void changedSettingsAreWrittenAtExitAndReadAtTheNextStart() throws Exception {
        HockeyRun run = HockeyRun.toMainMenu(false);
        run.open("Настройки", CMenu.TYPE_MENU_OPTIONS);
        assertEquals("ВЫКЛ", run.itemValue("Звуки:"));
        run.key(HockeyRun.RIGHT);
        assertEquals("ВКЛ", run.itemValue("Звуки:"));
        assertEquals("10", run.itemValue("Громкость"));
        run.key(HockeyRun.LEFT);
        run.key(HockeyRun.LEFT);
        // Volume starts at 10, and two lefts followed by one right leave the label at 9.
        assertEquals("8", run.itemValue("Громкость"));
        run.key(HockeyRun.RIGHT);
        assertEquals("9", run.itemValue("Громкость"));
        assertEquals("ВКЛ", run.itemValue("Повтор:"));
        run.key(HockeyRun.LEFT);
        assertEquals("ВЫКЛ", run.itemValue("Повтор:"));
        assertEquals("ВЫКЛ", run.itemValue("Музыка:"));
        run.key(HockeyRun.SOFT_LEFT);
        run.waitForMenu(CMenu.TYPE_MENU_MAIN);

        run.exit();
        // Passing false means the store is not created here, so it must already have been written
        // at exit.
        RecordStore values = RecordStore.openRecordStore("values", false);
        assertEquals(1, values.getNumRecords());
        // The stored byte and menu.volume are 8 while the menu showed 9, so the shown volume runs
        // one above the stored value.
        assertArrayEquals("sounds on, music and replay off; volume 9 of 10", new byte[] {1, 8}, values.enumerateRecords(null, null, false).nextRecord());
        values.closeRecordStore();

        HockeyRun next = HockeyRun.start();
        assertTrue(next.menu.Sounds);
        assertFalse(next.menu.Melody);
        assertFalse(next.menu.Replay);
        assertEquals(8, next.menu.volume);
    }
}
