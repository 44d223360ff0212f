import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet headless in MicroEmulator, as the host runs it, sends keys
 * to its canvas and reads the game's state. Each test class runs in a JVM of its own.
 */
public class HockeyRun {

    public Hockey midlet;
    public CCanvas canvas;
    public CMenu menu;
    public CGame game;

    /** A new empty home, where MicroEmulator keeps the record stores; before the first start. */
    public static void freshHome() throws Exception {
        // The temp file is deleted and made into a directory, which gives a unique empty home.
        File home = File.createTempFile("hockey", "");
        home.delete();
        home.mkdirs();
        // Must be set before the first start, so that the record stores are created under this
        // home.
        System.setProperty("user.home", home.getPath());
    }

    public static HockeyRun start() throws Exception {
        // Kept so that a MIDlet left over from an earlier start is not taken for this one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        // file keeps the record stores on disk under user.home.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "--rms", "file", "Hockey"});
        HockeyRun run = new HockeyRun();
        // Polls every 20 ms for up to 20 s until the MIDlet shows its canvas.
        long end = System.currentTimeMillis() + 20000;
        while (run.canvas == null && System.currentTimeMillis() < end) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            Displayable current = midlet == before || midlet == null ? null : Display.getDisplay(midlet).getCurrent();
            if (current instanceof CCanvas) {
                run.midlet = (Hockey) midlet;
                run.canvas = (CCanvas) current;
            }
            Thread.sleep(20);
        }
        if (run.canvas == null) {
            throw new AssertionError("the MIDlet showed no CCanvas");
        }
        // Both are private fields, read through reflection.
        run.menu = (CMenu) get(run.canvas, "menu");
        run.game = (CGame) get(run.menu, "cgame");
        return run;
    }

    /** Starts, answers the sound prompt and skips the logo and the splash to the main menu. */
    public static HockeyRun toMainMenu(boolean sounds) throws Exception {
        HockeyRun run = start();
        run.choose(sounds ? "Да" : "Нет");
        run.skipLogoAndSplash();
        return run;
    }

    /** From the logo past the splash to the main menu. */
    public void skipLogoAndSplash() throws Exception {
        waitForMenu(CMenu.TYPE_LOGO);
        // Any key skips the logo and the splash; 0 is used.
        key(Canvas.KEY_NUM0);
        waitForMenu(CMenu.TYPE_SPLASH);
        key(Canvas.KEY_NUM0);
        waitForMenu(CMenu.TYPE_MENU_MAIN);
    }

    /** From the start to the face-off of a friendly match with the default teams and length. */
    public static HockeyRun friendlyMatch() throws Exception {
        HockeyRun run = toMainMenu(false);
        run.startFriendlyMatch();
        return run;
    }

    /** From the main menu to the face-off of a friendly match with the teams and length as they are. */
    public void startFriendlyMatch() throws Exception {
        open("Игра", CMenu.TYPE_MENU_GAME);
        open("Товарищеский Матч", CMenu.TYPE_MENU_FRIENDLY_MATCH);
        choose("Старт");
        waitForState(CGame.GS_PLAY);
    }

    /** From the start to the championship menu, with this country chosen. */
    public static HockeyRun championship(int country) throws Exception {
        HockeyRun run = toMainMenu(false);
        run.open("Игра", CMenu.TYPE_MENU_GAME);
        run.open("Чемпионат", CMenu.TYPE_MENU_CHAMPIONSHIP);
        run.open("Игрок", CMenu.TYPE_TEAM_SELECTION);
        // Each RIGHT moves the team choice to the next country.
        while (run.game.teamPlayer != country) {
            run.key(RIGHT);
        }
        run.key(SOFT_LEFT);
        run.waitForMenu(CMenu.TYPE_MENU_CHAMPIONSHIP);
        return run;
    }

    /** From the table after a championship match to the menu that follows it. */
    public void leaveTable() throws Exception {
        waitForMenu(CMenu.TYPE_GROUP);
        key(FIRE);
        waitForMenu(CMenu.TYPE_CONTINUE);
    }

    /** Ends the match now, after its first face-off, with this score: the clock runs out in its last period. */
    public void finishMatch(int playerScore, int enemyScore) throws Exception {
        waitForState(CGame.GS_PLAY);
        set(game, "periodNum", (byte) 3);
        set(game, "playerScore", (byte) playerScore);
        set(game, "enemyScore", (byte) enemyScore);
        runClockOut();
        // A friendly match ends in a menu; a championship match ends in the win or lose state.
        waitFor("the end of the match", () -> menuType() != CMenu.TYPE_GAME || state() == CGame.GS_WIN || state() == CGame.GS_LOSE);
    }

    /** Выход in the main menu; the loop of an ended MIDlet waits for a repaint, so the key is not released. */
    public void exit() throws Exception {
        moveTo("Выход");
        canvas.keyPressed(FIRE);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /** Stops this instance's game loop, so that it leaves the next instance alone. */
    public void stop() {
        // The loop stops on pause, so this instance cannot take keys or time from the next one.
        canvas.pause = true;
    }

    // ---- keys, sent to the canvas as the host sends them ----

    public void press(int key) throws Exception {
        canvas.keyPressed(key);
        // The press counts as taken once keyPending clears or the repeat counter starts.
        waitFor("the canvas to take key " + key, () -> !(Boolean) get(canvas, "keyPending") || (Byte) get(canvas, "keyRepeatCounter") != 0);
    }

    public void release(int key) throws Exception {
        canvas.keyReleased(key);
        waitFor("the canvas to take the release of " + key, () -> !(Boolean) get(canvas, "keyReleasedPending"));
    }

    public void key(int key) throws Exception {
        press(key);
        release(key);
    }

    public void hold(int key, long millis) throws Exception {
        press(key);
        Thread.sleep(millis);
        release(key);
    }

    /**
     * The key codes the host sends for the arrows, fire and soft keys, all negative.
     */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    /** Moves the cursor down to the item with this label and selects it. */
    public void choose(String label) throws Exception {
        moveTo(label);
        key(FIRE);
    }

    /** Selects the item with this label and waits for the menu it leads to. */
    public void open(String label, byte type) throws Exception {
        choose(label);
        waitForMenu(type);
    }

    public void moveTo(String label) throws Exception {
        int count = (Byte) get(menu, "itemCount");
        // At most one more press than there are items, enough to pass every item once.
        for (int i = 0; i <= count && !label.equals(selectedLabel()); i++) {
            key(DOWN);
        }
        if (!label.equals(selectedLabel())) {
            throw new AssertionError("no item " + label + " in menu " + menuType());
        }
    }

    public String selectedLabel() throws Exception {
        return itemLabel((Byte) get(menu, "selected"));
    }

    public String itemLabel(int index) throws Exception {
        int[] items = (int[]) get(menu, "items");
        // items holds item ids; the label is looked up by id, not by position.
        return (String) call(menu, "getItemLabel", new Class[] {int.class}, items[index]);
    }

    public String itemValue(String label) throws Exception {
        moveTo(label);
        int[] items = (int[]) get(menu, "items");
        return (String) call(menu, "getItemValue", new Class[] {int.class}, items[(Byte) get(menu, "selected")]);
    }

    // ---- state ----

    public byte menuType() throws Exception {
        return (Byte) get(menu, "type");
    }

    public byte state() throws Exception {
        return game.state;
    }

    public void waitForMenu(byte type) throws Exception {
        waitFor("menu type " + type, () -> menuType() == type);
    }

    public void waitForState(byte state) throws Exception {
        waitFor("game state " + state, () -> menuType() == CMenu.TYPE_GAME && state() == state);
    }

    /** Lets the period's clock run out in about a second. */
    public void runClockOut() throws Exception {
        int timeLimit = (Integer) get(game, "timeLimit");
        set(game, "pauseStart", System.currentTimeMillis() - (timeLimit - 1) * 1000L);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        // Each wait gives up after 60 s and polls every 10 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    // ---- reflection, for the private state ----

    public static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    public static Object call(Object target, String name, Class[] types, Object... args) throws Exception {
        // getDeclaredMethod finds only methods declared by the target's own class, not inherited
        // ones.
        Method method = target.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    private static Field field(Object target, String name) throws Exception {
        // getDeclaredField likewise sees only the target's own class; setAccessible opens private
        // fields.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
