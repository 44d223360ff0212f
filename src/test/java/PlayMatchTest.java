/*
 * Each test starts its own friendly match and reads the private puck and player array out of the
 * game by reflection. The tests then set puck and player fields directly from the test thread to
 * force a shot, goal, foul or face-off instead of waiting for play to produce one. Because
 * swapSides flips which goal the human team attacks, puck positions and the expected shot
 * direction depend on it. The After method stops each run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: playing a match with the keys; goals, replays, fouls and goalkeeper face-offs. */
public class PlayMatchTest {

    private HockeyRun run;
    private CPuck puck;
    private CPlayer[] players;

    @BeforeClass
    public static void home() throws Exception {
        HockeyRun.freshHome();
    }

    @Before
    public void faceOff() throws Exception {
        run = HockeyRun.friendlyMatch();
        puck = (CPuck) HockeyRun.get(run.game, "puck");
        players = (CPlayer[]) HockeyRun.get(run.game, "players");
    }

    @After
    public void stop() {
        run.stop();
    }

    private boolean swapSides() throws Exception {
        return (Boolean) HockeyRun.get(run.game, "swapSides");
    }

    @Test
    public void keysMoveTheActivePlayerShootPassAndSwitch() throws Exception {
        CPlayer active = CGame.plActive;
        assertEquals(run.game.teamPlayer, active.team);
        assertMoves(active, HockeyRun.RIGHT, 1, 0);
        assertMoves(active, Canvas.KEY_NUM8, 0, 1);
        assertMoves(active, Canvas.KEY_NUM7, -1, 1);

        // With no one holding the puck, * must switch to a different player of the human team.
        puck.user = null;
        run.key(Canvas.KEY_STAR);
        assertNotSame("* takes the player nearest the puck", active, CGame.plActive);
        assertEquals(run.game.teamPlayer, CGame.plActive.team);

        // teamStat holds three entries per team and this index is team*3+1, e.g. team 2 gives 7.
        // The entry is static and outlives this test, so its old value is put back at the end.
        int stickHandling = run.game.teamPlayer * 3 + 1;
        byte before = CGame.teamStat[stickHandling];
        CGame.teamStat[stickHandling] = 15; // no field player takes the puck off the stick while the shot charges
        CGame.plActive.capturePuck(null, puck);
        run.press(Canvas.KEY_POUND);
        Thread.sleep(300);
        // The key has been held for 300 ms here and not yet released, so a nonzero chargeLevel
        // comes from holding alone.
        assertTrue("the held key charges the shot", (Byte) HockeyRun.get(run.game, "chargeLevel") > 0);
        run.release(Canvas.KEY_POUND);
        HockeyRun.waitFor("the shot to leave the stick", () -> puck.user == null);
        int towardsGoal = ((CVector) HockeyRun.get(puck, "speed")).vy;
        // With sides swapped the opponent's goal lies at larger y, so the shot's vy must be
        // positive; otherwise it must be negative.
        assertTrue("the shot goes to the opponent's goal", swapSides() ? towardsGoal > 0 : towardsGoal < 0);

        CGame.plActive.capturePuck(null, puck);
        run.press(Canvas.KEY_STAR);
        // The pass happens on the press itself, so the puck already has no user before the key is
        // released.
        assertNull("* passes the puck on", puck.user);
        run.release(Canvas.KEY_STAR);
        CGame.teamStat[stickHandling] = before;
    }

    // from standing, a held key carries the player well along its direction
    private void assertMoves(CPlayer active, int key, int dx, int dy) throws Exception {
        // Speed is zeroed so the 400 ms hold alone accounts for the move. The move times dx or dy
        // must exceed 100; for example, key 7 with dx -1 needs x to fall by more than 100. A zero
        // component is not checked.
        active.setSpeed(0, 0);
        int x = active.x;
        int y = active.y;
        run.hold(key, 400);
        assertTrue("key " + key + " moves along x", dx == 0 || (active.x - x) * dx > 100);
        assertTrue("key " + key + " moves along y", dy == 0 || (active.y - y) * dy > 100);
    }

    @Test
    public void aGoalRaisesTheScoreAndIsReplayed() throws Exception {
        // Replay is on as set on a fresh home; without it the goal would not be followed by the
        // replay checked below.
        assertTrue(run.menu.Replay);
        // The puck is placed again every 30 ms until the game reports a goal, because play may
        // move it between tries. Its y of 5650 or 350 is mirrored about the centre line at 3000,
        // matching the goal the human team attacks.
        HockeyRun.waitFor("a goal", () -> {
            puck.user = null;
            puck.setSpeed(0, 0, 0, null);
            puck.x = 1500;
            puck.y = swapSides() ? 5650 : 350;
            Thread.sleep(30);
            return run.state() == CGame.GS_GOAL;
        });
        assertEquals((byte) 1, HockeyRun.get(run.game, "playerScore"));
        assertEquals((byte) 0, HockeyRun.get(run.game, "enemyScore"));
        HockeyRun.waitFor("the replay", () -> run.game.phase == 3 && CPlayer.replayMode);
        run.waitForState(CGame.GS_MATCH_START);
        assertEquals("the face-off is at the centre", 1500, puck.x);
        assertEquals(3000, puck.y);
    }

    @Test
    public void aFoulSendsThePlayerOffForPenaltyTimeAndAKeeperHoldingThePuckBringsAFaceOff() throws Exception {
        // players[8] takes the puck and players[7] is marked as having fouled. Both are redone on
        // each try until the state turns to GS_FOUL.
        CPlayer fouler = players[7];
        HockeyRun.waitFor("a foul", () -> {
            players[8].capturePuck(null, puck);
            fouler.foulDone = true;
            Thread.sleep(30);
            return run.state() == CGame.GS_FOUL;
        });
        HockeyRun.waitFor("the penalty", () -> run.game.phase > 0);
        // The penalty starts at 20 in foulTimeLeft, and it must have dropped below that after 2.5
        // s of play.
        assertEquals((short) 20, HockeyRun.get(fouler, "foulTimeLeft"));
        run.key(HockeyRun.FIRE);
        run.waitForState(CGame.GS_PLAY);
        assertTrue("the fouler sits out his time", fouler.needDrawTime());
        Thread.sleep(2500);
        assertTrue("his time runs", (Short) HockeyRun.get(fouler, "foulTimeLeft") < 20);

        CPlayer keeper = players[5];
        assertEquals(CPlayer.TYPE_GOALKEEPER, keeper.type);
        HockeyRun.waitFor("a face-off", () -> {
            keeper.capturePuck(null, puck);
            // foStart is moved back 3001 ms so the keeper's hold reads as having begun over three
            // seconds ago. It is set on each try because the game may reset it.
            CGame.foStart = System.currentTimeMillis() - 3001;
            Thread.sleep(30);
            return run.state() == CGame.GS_FACE_OFF;
        });
        run.key(HockeyRun.FIRE);
        run.waitForState(CGame.GS_MATCH_START);
        // The puck must sit at one of the four points formed by x of 800 or 2200 and y of 1000 or
        // 5000.
        assertTrue("the face-off is at a corner circle", (puck.x == 800 || puck.x == 2200) && (puck.y == 1000 || puck.y == 5000));
    }
}
