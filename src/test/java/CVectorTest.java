/*
 * Checks CVector's integer maths: the square root, the distance, setDir, setAbs and cosAngle.
 * setDir keeps the direction but caps the length; cos and sin are per thousand. setAbs sets the
 * length along the stored direction.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The integer vector maths that moves players and puck. */
public class CVectorTest {

    @Test
    public void squareRootIsExactOnSquaresAndTheNearestIntegerBetween() {
        // A negative input gives 0, not an error.
        assertEquals(0, CVector.sqrt(-4));
        assertEquals(0, CVector.sqrt(0));
        assertEquals(6000, CVector.sqrt(36000000L));
        for (long n = 1; n < 200000; n++) {
            // Within 0.5 of the real root means the result is the root rounded to the nearest
            // integer.
            assertTrue("sqrt(" + n + ")", Math.abs(CVector.sqrt(n) - Math.sqrt(n)) <= 0.5);
        }
        // dx 3 and dy 4 give a distance of 5.
        assertEquals(5, CVector.dist(1, 2, 4, 6));
    }

    @Test
    public void directionIsKeptWhileTheSpeedIsClamped() {
        CVector v = new CVector();
        // (300, 400) is 500 long, so capping it at 100 divides each part by 5, giving 60 and 80.
        // cos is 300/500 = 600 per thousand.
        v.setDir(300, 400, 100);
        assertEquals(60, v.vx);
        assertEquals(80, v.vy);
        assertEquals(600, v.cos);
        assertEquals(800, v.sin);
        // A length of 5 is under the cap, so the parts are kept as given.
        v.setDir(3, -4, 100);
        assertEquals(3, v.vx);
        assertEquals(-4, v.vy);
        assertEquals(-800, v.sin);
        v.setDir(0, 0, 100);
        assertEquals(0, v.cos);
        assertEquals(0, v.sin);
    }

    @Test
    public void lengthIsSetAlongTheDirectionAndANegativeOneStops() {
        CVector v = new CVector();
        v.setDir(300, 400, 1000);
        // Along 600 and 800 per thousand, a length of 50 gives 30 and 40.
        v.setAbs(50);
        assertEquals(30, v.vx);
        assertEquals(40, v.vy);
        assertEquals(50, v.abs());
        assertEquals(CVector.p, v.cosAngle(6, 8));
        // (-4, 3) is at right angles to (3, 4): -12 + 12 = 0.
        assertEquals(0, v.cosAngle(-4, 3));
        assertEquals(-CVector.p, v.cosAngle(-3, -4));
        v.setAbs(-1);
        assertEquals(0, v.vx);
        assertEquals(0, v.vy);
        assertEquals(0, v.abs());
    }
}
