import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 10: a team out of the championship sees "Игра Окончена" and goes back to the start. */
public class ChampionshipEndTest {

    @BeforeClass
    public static void home() throws Exception {
        HockeyRun.freshHome();
    }

    @Test
    public void fourthInTheGroupIsOutAndTheGameGoesBackToTheStart() throws Exception {
        // Италия has the lowest rating of group A: with no point it is fourth whatever the other games
        HockeyRun run = HockeyRun.championship(3);
        // Three group games, each lost 0-1, leave the team with no points.
        run.choose("Старт");
        for (int match = 1; match <= 3; match++) {
            run.finishMatch(0, 1);
            run.waitForMenu(CMenu.TYPE_GROUP);
            if (match < 3) {
                run.leaveTable();
                run.choose("Следующий Матч");
            }
        }
        // Final[3] holds the fourth place of the group table.
        assertEquals(3, run.game.Final[3]);
        assertTrue(run.game.gameOver);
        // Leaving the table ends the championship in the lose state and then goes back to the
        // logo.
        run.key(HockeyRun.FIRE);
        run.waitForState(CGame.GS_LOSE);
        run.waitForMenu(CMenu.TYPE_LOGO);
    }
}
