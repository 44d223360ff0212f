import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2 and 3: the help and about texts open from the main menu, scroll within the text and go back. */
public class HelpAndAboutTest {

    private HockeyRun run;

    @BeforeClass
    public static void home() throws Exception {
        HockeyRun.freshHome();
    }

    @Before
    public void mainMenu() throws Exception {
        // Every test starts a new instance, so the previous one is paused after each test.
        run = HockeyRun.toMainMenu(false);
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void helpShowsTheControlsAndTheBackSoftKeyReturns() throws Exception {
        run.open("Помошь", CMenu.TYPE_HELP);
        assertTrue(((String) HockeyRun.get(run.menu, "text")).contains("Управление:"));
        assertShowsLinesAndScrollsWithinThem();
        run.key(HockeyRun.SOFT_LEFT);
        run.waitForMenu(CMenu.TYPE_MENU_MAIN);
    }

    @Test
    public void aboutShowsTheCreditsAndFireReturns() throws Exception {
        run.open("О Программе", CMenu.TYPE_ABOUT);
        assertTrue(((String) HockeyRun.get(run.menu, "text")).contains("Версия: 1.0"));
        assertShowsLinesAndScrollsWithinThem();
        run.key(HockeyRun.FIRE);
        run.waitForMenu(CMenu.TYPE_MENU_MAIN);
    }

    // the first line shown moves with up and down, but never past the page that holds the last line
    private void assertShowsLinesAndScrollsWithinThem() throws Exception {
        int lines = (Byte) HockeyRun.get(run.menu, "itemCount");
        // The page shows 24 lines, so the top line can go no further than 24 lines before the end.
        int lastTop = Math.max(0, lines - 24);
        assertTrue(lines > 10);
        // One press more than needed, which must not move the top line past the last page.
        for (int i = 0; i <= lastTop; i++) {
            run.key(HockeyRun.DOWN);
        }
        assertEquals(lastTop, ((Byte) HockeyRun.get(run.menu, "selected")).intValue());
        run.key(HockeyRun.UP);
        // UP goes back one line, never below 0.
        assertEquals(Math.max(0, lastTop - 1), ((Byte) HockeyRun.get(run.menu, "selected")).intValue());
    }
}
