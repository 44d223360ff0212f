/*
 * Starts the game once and pauses its loop. The tests then call CGame's private rules by
 * reflection on that one game: the pushing apart of players, the schedule from getOpponent and
 * dayGameCounts, sortTable, computeMatchType, a CPU knockout draw and onMatchEnd. The game and
 * CGame's static fields are shared by all tests, which JUnit may run in any order, so each test
 * first sets the fields its checks read.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules in CGame: players kept apart; the championship's schedule, table order, stage set-up, who goes out and the medals. */
public class ChampionshipRulesTest {

    private static HockeyRun run;
    private static CGame game;

    @BeforeClass
    public static void start() throws Exception {
        HockeyRun.freshHome();
        run = HockeyRun.start();
        run.stop();
        game = run.game;
    }

    @Before
    public void placesAsWritten() {
        // teamPlace is static in CGame, so it is put back to team i in place i before each test.
        for (byte i = 0; i < 16; i++) {
            CGame.teamPlace[i] = i;
        }
    }

    private static Object call(String method) throws Exception {
        return HockeyRun.call(game, method, new Class[0]);
    }

    @Test
    public void playersTooCloseArePushedApartAndTwoOnOneSpotAreLeftForTheStep() throws Exception {
        CPlayer[] players = (CPlayer[]) HockeyRun.get(game, "players");
        for (int i = 0; i < players.length; i++) {
            // A grid four wide, 800 apart, starting at 300; every pair starts far from the others.
            players[i].x = 300 + i % 4 * 800;
            players[i].y = 300 + i / 4 * 800;
        }
        // Player 1 is put on player 0's exact spot. Players 5 and 6 are put 100 apart on the same
        // row, at 1800 and 1900.
        players[1].x = 300;
        players[5].x = 1800;
        players[6].x = 1900;
        call("separatePlayers");
        assertEquals(300, players[0].x);
        // Two players on one spot are not moved here.
        assertEquals(300, players[1].x);
        assertEquals(players[0].y, players[1].y);
        assertTrue("pushed apart", players[6].x - players[5].x > 100);
    }

    // the player's opponents over the games of one stage, each game's day checked to be new
    private static byte[] opponents(int fromGame, int toGame) throws Exception {
        byte[] found = new byte[3];
        int count = 0;
        int lastDay = -1;
        int day = 0;
        // Walks the stage's game indices. getOpponent returns -1 for a game the player's team is
        // not in.
        for (game.gameNum = (byte) fromGame; game.gameNum < toGame; game.gameNum++) {
            byte opponent = (Byte) call("getOpponent");
            if (opponent != -1) {
                // Moves to the first day whose count in dayGameCounts is above gameNum, the day
                // this game is played on.
                while (((byte[]) HockeyRun.get(game, "dayGameCounts"))[day] <= game.gameNum) {
                    day++;
                }
                // Strictly later, so no two of the team's games fall on one day.
                assertTrue("one match a day", day > lastDay);
                lastDay = day;
                found[count++] = opponent;
            }
        }
        assertEquals(3, count);
        // Sorted so that it can be compared with the ascending expected list.
        Arrays.sort(found);
        return found;
    }

    @Test
    public void eachTeamMeetsItsGroupAndThenTheOtherGroupsTopThreeOnceEach() throws Exception {
        for (byte team = 0; team < 16; team++) {
            game.teamPlayer = team;
            game.newGame();
            byte[] mates = new byte[3];
            for (int i = 0, j = 0; i < 4; i++) {
                // team & ~3 is the first team of its group of four. Team 6 gives 4, so its mates
                // are 4, 5 and 7.
                if ((team & ~3) + i != team) {
                    mates[j++] = (byte) ((team & ~3) + i);
                }
            }
            // Games 0 to 23 are the group stage.
            assertArrayEquals("group of team " + team, mates, opponents(0, 24));
        }
        game.matchType = 1;
        // Group A meets D and B meets C. Team 5 is in B, so it plays 8, 9 and 10.
        int[] otherGroup = {3, 2, 1, 0};
        for (byte team = 0; team < 16; team++) {
            if (team % 4 == 3) {
                continue;
            }
            game.teamPlayer = team;
            int other = otherGroup[team / 4] * 4;
            assertArrayEquals("qualification of team " + team, new byte[] {(byte) other, (byte) (other + 1), (byte) (other + 2)}, opponents(24, 42));
        }
    }

    @Test
    public void tablesGoByPointsThenRating() throws Exception {
        // Teams 1 and 3 are level on 6 points, and 0 and 2 are level on 3. The expected order
        // shows how the rating decides each tie.
        byte[] table = {0, 1, 2, 3};
        Arrays.fill(game.teamScores, (byte) 0);
        game.teamScores[1] = 6;
        game.teamScores[3] = 6;
        game.teamScores[0] = 3;
        game.teamScores[2] = 3;
        HockeyRun.call(game, "sortTable", new Class[] {int.class, int.class, byte[].class}, 4, 1, table);
        assertArrayEquals(new byte[] {1, 3, 2, 0}, table);
    }

    @Test
    public void stagesAreSetUpFromTheTables() throws Exception {
        for (byte i = 0; i < 16; i++) {
            // Points fall with the team's index, 30 down to 15; team 3 is then lifted to 31, top
            // of A.
            game.teamScores[i] = (byte) (30 - i);
        }
        game.teamScores[3] = 31;
        game.teamPlayer = 3;
        game.group = 'A';
        game.gameNum = 24;
        assertEquals((byte) 1, call("computeMatchType"));
        assertEquals('E', game.group);
        // A is 3 (31), 0 (30) and 1 (29); D is 12, 13 and 14 with 18, 17 and 16.
        assertArrayEquals("the first three of A and of D", new byte[] {3, 0, 1, 12, 13, 14}, Arrays.copyOf(game.Final, 6));

        game.gameNum = 42;
        assertEquals((byte) 2, call("computeMatchType"));
        // E is 3 0 1 12 13 14 and F is 4 5 6 8 9 10 by points
        assertArrayEquals("E1-F4, E4-F1, E2-F3, E3-F2", new byte[] {3, 8, 12, 4, 0, 6, 1, 5}, Arrays.copyOf(game.Final, 8));

        game.gameNum = 43;
        assertEquals((byte) 3, call("computeMatchType"));
        // With scores unchanged, each quarterfinal pair's first team goes on.
        assertArrayEquals("the pairs' first teams, the winners", new byte[] {3, 12, 0, 1}, Arrays.copyOf(game.Final, 4));
    }

    @Test
    public void aCpuKnockoutGameDrawnOnEqualPointsSendsTheFirstTeamOn() throws Exception {
        Random rand = CGame.rand;
        // nextInt always gives 0 here, so CPU games come out the same on every run. rand is
        // static, so it is put back in finally.
        CGame.rand = new Random() {
            public int nextInt() {
                return 0;
            }
        };
        try {
            Arrays.fill(game.teamScores, (byte) 4);
            game.Final = new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 0, 0, 0, 0};
            // Team 15 is not among the eight, so all four quarterfinals are CPU games. With equal
            // points each pair's first team goes on, leaving Final as it was.
            game.teamPlayer = 15;
            game.matchType = 2;
            call("getOpponent");
            assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7}, Arrays.copyOf(game.Final, 8));
        } finally {
            CGame.rand = rand;
        }
    }

    /**
     * Sets what onMatchEnd reads: stage, state, championship game type and both scores.
     */
    private void endMatch(int matchType, int playerScore, int enemyScore) throws Exception {
        game.matchType = (byte) matchType;
        game.state = 0;
        HockeyRun.set(game, "gameType", CGame.GT_CHAMPIONSHIP);
        HockeyRun.set(game, "playerScore", (byte) playerScore);
        HockeyRun.set(game, "enemyScore", (byte) enemyScore);
        call("onMatchEnd");
    }

    @Test
    public void fourthToSixthAreOutOfTheQualificationRound() throws Exception {
        Arrays.fill(game.teamScores, (byte) 0);
        // The qualification table of six: 0, 1 and 2 from A, then 12, 13 and 14 from D, with 9
        // down to 4 points in that order. Team 12 is fourth.
        game.Final = new byte[] {0, 1, 2, 12, 13, 14, 0, 0, 0, 0, 0, 0};
        byte[] points = {9, 8, 7, 6, 5, 4};
        for (int i = 0; i < 6; i++) {
            game.teamScores[game.Final[i]] = points[i];
        }
        game.teamPlayer = 12;
        game.day = 11;
        game.gameNum = 42;
        game.myGameNum = 5;
        endMatch(1, 1, 0);
        assertTrue("fourth is out", game.gameOver);
        assertEquals(CGame.GS_LOSE, game.state);

        // Team 2, third with 7 points, goes on to the quarterfinal (matchType 2).
        game.teamPlayer = 2;
        game.myGameNum = 5;
        game.gameNum = 42;
        endMatch(1, 1, 0);
        assertFalse("third plays the quarterfinal", game.gameOver);
        assertEquals(2, game.matchType);
    }

    @Test
    public void knockoutLossesAndWinsLeadToTheirPlaces() throws Exception {
        game.teamPlayer = 5;
        game.teamEnemy = 6;
        endMatch(2, 0, 1);
        assertEquals("a lost quarterfinal is the end", CGame.GS_LOSE, game.state);

        // The semifinal pairs are 5 v 6 and 7 v 8.
        game.Final = new byte[] {5, 6, 7, 8, 0, 0, 0, 0, 0, 0, 0, 0};
        endMatch(3, 1, 2);
        assertEquals("a lost semifinal leads to the bronze game", 4, game.matchType);
        assertEquals("against the other semifinal's loser", 8, game.teamEnemy);
        endMatch(4, 2, 1);
        assertEquals(CGame.GS_WIN, game.state);
        // winIndex 2 is third place.
        assertEquals((byte) 2, HockeyRun.get(game, "winIndex"));

        // Now 5 is in the second pair and wins it; the final's opponent is 7, the first team of
        // the other pair.
        game.Final = new byte[] {7, 8, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0};
        endMatch(3, 3, 0);
        assertEquals("a won semifinal leads to the final", 5, game.matchType);
        assertEquals("against the other semifinal's winner", 7, game.teamEnemy);
        endMatch(5, 0, 1);
        assertEquals(CGame.GS_WIN, game.state);
        // Losing the final still ends in GS_WIN, with winIndex 1.
        assertEquals("silver", (byte) 1, HockeyRun.get(game, "winIndex"));
    }
}
