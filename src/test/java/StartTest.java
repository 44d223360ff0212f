/*
 * Starts the MIDlet on a fresh home and checks the first screens in order. First comes the sound
 * question with Нет and Да, then the logo, the splash and the main menu with its five labels.
 * Choosing Да with the right soft key turns on both Melody and Sounds, and FIRE moves on from the
 * logo and from the splash.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1: the MIDlet starts through the ad stand-in, asks for sounds, shows logo, splash and main menu. */
public class StartTest {

    @BeforeClass
    public static void home() throws Exception {
        HockeyRun.freshHome();
    }

    @Test
    public void startAsksForSoundsThenShowsLogoSplashAndMainMenu() throws Exception {
        HockeyRun run = HockeyRun.start();
        // The static startMainApp flag is set by VservManager.showAtStart, which also builds and
        // starts the main app.
        assertTrue("the ad stand-in handed over to the main app", VservManager.startMainApp);
        assertEquals(CMenu.TYPE_SOUND, run.menuType());
        assertEquals("Включить звуки?", HockeyRun.get(run.menu, "text"));
        assertEquals("Нет", run.itemLabel(0));
        assertEquals("Да", run.itemLabel(1));

        run.moveTo("Да");
        run.key(HockeyRun.SOFT_RIGHT);
        assertTrue(run.menu.Melody);
        assertTrue(run.menu.Sounds);
        run.waitForMenu(CMenu.TYPE_LOGO);
        run.key(HockeyRun.FIRE);
        run.waitForMenu(CMenu.TYPE_SPLASH);
        run.key(HockeyRun.FIRE);
        run.waitForMenu(CMenu.TYPE_MENU_MAIN);

        String[] labels = {"Игра", "Помошь", "Настройки", "О Программе", "Выход"};
        // itemCount is a byte, so it is unboxed and widened before it is compared with the label
        // count.
        assertEquals(labels.length, ((Byte) HockeyRun.get(run.menu, "itemCount")).intValue());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], run.itemLabel(i));
        }
    }
}
