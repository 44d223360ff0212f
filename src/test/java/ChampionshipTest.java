/*
 * Plays a whole championship through the menus and keys as team 14, forcing each score with
 * finishMatch or extraTime. The six group and qualification matches check new opponents, points,
 * the stage change and the table order. The quarterfinal is won in extra time and the semifinal in
 * a forced shootout. The final's shootout is played shot by shot to check who shoots. A drawn
 * friendly match after it must stay a draw.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8 and the medal of job 10: a championship through all its stages to the final; then a friendly match. */
public class ChampionshipTest {

    /**
     * The team selector is stepped until teamPlayer is 14; the group view shows it in D with 12,
     * 13 and 15.
     */
    private static final byte RUSSIA = 14;

    @BeforeClass
    public static void home() throws Exception {
        HockeyRun.freshHome();
    }

    @Test
    public void groupQualificationAndKnockoutsInOrderToTheGoldMedal() throws Exception {
        HockeyRun run = HockeyRun.championship(RUSSIA);
        CGame game = run.game;
        assertEquals("RUS", run.itemValue("Игрок"));
        run.open("Просмотр Группы", CMenu.TYPE_GROUP);
        assertEquals('D', game.group);
        assertArrayEquals(new byte[] {12, 13, 14, 15}, Arrays.copyOf(game.Final, 4));
        run.key(HockeyRun.FIRE);
        run.waitForMenu(CMenu.TYPE_MENU_CHAMPIONSHIP);
        run.choose("Старт");

        // Marks opponents already met, so each of the six must be new.
        boolean[] met = new boolean[16];
        for (int match = 1; match <= 6; match++) {
            run.waitForState(CGame.GS_PLAY);
            assertEquals("a championship period lasts 3 minutes", 180, HockeyRun.get(game, "timeLimit"));
            // Three matches in the group of four, then three in the qualification group of six.
            int groupSize = match <= 3 ? 4 : 6;
            assertTrue("a new opponent of the group", contains(game.Final, groupSize, game.teamEnemy) && !met[game.teamEnemy] && game.teamEnemy != RUSSIA);
            // After the group stage D's team meets only A's teams, 0 to 3.
            assertTrue("the qualification round is played against the other group", match <= 3 || game.teamEnemy < 4);
            met[game.teamEnemy] = true;
            run.finishMatch(1, 0);
            run.waitForMenu(CMenu.TYPE_GROUP);
            // Three points for each win: 3, 6, 9 and so on.
            assertEquals(3 * match, game.teamScores[RUSSIA]);
            if (match == 3) {
                assertEquals(1, game.matchType);
                assertEquals('E', game.group);
                groupSize = 6;
            }
            if (match < 6) {
                assertTableOrder(game, groupSize);
            }
            run.leaveTable();
            assertEquals("Следующий Матч", run.itemLabel(0));
            assertEquals("Просмотр Группы", run.itemLabel(1));
            assertEquals("Сохранение...", run.itemLabel(2));
            run.choose("Следующий Матч");
        }

        assertEquals("quarterfinal", 2, game.matchType);
        assertEquals("the first of group E meets the fourth of F", RUSSIA, game.Final[0]);
        // Kept to check that the semifinal opponent differs.
        byte beaten = game.teamEnemy;
        extraTime(run, 1);
        run.leaveTable();
        assertEquals("semifinal", 3, game.matchType);
        assertTrue(contains(game.Final, 4, RUSSIA));

        // after a game won in extra time the next is a championship game again
        run.choose("Следующий Матч");
        run.waitForState(CGame.GS_PLAY);
        assertEquals(180, HockeyRun.get(game, "timeLimit"));
        assertTrue("a new opponent", game.teamEnemy != beaten);
        // 0 to 0 after extra time sends the semifinal to a shootout. The shootout is then forced
        // to its tenth shot with the player ahead.
        extraTime(run, 0);
        HockeyRun.waitFor("the shootout", () -> (Byte) HockeyRun.get(game, "gameType") == CGame.GT_SHOOTOUT);
        HockeyRun.set(game, "turnCount", (byte) 10);
        HockeyRun.set(game, "playerScore", (byte) 1);
        run.leaveTable();
        assertEquals("final", 5, game.matchType);
        assertEquals(RUSSIA, game.Final[0]);
        // Final[0] and Final[1] hold the two teams of the final.
        assertEquals(game.teamEnemy, game.Final[1]);

        // the next shootout starts anew: the player's team first, five shots each before it can be decided
        run.choose("Следующий Матч");
        extraTime(run, 0);
        // Player 6 is the shooter in the shootout; its team shows whose turn it is.
        CPlayer shooter = ((CPlayer[]) HockeyRun.get(game, "players"))[6];
        for (int shot = 1; shot <= 10; shot++) {
            final int s = shot;
            HockeyRun.waitFor("shot " + s, () -> (Byte) HockeyRun.get(game, "turnCount") == s && run.state() == CGame.GS_PLAY);
            // The player's team takes the odd shots and the other team the even ones.
            assertEquals("shot " + s, s % 2 == 1 ? game.teamPlayer : game.teamEnemy, shooter.team);
            // The player leads on every shot, yet the shootout must go on for all ten.
            leadByOne(game);
            run.runClockOut();
        }
        HockeyRun.waitFor("the shootout won after ten shots", () -> {
            // Set again on each check, so the lead holds while the game settles the result.
            leadByOne(game);
            return run.state() == CGame.GS_WIN;
        });
        assertEquals((byte) 10, HockeyRun.get(game, "turnCount"));
        assertEquals("1ое", HockeyRun.call(game, "placeText", new Class[] {int.class}, HockeyRun.get(game, "winIndex")));
        // Winning the gold does not set gameOver.
        assertFalse(game.gameOver);

        // a drawn friendly match after the final ends as a draw, with no shootout
        run.skipLogoAndSplash();
        run.startFriendlyMatch();
        run.finishMatch(0, 0);
        run.waitForMenu(CMenu.TYPE_MENU_FRIENDLY_MATCH);
        assertEquals(CGame.GT_FRIENDLY, HockeyRun.get(game, "gameType"));
    }

    // the player's team scores one more than the other, whatever the other has scored
    private static void leadByOne(CGame game) throws Exception {
        // One more than the other team's current score, stored as a byte.
        HockeyRun.set(game, "playerScore", (byte) ((Byte) HockeyRun.get(game, "enemyScore") + 1));
    }

    // a knockout game drawn after three periods goes to two of extra time, which end with this score
    private static void extraTime(HockeyRun run, int playerScore) throws Exception {
        CGame game = run.game;
        run.waitForState(CGame.GS_PLAY);
        // Setting the third period and running its clock out ends regular time with the score as
        // it stands.
        HockeyRun.set(game, "periodNum", (byte) 3);
        run.runClockOut();
        for (int period = 1; period <= 2; period++) {
            final int p = period;
            // Extra time has its own game type, and periodNum counts from 1 again.
            HockeyRun.waitFor("extra time period " + p, () -> (Byte) HockeyRun.get(game, "gameType") == CGame.GT_EXTRA_TIME
                    && (Byte) HockeyRun.get(game, "periodNum") == p && run.state() == CGame.GS_PLAY);
            assertEquals(60, HockeyRun.get(game, "timeLimit"));
            if (period == 2) {
                // Set inside the second period, so this is the score when its clock runs out.
                HockeyRun.set(game, "playerScore", (byte) playerScore);
                HockeyRun.set(game, "enemyScore", (byte) 0);
            }
            run.runClockOut();
        }
    }

    private static boolean contains(byte[] teams, int count, byte team) {
        // Only the first count entries are searched.
        for (int i = 0; i < count; i++) {
            if (teams[i] == team) {
                return true;
            }
        }
        return false;
    }

    // by points, and by rating where the points are equal
    private static void assertTableOrder(CGame game, int count) {
        // Checks each pair of neighbouring rows in the table.
        for (int i = 1; i < count; i++) {
            byte above = game.Final[i - 1];
            byte below = game.Final[i];
            assertTrue("table order at " + i, game.teamScores[above] > game.teamScores[below]
                    || game.teamScores[above] == game.teamScores[below] && CGame.teamRating[above] >= CGame.teamRating[below]);
        }
    }
}
