/*
 * Drives a friendly match through the in-match menu. The left soft key opens it with three items.
 * The test reads the private timeLeft field before and after a three-second stay in the menu. It
 * then opens Выход, backs out with Нет, opens Выход again and confirms with Да, which must land on
 * the logo menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7: the left soft key opens the in-match menu; Возврат holds the clock, Выход asks first. */
public class InMatchMenuTest {

    @BeforeClass
    public static void home() throws Exception {
        HockeyRun.freshHome();
    }

    @Test
    public void returnHoldsTheClockAndExitAsksBeforeLeavingTheMatch() throws Exception {
        HockeyRun run = HockeyRun.friendlyMatch();
        run.key(HockeyRun.SOFT_LEFT);
        run.waitForMenu(CMenu.TYPE_MENU_INGAME);
        assertEquals("Возврат", run.itemLabel(0));
        assertEquals("Настройки", run.itemLabel(1));
        assertEquals("Выход", run.itemLabel(2));
        int timeLeft = (Integer) HockeyRun.get(run.game, "timeLeft");
        Thread.sleep(3000);
        run.choose("Возврат");
        run.waitForState(CGame.GS_PLAY);
        Thread.sleep(200);
        int after = (Integer) HockeyRun.get(run.game, "timeLeft");
        // After play resumes the clock may lose at most one unit in 200 ms; a larger drop means it
        // kept running during the 3 s spent in the menu.
        assertTrue("the clock was held while away: " + timeLeft + " then " + after, after >= timeLeft - 1);

        run.key(HockeyRun.SOFT_LEFT);
        run.waitForMenu(CMenu.TYPE_MENU_INGAME);
        run.open("Выход", CMenu.TYPE_EXIT_MATCH);
        assertEquals("Вы уверены?", HockeyRun.get(run.menu, "text"));
        // Нет returns to the in-match menu rather than to play, which is why Выход can be opened
        // again straight away.
        run.open("Нет", CMenu.TYPE_MENU_INGAME);
        run.open("Выход", CMenu.TYPE_EXIT_MATCH);
        run.open("Да", CMenu.TYPE_LOGO);
    }
}
