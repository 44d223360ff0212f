/*
 * Places the puck, gives it a speed, then runs one tact and checks where it ends and how it moves.
 * tact returns true only for a goal. The tests cover the side and end boards, the rounded corner,
 * the goal's side and post, and both goal mouths.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The puck off the boards and the goal frame, and into the goal mouth. */
public class CPuckTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with a new puck.
     */
    private final CPuck puck = new CPuck();

    /**
     * The speed is private, so it is read by reflection.
     */
    private CVector speed() throws Exception {
        return (CVector) HockeyRun.get(puck, "speed");
    }

    private boolean move(int x, int y, int vx, int vy) {
        puck.x = x;
        puck.y = y;
        puck.setSpeed(vx, vy, -1, null);
        return puck.tact();
    }

    @Test
    public void boardsSendThePuckBackSlowed() throws Exception {
        // From x 40 at -100 the step crosses the board. The puck is put back at 58, moving at +25,
        // a quarter of 100.
        assertFalse(move(40, 3000, -100, 0));
        assertEquals("reflected inside", 58, puck.x);
        assertEquals("a quarter of the speed, back", 25, speed().vx);

        // Near the bottom board at y 6000, moving down, it must end above the board and moving up.
        move(1500, 5960, 0, 100);
        assertTrue(puck.y < 6000);
        assertTrue(speed().vy < 0);
    }

    @Test
    public void roundedCornersKeepThePuckInside() throws Exception {
        move(300, 300, -80, -80);
        // The corner's arc has its centre at (800, 800) and a radius of 800.
        assertTrue("within the corner's arc", CVector.dist(puck.x, puck.y, 800, 800) < 800);
    }

    @Test
    public void theGoalFrameBouncesAndTheMouthScores() throws Exception {
        assertFalse("off the side of the goal", move(1250, 340, 50, 0));
        assertTrue(puck.x < 1275);
        assertTrue(speed().vx < 0);

        assertFalse("off the post", move(1285, 5580, 0, 50));
        assertTrue(puck.y < 5600);

        assertTrue("into the mouth", move(1500, 5580, 0, 50));
        // The top mouth is scored moving up, the bottom one moving down.
        assertTrue("into the top mouth", move(1500, 420, 0, -50));
    }
}
