/*
 * Goes from the main menu to a friendly match, changes the player's team and sets 5-minute
 * periods. It then plays three periods by running each clock out and checks each period's limit
 * and starting time. The teams chosen must still be set when the friendly menu returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 5: a friendly match of two different teams, of the chosen period length, three periods. */
public class FriendlyMatchTest {

    @BeforeClass
    public static void home() throws Exception {
        HockeyRun.freshHome();
    }

    @Test
    public void twoTeamsPlayThreePeriodsOfTheChosenLengthThenTheFriendlyMenuReturns() throws Exception {
        HockeyRun run = HockeyRun.toMainMenu(false);
        run.open("Игра", CMenu.TYPE_MENU_GAME);
        run.open("Товарищеский Матч", CMenu.TYPE_MENU_FRIENDLY_MATCH);
        assertEquals(0, run.game.teamPlayer);
        // The player's team is 0, so the opponent moves to 1 rather than share it.
        assertEquals("the opponent is moved off the player's team", 1, run.game.teamEnemy);

        run.open("Игрок", CMenu.TYPE_TEAM_SELECTION);
        run.key(HockeyRun.RIGHT);
        // One step right from 0 passes over 1, the opponent's team, and lands on 2.
        assertEquals("the opponent's team is skipped", 2, run.game.teamPlayer);
        assertEquals("Швеция", run.itemValue("Страна:"));
        run.key(HockeyRun.SOFT_LEFT);
        run.waitForMenu(CMenu.TYPE_MENU_FRIENDLY_MATCH);

        run.moveTo("Время:");
        // One step right from the default length gives 5 minutes.
        run.key(HockeyRun.RIGHT);
        assertEquals("5 мин", run.itemValue("Время:"));
        run.choose("Старт");

        for (int period = 1; period <= 3; period++) {
            final int p = period;
            HockeyRun.waitFor("period " + p, () -> (Byte) HockeyRun.get(run.game, "periodNum") == p && run.state() == CGame.GS_PLAY);
            // The limit is in seconds: 5 minutes is 300.
            assertEquals(300, HockeyRun.get(run.game, "timeLimit"));
            int timeLeft = (Integer) HockeyRun.get(run.game, "timeLeft");
            // The clock is read just after the period starts, so up to 5 seconds may already have
            // passed.
            assertTrue("the clock starts at 5:00, was " + timeLeft, timeLeft > 295 && timeLeft <= 300);
            run.runClockOut();
            // GS_TIMEOUT comes at the end of each period, including the third.
            run.waitForState(CGame.GS_TIMEOUT);
        }
        run.waitForMenu(CMenu.TYPE_MENU_FRIENDLY_MATCH);
        assertEquals(2, run.game.teamPlayer);
        assertEquals(1, run.game.teamEnemy);
    }
}
