/*
 * Starts the game once in MicroEmulator and pauses its loop, then calls the canvas directly.
 * layout turns the line offsets that textPrepare fills into the text of each line. The tests check
 * where lines break, the width of characters the font lacks, and that a recoloured player sheet
 * still decodes with the team's colour in it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The canvas's text layout and the team colours put into the player sheets. */
public class CCanvasTest {

    /**
     * Shared by both tests; the loop is paused in start, so the game does not run while the tests
     * call canvas methods.
     */
    private static HockeyRun run;

    @BeforeClass
    public static void start() throws Exception {
        HockeyRun.freshHome();
        run = HockeyRun.start();
        run.stop();
    }

    private static String[] layout(String text, int width) {
        // Two entries per line, a start index then an end index, so 50 entries hold up to 25
        // lines; textPrepare returns how many lines it filled.
        int[] offsets = new int[50];
        String[] lines = new String[run.canvas.textPrepare(text, width, offsets)];
        for (int i = 0; i < lines.length; i++) {
            // Line i runs from offsets[2i] up to offsets[2i+1], the end excluded.
            lines[i] = text.substring(offsets[i << 1], offsets[(i << 1) + 1]);
        }
        return lines;
    }

    @Test
    public void linesBreakAtTheLastSpaceThatFitsAndAtNewlines() {
        // a, b, c and d are 6 wide, e 5 and the space 4
        assertArrayEquals(new String[] {"aaaa", "bbbb c", "dd ee"}, layout("aaaa bbbb c dd ee", 40));
        // Between two newlines there is one line with no characters in it.
        assertArrayEquals(new String[] {"ab", "", "cd"}, layout("ab\n\ncd", 40));
        assertArrayEquals(new String[] {"aa bb", "cc"}, layout("aa bb\ncc", 100));
        // "bbbbbbbbbb" is 60 wide, more than the line's 40, so it is never joined to "aa" or "cc".
        assertArrayEquals("a word wider than the line has a line of its own", new String[] {"aa", "bbbbbbbbbb", "cc dd"}, layout("aa bbbbbbbbbb cc dd", 40));
        assertEquals("unknown characters take the width of a full stop", run.canvas.stringWidth("."), run.canvas.stringWidth("ё"));
        assertEquals(run.canvas.stringWidth("ABC"), run.canvas.stringWidth("abc"));
    }

    @Test
    public void playerSheetsAreRecolouredForTheTeamAndStillDecode() {
        Image sheet = run.canvas.imageColorsChange(15, 1, "/img/player0.png");
        assertNotNull(sheet);
        assertEquals(144, sheet.getWidth());
        int[] pixel = new int[1];
        sheet.getRGB(pixel, 0, 1, 70, 60, 1, 1);
        byte[] colour = CGame.plcolors[15][1][3];
        // A byte is signed, so & 0xff keeps each channel in 0 to 255. The pixel's top byte, its
        // alpha, is masked off before comparing.
        assertEquals((colour[0] & 0xff) << 16 | (colour[1] & 0xff) << 8 | (colour[2] & 0xff), pixel[0] & 0xffffff);
    }
}
