/*
 * Runs the game's front-end screens on a 240x320 canvas as a state machine keyed by type. setType
 * switches screens: it fills the items list or text, sets the Back target in prevType, and loads
 * or frees menu images or hands over to CGame. draw is called each frame and keyPressed or
 * commandAction on input, and both dispatch on type, either to CGame during play or to menu
 * navigation that ends in performAction and adjustItem. The first screen is the sound question,
 * then the logo, the splash and the main menu. Settings and championship progress are kept in two
 * RMS record stores, and each store's write and read must use the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class CMenu {

    /**
     * Supplies the off-screen Graphics scrGrap, the font height, the text helpers, the loading bar
     * and quit.
     */
    private CCanvas gameCanvas = null;
    /**
     * Created in the constructor with this menu, so the game and the menu can call each other.
     */
    private CGame cgame = null;
    /**
     * The three flags are stored as bits 1, 2 and 4 of one byte by writeValues and read back the
     * same way by loadSettings.
     */
    public boolean Sounds = true;
    public boolean Melody = true;
    public boolean Replay = true;
    /**
     * Each TYPE_ value selects a draw routine in draw, a key branch in keyPressed and an item list
     * in setType.
     */
    public static final byte TYPE_LOGO = 0;
    public static final byte TYPE_SPLASH = 1;
    public static final byte TYPE_MENU_MAIN = 2;
    public static final byte TYPE_HELP = 3;
    public static final byte TYPE_ABOUT = 4;
    public static final byte TYPE_MENU_OPTIONS = 5;
    public static final byte TYPE_MENU_GAME = 6;
    public static final byte TYPE_MENU_FRIENDLY_MATCH = 7;
    public static final byte TYPE_MENU_CHAMPIONSHIP = 8;
    public static final byte TYPE_GAME = 9;
    public static final byte TYPE_TEAM_SELECTION = 10;
    public static final byte TYPE_MENU_INGAME = 11;
    public static final byte TYPE_GROUP = 12;
    public static final byte TYPE_CONTINUE = 13;
    public static final byte TYPE_SOUND = 14;
    public static final byte TYPE_EXIT_MATCH = 15;
    /**
     * Looping MIDI player made by startMusic and null whenever no music plays, because sndStop
     * closes and clears it.
     */
    public Player sndSplash = null;
    public VolumeControl sndVolume = null;
    /**
     * Index from 0 to 9: shown as volume + 1 and passed to VolumeControl as volume * 10, which
     * gives 0 to 90.
     */
    public byte volume = 9;
    /**
     * Index from 0 to 3 into the 3, 5, 10 and 20 minute labels in getItemValue, stepped modulo 4.
     */
    public byte gameTime = 0;
    public boolean firstLoad = true;
    /**
     * Ids of zero or more are actions that performAction runs on FIRE. Negative ids are values
     * that LEFT and RIGHT change through adjustItem, and drawMenu draws arrows beside them.
     */
    private static final byte ITEM_GAME = 0;
    private static final byte ITEM_HELP = 1;
    private static final byte ITEM_SETTINGS = 2;
    private static final byte ITEM_ABOUT = 4;
    private static final byte ITEM_EXIT = 5;
    private static final byte ITEM_BACK = 6;
    private static final byte ITEM_CHAMPIONSHIP = 7;
    private static final byte ITEM_FRIENDLY = 8;
    private static final byte ITEM_PLAYER = 9;
    private static final byte ITEM_OPPONENT = 10;
    private static final byte ITEM_START = 11;
    private static final byte ITEM_RETURN = 12;
    private static final byte ITEM_EXIT_MATCH = 13;
    private static final byte ITEM_VIEW_GROUP = 14;
    private static final byte ITEM_NO = 15;
    private static final byte ITEM_YES = 16;
    private static final byte ITEM_SAVE = 17;
    private static final byte ITEM_NEXT_MATCH = 18;
    private static final byte ITEM_CONTINUE = 19;
    private static final byte ITEM_COUNTRY = -6;
    private static final byte ITEM_TIME = -5;
    private static final byte ITEM_REPLAY = -4;
    private static final byte ITEM_SOUNDS = -3;
    private static final byte ITEM_MELODY = -2;
    private static final byte ITEM_VOLUME = -7;
    /**
     * Item id that was under the cursor when setType last ran. After ITEM_PLAYER or ITEM_OPPONENT
     * is chosen, it tells the team-selection screen which side it edits.
     */
    private byte teamSelect = 1;
    /**
     * Dialog question, or the full help or about text that drawHelp slices into lines.
     */
    private String text = null;
    /**
     * Cursor index into items on menus, first visible line on help and about, and phase counter 0
     * to 2 on the logo screen.
     */
    private byte selected = 0;
    /**
     * Holds menu item ids, or for help and about a start and end offset pair per text line, so the
     * 50 slots fit 25 pairs.
     */
    private int[] items = new int[50];
    private byte itemCount = 0;
    /**
     * Current screen, -1 until the constructor's first setType.
     */
    private byte type = -1;
    /**
     * Screen that goBack returns to by default; setType stores the old type here, and some cases
     * then overwrite it.
     */
    private byte prevType = 1;
    /**
     * Runs from 0 to 7, and each of the four cursor frames is shown for two draws.
     */
    private byte iconFrame = 0;
    private static final byte ICON_COUNT = 4;
    private Image[] iconImages = null;
    private Image logoImage = null;
    private Image splashImage = null;
    private Image mainBg = null;
    private static final byte CELL_IMAGE_COUNT = 2;
    private Image[] cellImages = new Image[CELL_IMAGE_COUNT];
    private Image itemsImage = null;
    private Image menuBg = null;
    private Image cellImage = null;
    private Image[] flagImages = new Image[16];
    private boolean active = false;
    /**
     * Per-screen frame counter reset by setType: logo pause, splash delay, and arrow wobble
     * between 0 and 6.
     */
    private int animTick = 0;
    /**
     * Number of help or about lines shown at once.
     */
    private static final byte PAGE_SIZE = 24;
    /**
     * Logo Y position on the logo screen, and the eased cursor Y on menus and dialogs.
     */
    private int scrollY = 0;
    /**
     * True while the menu images are in memory; releaseGame loads them only when this is false,
     * and release and unloadMenu clear it.
     */
    private boolean loaded = false;
    /**
     * True once the current championship state is stored; setType then leaves the Save item out of
     * the continue menu.
     */
    private boolean saveDone = false;

    /**
     * Settings are read first so the sound dialog and later screens see them. Only the cursor
     * icons are loaded here, so the first dialog can draw its cursor while menuBg is still null
     * and drawDialog falls back to a black fill.
     */
    public CMenu(final CCanvas c) {
        gameCanvas = c;
        cgame = new CGame(gameCanvas, this);
        loadSettings();
        loaded = false;
        try {
            iconImages = CCanvas.loadSprites(Image.createImage("/img/menu_icon.png"), ICON_COUNT, 1);
        } catch (final Exception e) {
            System.err.println("CMenu(): " + e.toString());
        }
        // The sound question is the first screen, and answering it leads to the logo.
        setType(TYPE_SOUND);
    }

    /**
     * Five leading blank lines push the credits down the screen. textPrepare wraps the text to 220
     * px (240 minus a 20 px margin) and fills items with offset pairs, and drawHelp treats its
     * result as the line count.
     */
    private void buildAboutText() {
        text = null;
        final StringBuffer sb = new StringBuffer();
        sb.append("\n\n\n\n\n");
        sb.append("(c) 2007 IIHF\n");
        sb.append("Чемпионат Мира\n");
        sb.append("(c) Example Studio, 2007\n");
        sb.append("Версия: 1.0\n");
        sb.append("\nПрограммирование:\nИван Петров\nCoder\n\nГрафика:\nArtist\n\nМузыка:\nComposer\n\nПоддержка:\nsupport@studio.example");
        text = new String(sb);
        itemCount = gameCanvas.textPrepare(text, 240 - 20, items);
    }

    /**
     * Soft-key routing. In menus the left key means Back, and the right key is fed to keyPressed
     * as KEY_NUM5, which relies on getGameAction mapping that key to FIRE.
     */
    public void commandAction(final boolean left) {
        switch (type) {
            case TYPE_GAME:
                cgame.commandAction(left);
                break;
            // keyPressed ignores the key on the group view, so either soft key leaves it.
            case TYPE_GROUP:
                keyPressed(Canvas.KEY_NUM5);
                break;
            // The left soft key is ignored here, so the sound question can only be answered with
            // the right key or FIRE.
            case TYPE_SOUND:
                if (!left) {
                    keyPressed(Canvas.KEY_NUM5);
                }
                break;
            default:
                if (left) {
                    performAction(ITEM_BACK);
                } else {
                    keyPressed(Canvas.KEY_NUM5);
                }
                break;
        }
    }

    /**
     * Called once per frame. TYPE_GROUP draws nothing here because setType paints the group view
     * once when the screen is entered.
     */
    public void draw() {
        switch (type) {
            case TYPE_LOGO:
                drawLogo();
                break;
            case TYPE_SPLASH:
                drawSplash();
                break;
            case TYPE_MENU_MAIN:
                drawMain();
                break;
            case TYPE_HELP:
            case TYPE_ABOUT:
                drawHelp();
                break;
            case TYPE_GAME:
                cgame.draw();
                break;
            case TYPE_EXIT_MATCH:
            case TYPE_SOUND:
                drawDialog();
                break;
            case TYPE_GROUP:
                break;
            default:
                drawMenu();
                break;
        }
    }

    /**
     * Layout: the question cell is at y 152 and the items start two cell heights lower, leaving
     * one empty row.
     */
    private void drawDialog() {
        if (menuBg == null) { // menu images are not loaded
            gameCanvas.scrGrap.setColor(0);
            gameCanvas.scrGrap.fillRect(0, 0, 240, 320);
        } else {
            gameCanvas.scrGrap.drawImage(menuBg, 0, 0, Graphics.TOP | Graphics.LEFT);
            gameCanvas.scrGrap.drawImage(flagImages[cgame.teamPlayer], 7, 48, Graphics.TOP | Graphics.LEFT);
        }
        final int cx = 20;
        final int textX = 115;
        final int cy = 152;
        final int cellHeight = (gameCanvas.hFont + 8);
        drawItemCell(cy, (cellHeight - 3));
        if (text != null) {
            gameCanvas.drawString(text, cx, cy, Graphics.TOP | Graphics.LEFT);
        }
        // Example: hFont 16 gives cellHeight 24, so items start at 152 + 48 = 200.
        int id = (cy + (cellHeight << 1));
        for (byte i = 0; i < itemCount; ++i) {
            drawItemCell(id, (cellHeight - 3));
            gameCanvas.drawString(getItemLabel(items[i]), cx, id, Graphics.TOP | Graphics.LEFT);
            id += cellHeight;
        }
        // After the loop id is one row past the last item, so stepping back (itemCount - selected)
        // rows gives the selected row. With two items and selected 1: 248 - 24 = 224.
        drawCursor(cx, (id - (cellHeight * (itemCount - selected))));
    }

    /**
     * The 189 px bar starts at x = -h, so its left rounded end is off-screen. Its top is at y - 3,
     * so text drawn at y sits inside it.
     */
    private void drawItemCell(final int y, final int h) {
        final int w = 189;
        gameCanvas.scrGrap.setColor(0x9292BD);
        gameCanvas.scrGrap.fillRoundRect(-h, (y - 3), w, h, h, h);
        gameCanvas.scrGrap.setColor(0x3A3A46);
        gameCanvas.scrGrap.drawRoundRect(-h, (y - 3), w, h, h, h);
    }

    /**
     * Moves scrollY halfway toward the target each frame and snaps once within 1 px. From 100 to
     * 200 it goes 150, 175, 187, 193, 196, 198, 199, 200.
     */
    private void drawCursor(final int x, final int y) {
        if (scrollY != y) {
            scrollY = ((Math.abs((scrollY - y)) < 2) ? y : ((scrollY + y) >> 1));
        }
        // Halving iconFrame shows each of the four frames for two draws, so one cycle takes eight
        // frames.
        final int i = (iconFrame / 2);
        // Right-anchored 2 px left of the text column, so the icon sits just before the label.
        gameCanvas.scrGrap.drawImage(iconImages[i], (x - 2), (scrollY - 4), Graphics.TOP | Graphics.RIGHT);
        ++iconFrame;
        if (iconFrame >= (ICON_COUNT << 1)) {
            iconFrame = 0;
        }
    }

    /**
     * Painted once when TYPE_GROUP is entered; draw does not redraw it.
     */
    private void drawGroupView() {
        gameCanvas.scrGrap.drawImage(menuBg, 0, 0, Graphics.TOP | Graphics.LEFT);
        cgame.drawGroup(cellImage);
    }

    /**
     * Shows up to PAGE_SIZE lines starting at line selected. Each arrow is white only while
     * scrolling in its direction is still possible.
     */
    private void drawHelp() {
        gameCanvas.scrGrap.setColor(0);
        gameCanvas.scrGrap.fillRect(0, 0, 240, 320);
        final int margin = 10;
        gameCanvas.scrGrap.setColor((selected > 0) ? 0xffffff : 0x555555);
        // direction 0: up arrow
        gameCanvas.drawTriangle((240 >> 1), margin, 0, 5);
        gameCanvas.scrGrap.setColor(((selected + PAGE_SIZE) < itemCount) ? 0xffffff : 0x555555);
        // direction 1: down arrow
        gameCanvas.drawTriangle((240 >> 1), (320 - margin), 1, 5);
        final int hf = (gameCanvas.hFont + 2);
        int y = 25;
        for (byte i = selected; ((i - selected) < PAGE_SIZE) && (i < itemCount); ++i) {
            // Each line i is the substring between offsets items[2i] and items[2i+1] from
            // textPrepare.
            gameCanvas.drawString(text.substring(items[(i << 1)], items[((i << 1) + 1)]), (240 >> 1), y, Graphics.HCENTER);
            y += hf;
        }
    }

    /**
     * Uses the same row layout as drawDialog. Labels are left-aligned at x 20, values are centred
     * at x 115, and the cursor Y is derived the same way.
     */
    private void drawMenu() {
        gameCanvas.scrGrap.drawImage(menuBg, 0, 0, Graphics.TOP | Graphics.LEFT);
        final int cx = 20;
        final int textX = 115;
        final int cy = 152;
        final int cellHeight = (gameCanvas.hFont + 8);
        byte i;
        int id;
        id = cy;
        String val = null;
        for (i = 0; i < itemCount; ++i) {
            drawItemCell(id, (cellHeight - 3));
            gameCanvas.drawString(getItemLabel(items[i]), cx, id, Graphics.TOP | Graphics.LEFT);
            val = getItemValue(items[i]);
            if (val != null) {
                gameCanvas.drawString(val, textX, id, Graphics.TOP | Graphics.HCENTER);
                val = null;
            }
            id += cellHeight;
        }
        final int cursorY = (id - (cellHeight * (itemCount - selected)));
        drawCursor(cx, cursorY);
        // Negative items are adjustable values, so arrows are drawn on both sides of the value
        // text.
        if (items[selected] < 0) {
            final int arrowGap = 2;
            final int arrowSize = 5;
            // Half the value's width, so the arrows clear the centred text.
            final int aroffs = (gameCanvas.stringWidth(getItemValue(items[selected])) >> 1);
            gameCanvas.scrGrap.setColor(0xffffff);
            // direction 3: right arrow, direction 2: left arrow
            gameCanvas.drawTriangle((textX + aroffs + arrowGap + arrowSize + (animTick >> 1)), (cursorY + 3), 3, arrowSize);
            gameCanvas.drawTriangle((textX - aroffs - arrowGap - arrowSize - (animTick >> 1)), (cursorY + 3), 2, arrowSize);
            ++animTick;
            if (animTick > 6) {
                animTick = 0;
            }
        }
        // On team selection the flag and the three stat rows belong to the side being edited,
        // chosen from the teamSelect captured when the screen opened.
        if (type == TYPE_TEAM_SELECTION) {
            final byte team = ((teamSelect == ITEM_PLAYER) ? cgame.teamPlayer : cgame.teamEnemy);
            gameCanvas.scrGrap.drawImage(flagImages[team], 7, 48, Graphics.TOP | Graphics.LEFT);
            drawTeamStats(cx, textX, (cursorY + cellHeight), cellHeight, team);
        } else {
            gameCanvas.scrGrap.drawImage(flagImages[cgame.teamPlayer], 7, 48, Graphics.TOP | Graphics.LEFT);
        }
        // On the continue screen Back leads to the exit confirmation, so the left soft key is
        // labelled as exit there.
        gameCanvas.drawString(((type == TYPE_CONTINUE) ? "Выход" : "Назад"), 2, (320 - 2), Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Runs as three phases with selected as the phase counter: set up, scroll the logo up, hold,
     * then open the splash.
     */
    private void drawLogo() {
        switch (selected) {
            case 0:
                gameCanvas.scrGrap.setColor(0);
                gameCanvas.scrGrap.fillRect(0, 0, 240, 320);
                // Normally setType(TYPE_LOGO) has already loaded the images through releaseGame,
                // so this only covers the case where they are missing.
                if (!loaded) {
                    loadImages();
                }
                // Keys stay disabled from setType until here, so a key press cannot skip the logo
                // before the images exist.
                active = true;
                // Starts the logo centre half its height below the screen bottom. A 100 px logo
                // starts at 370 and, at 3 px per frame, stops at 160 after 70 frames.
                scrollY = (320 + (logoImage.getHeight() >> 1));
                ++selected;
                break;
            case 1:
                gameCanvas.scrGrap.setColor(0);
                gameCanvas.scrGrap.fillRect(0, 0, 240, 320);
                gameCanvas.scrGrap.drawImage(logoImage, (240 >> 1), scrollY, Graphics.HCENTER | Graphics.VCENTER);
                scrollY -= 3;
                if (scrollY <= (320 >> 1)) {
                    animTick = 0;
                    ++selected;
                }
                break;
            // Holds the centred logo for 20 frames before the splash.
            case 2:
                ++animTick;
                if (animTick >= 20) {
                    setType(TYPE_SPLASH);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stacks the cells so the column ends 43 px above the bottom. With 30 px cells and five items
     * the first cell starts at 320 - 150 - 43 = 127.
     */
    private void drawMain() {
        int id = (320 - (cellImages[0].getHeight() * itemCount) - 43);
        gameCanvas.scrGrap.drawImage(mainBg, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < itemCount; ++i) {
            // cellImages[1] is the highlighted cell for the selected row.
            gameCanvas.scrGrap.drawImage(cellImages[((i == selected) ? 1 : 0)], (240 >> 1), id, Graphics.HCENTER | Graphics.TOP);
            id += cellImages[0].getHeight();
        }
        // All labels come from one image drawn over the cells, with its bottom edge at y 272.
        gameCanvas.scrGrap.drawImage(itemsImage, (240 >> 1), (320 - 48), Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * The splash is drawn only on tick 0 and is not redrawn. After 60 frames the main menu opens.
     */
    private void drawSplash() {
        if (animTick == 0) {
            gameCanvas.scrGrap.drawImage(splashImage, (240 >> 1), 320, Graphics.HCENTER | Graphics.BOTTOM);
        } else if (animTick >= 60) {
            setType(TYPE_MENU_MAIN);
        }
        ++animTick;
    }

    /**
     * Three stat rows. teamStat holds three values per team, so team 5's values are at indexes 15,
     * 16 and 17.
     */
    private void drawTeamStats(final int x, final int sx, int y, final int cellHeight, final byte team) {
        for (byte i = 0; i < 3; ++i) {
            drawItemCell(y, (cellHeight - 3));
            gameCanvas.drawString(CGame.teamStatName[i], x, y, Graphics.TOP | Graphics.LEFT);
            cgame.drawStatLine(sx, y, 8, CGame.teamStat[((team * 3) + i)]);
            // Rows step cellHeight - 2, two pixels less than the menu rows.
            y += (cellHeight - 2);
        }
    }

    /**
     * Returns null for items that have no value, so drawMenu draws only their label. A gameTime
     * outside 0 to 3, or an ITEM_COUNTRY with any other teamSelect, yields an empty string.
     */
    private String getItemValue(final int id) {
        final StringBuffer sb = new StringBuffer();
        switch (id) {
            case ITEM_TIME:
                switch (gameTime) {
                    case 0:
                        sb.append("3 мин");
                        break;
                    case 1:
                        sb.append("5 мин");
                        break;
                    case 2:
                        sb.append("10 мин");
                        break;
                    case 3:
                        sb.append("20 мин");
                        break;
                }
                break;
            case ITEM_SOUNDS:
                sb.append(Sounds ? "ВКЛ" : "ВЫКЛ");
                break;
            case ITEM_MELODY:
                sb.append(Melody ? "ВКЛ" : "ВЫКЛ");
                break;
            case ITEM_VOLUME:
                sb.append((volume + 1));
                break;
            case ITEM_REPLAY:
                sb.append(Replay ? "ВКЛ" : "ВЫКЛ");
                break;
            case ITEM_COUNTRY:
                switch (teamSelect) {
                    case ITEM_PLAYER:
                        // teamName holds two strings per team. Team selection shows the odd entry,
                        // and the player and opponent rows show the even entry.
                        sb.append(CGame.teamName[((cgame.teamPlayer << 1) + 1)]);
                        break;
                    case ITEM_OPPONENT:
                        sb.append(CGame.teamName[((cgame.teamEnemy << 1) + 1)]);
                        break;
                }
                break;
            case ITEM_PLAYER:
                sb.append(CGame.teamName[(cgame.teamPlayer << 1)]);
                break;
            case ITEM_OPPONENT:
                sb.append(CGame.teamName[(cgame.teamEnemy << 1)]);
                break;
            default:
                return null;
        }
        return sb.toString();
    }

    /**
     * Any id not listed gives a single space.
     */
    private String getItemLabel(final int id) {
        switch (id) {
            case ITEM_HELP:
                return "Помошь";
            case ITEM_SETTINGS:
                return "Настройки";
            case ITEM_ABOUT:
                return "О Программе";
            case ITEM_EXIT:
                return "Выход";
            case ITEM_VOLUME:
                return "Громкость";
            case ITEM_TIME:
                return "Время:";
            case ITEM_SOUNDS:
                return "Звуки:";
            case ITEM_MELODY:
                return "Музыка:";
            case ITEM_GAME:
                return "Игра";
            case ITEM_REPLAY:
                return "Повтор:";
            case ITEM_BACK:
                return "Назад";
            case ITEM_CHAMPIONSHIP:
                return "Чемпионат";
            case ITEM_FRIENDLY:
                return "Товарищеский Матч";
            case ITEM_COUNTRY:
                return "Страна:";
            case ITEM_PLAYER:
                return "Игрок";
            case ITEM_OPPONENT:
                return "C\u043e\u043f\u0435\u0440\u043d\u0438\u043a";
            case ITEM_START:
                return "Старт";
            case ITEM_YES:
                return "Да";
            case ITEM_NO:
                return "Нет";
            case ITEM_EXIT_MATCH:
                return "Выход";
            case ITEM_RETURN:
                return "Возврат";
            case ITEM_VIEW_GROUP:
                return "Просмотр Группы";
            case ITEM_SAVE:
                return "Сохранение...";
            case ITEM_NEXT_MATCH:
                return "Следующий Матч";
            case ITEM_CONTINUE:
                return "Продолжить";
        }
        return " ";
    }

    /**
     * Ten leading blank lines push the controls text down, and it is wrapped to 220 px like the
     * about text.
     */
    private void buildHelpText() {
        text = null;
        final StringBuffer sb = new StringBuffer();
        sb.append("\n\n\n\n\n\n\n\n\n\nУправление:\n\n");
        sb.append("Стрелки, клавиши 1-4, 6-9 - движение игрока,\n");
        sb.append(" 5, # - удар,\n* - пасс,\nлевая контекстная клавиша - выход в меню.");
        text = new String(sb);
        itemCount = gameCanvas.textPrepare(text, 240 - 20, items);
    }

    /**
     * Negative ids are stepped forward through adjustItem, so FIRE on a value item acts like
     * RIGHT.
     */
    private void performAction(final int id) {
        if (id < 0) {
            adjustItem(id, true);
            return;
        }

        switch (id) {
            case ITEM_BACK:
                goBack();
                break;
            case ITEM_EXIT:
                gameCanvas.quit();
                break;
            case ITEM_CHAMPIONSHIP:
                setType(TYPE_MENU_CHAMPIONSHIP);
                break;
            case ITEM_FRIENDLY:
                setType(TYPE_MENU_FRIENDLY_MATCH);
                break;
            case ITEM_GAME:
                setType(TYPE_MENU_GAME);
                break;
            case ITEM_HELP:
                setType(TYPE_HELP);
                break;
            case ITEM_SETTINGS:
                setType(TYPE_MENU_OPTIONS);
                break;
            case ITEM_ABOUT:
                setType(TYPE_ABOUT);
                break;
            // Loads the stored championship into cgame, then marks it as saved so the continue
            // menu leaves out Save.
            case ITEM_CONTINUE:
                loadSave(true);
                saveDone = true;
                setType(TYPE_CONTINUE);
                break;
            // Player and opponent open the same screen. setType records this item id in teamSelect
            // before it resets the cursor, and that id tells the screen which side to edit.
            case ITEM_PLAYER:
                setType(TYPE_TEAM_SELECTION);
                break;
            case ITEM_OPPONENT:
                setType(TYPE_TEAM_SELECTION);
                break;
            // Sets the game mode from the current screen: 1 on the friendly screen and 0 on the
            // championship screen. Then it starts the match through the next-match path.
            case ITEM_START:
                switch (type) {
                    case TYPE_MENU_FRIENDLY_MATCH:
                        cgame.setType((byte) 1);
                        break;
                    case TYPE_MENU_CHAMPIONSHIP:
                        cgame.setType((byte) 0);
                        break;
                }
                performAction(ITEM_NEXT_MATCH);
                break;
            case ITEM_NEXT_MATCH:
                cgame.start();
                // setType(TYPE_GAME) unloads the menu images and stops the music before the game
                // images load, so both image sets are not held at once.
                setType(TYPE_GAME);
                cgame.loadPlayerImages();
                cgame.loadImages();
                break;
            case ITEM_EXIT_MATCH:
                setType(TYPE_EXIT_MATCH);
                break;
            // Goes back to play from the in-game menu, reloads the game images and calls
            // cgame.pause().
            case ITEM_RETURN:
                setType(TYPE_GAME);
                cgame.loadImages();
                cgame.pause();
                break;
            case ITEM_VIEW_GROUP:
                setType(TYPE_GROUP);
                break;
            case ITEM_NO:
                switch (type) {
                    // Answering No to the sound question turns off both music and effects.
                    case TYPE_SOUND:
                        Melody = false;
                        Sounds = false;
                        setType(TYPE_LOGO);
                        break;
                    case TYPE_EXIT_MATCH:
                        setType(prevType);
                        break;
                }
                break;
            case ITEM_YES:
                switch (type) {
                    case TYPE_SOUND:
                        Melody = true;
                        Sounds = true;
                        setType(TYPE_LOGO);
                        startMusic();
                        break;
                    // Confirming the exit goes through the logo screen, which frees the game and
                    // reloads the menu, and restarts the music if Melody is on.
                    case TYPE_EXIT_MATCH:
                        setType(TYPE_LOGO);
                        startMusic();
                        break;
                }
                break;
            case ITEM_SAVE:
                // saveDone takes the write result, so Save stays in the continue menu when the
                // write fails.
                saveDone = saveGame();
                setType(TYPE_CONTINUE);
                break;
            case ITEM_VOLUME:
                volume = cycle(volume, true, 10);
                setVolume();
                break;
        }
    }

    /**
     * next is true for RIGHT and FIRE and false for LEFT, and the time, country and volume values
     * wrap at both ends. Melody changes take effect at once by stopping or starting the player.
     */
    private void adjustItem(final int id, final boolean next) {
        switch (id) {
            case ITEM_TIME:
                gameTime = cycle(gameTime, next, 4);
                break;
            case ITEM_SOUNDS:
                Sounds = !Sounds;
                break;
            case ITEM_MELODY:
                Melody = !Melody;
                if (!Melody) {
                    sndStop();
                } else {
                    startMusic();
                }
                break;
            case ITEM_REPLAY:
                Replay = !Replay;
                break;
            case ITEM_COUNTRY:
                // prevType is the screen team selection was opened from. The friendly match uses
                // cycleTeam so both sides stay different, while the championship cycles the player
                // through all 16 teams.
                switch (prevType) {
                    case TYPE_MENU_FRIENDLY_MATCH:
                        switch (teamSelect) {
                            case ITEM_PLAYER:
                                cgame.teamPlayer = cycleTeam(cgame.teamPlayer, cgame.teamEnemy, next);
                                break;
                            case ITEM_OPPONENT:
                                cgame.teamEnemy = cycleTeam(cgame.teamEnemy, cgame.teamPlayer, next);
                                break;
                        }
                        break;
                    case TYPE_MENU_CHAMPIONSHIP:
                        cgame.teamPlayer = cycle(cgame.teamPlayer, next, 16);
                        break;
                }
                break;
            case ITEM_VOLUME:
                volume = cycle(volume, next, 10);
                setVolume();
                break;
        }
    }

    /**
     * Every key is ignored while active is false, which setType(TYPE_LOGO) arranges until
     * drawLogo's first phase.
     */
    public void keyPressed(final int key) {
        if (!active) {
            return;
        }
        switch (type) {
            // Any key skips the logo or the splash.
            case TYPE_LOGO:
            case TYPE_SPLASH:
                goBack();
                break;
            case TYPE_HELP:
            case TYPE_ABOUT:
                switch (gameCanvas.getGameAction(key)) {
                    case Canvas.UP:
                        if (selected > 0) {
                            --selected;
                        }
                        break;
                    case Canvas.DOWN:
                        // Scrolls one line at a time and stops where the last page is full.
                        if ((selected + PAGE_SIZE) < itemCount) {
                            ++selected;
                        }
                        break;
                    case Canvas.FIRE:
                        goBack();
                        break;
                }
                break;
            case TYPE_GAME:
                cgame.keyPressed(key);
                break;
            case TYPE_GROUP:
                // After a played match, gameOver puts the game screen back directly without
                // setType. Otherwise goBack goes to prevType, which setType set to TYPE_CONTINUE.
                if (cgame.gamePlayed) {
                    cgame.gamePlayed = false;
                    if (cgame.gameOver) {
                        type = TYPE_GAME;
                    } else {
                        goBack();
                    }
                } else {
                    goBack();
                }
                break;
            default:
                switch (gameCanvas.getGameAction(key)) {
                    case Canvas.UP:
                        // UP and DOWN wrap from the first item to the last and back.
                        selected = cycle(selected, false, itemCount);
                        break;
                    case Canvas.DOWN:
                        selected = cycle(selected, true, itemCount);
                        break;
                    case Canvas.LEFT:
                        if (items[selected] < 0) {
                            adjustItem(items[selected], false);
                        }
                        break;
                    case Canvas.RIGHT:
                        if (items[selected] < 0) {
                            adjustItem(items[selected], true);
                        }
                        break;
                    case Canvas.FIRE:
                        performAction(items[selected]);
                        break;
                }
                break;
        }
    }

    /**
     * Releases matter only during play, so only CGame receives them.
     */
    public void keyReleased(final int key) {
        if (type == TYPE_GAME) {
            cgame.keyReleased(key);
        }
    }

    /**
     * Opens the store without creating it, so a missing store throws and the result stays false.
     * Returns true only when exactly one record exists, and reads it into cgame only when load is
     * true.
     */
    private boolean loadSave(final boolean load) {
        boolean res = false;

        try {
            final RecordStore rs = RecordStore.openRecordStore("ihff_save", false);
            if (rs.getNumRecords() == 1) {
                res = true;
                if (load) {
                    final RecordEnumeration re = rs.enumerateRecords(null, null, true);
                    final ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(re.nextRecordId()));
                    final DataInputStream dis = new DataInputStream(bais);

                    // The fields come in the order saveGame writes them: team, 12 bytes, two
                    // counters, a 2-byte char, 16 bytes, two bytes and 16 bytes, 51 bytes in all.
                    cgame.teamPlayer = dis.readByte();
                    dis.read(cgame.Final, 0, 12);
                    cgame.gameNum = dis.readByte();
                    cgame.myGameNum = dis.readByte();
                    cgame.group = dis.readChar();
                    dis.read(cgame.teamScores, 0, 16);
                    cgame.day = dis.readByte();
                    cgame.matchType = dis.readByte();
                    dis.read(CGame.teamPlace, 0, 16);
                }
            }
            rs.closeRecordStore();

        } catch (final Exception e) {
        }
        return res;
    }

    /**
     * Advances the loading bar after each group of images. Any failure is logged and skips the
     * remaining loads, which leaves those fields as they were.
     */
    public void loadImages() {
        gameCanvas.drawLoadingBar(0);
        try {
            // The icons may already exist from the constructor, so they are loaded only when
            // missing.
            if (iconImages == null) {
                iconImages = CCanvas.loadSprites(Image.createImage("/img/menu_icon.png"), ICON_COUNT, 1);
            }
            gameCanvas.drawLoadingBar(10);
            logoImage = Image.createImage("/img/logo.png");
            gameCanvas.drawLoadingBar(20);
            splashImage = Image.createImage("/img/splash.png");
            gameCanvas.drawLoadingBar(30);
            mainBg = Image.createImage("/img/menu_main.png");
            gameCanvas.drawLoadingBar(40);
            menuBg = Image.createImage("/img/menu.png");
            gameCanvas.drawLoadingBar(50);
            itemsImage = Image.createImage("/img/menu_items.png");
            gameCanvas.drawLoadingBar(60);
            final Image[] img = CCanvas.loadSprites(Image.createImage("/img/menu_cell.png"),
                                                    1, CELL_IMAGE_COUNT);
            cellImages[0] = img[0];
            cellImages[1] = img[1];
            gameCanvas.drawLoadingBar(75);
            // One flag per team, read from /img/flags/0.png to /img/flags/15.png.
            for (int i = 0; i < 16; ++i) {
                flagImages[i] = Image.createImage("/img/flags/" + i + ".png");
            }
            gameCanvas.drawLoadingBar(90);
            cellImage = Image.createImage("/img/cell.png");
            gameCanvas.drawLoadingBar(100);
        } catch (final Exception e) {
            System.err.println("CMenu.loadImages(): " + e.toString());
        }
    }

    /**
     * Always clears the screen. When the menu is already loaded it stops there; otherwise it frees
     * the game resources before loading the menu images, so both sets are not in memory at once.
     */
    private void releaseGame(final boolean menu, final boolean full) {
        gameCanvas.scrGrap.setColor(0);
        gameCanvas.scrGrap.fillRect(0, 0, 240, 320);
        if (loaded) {
            return;
        }
        cgame.release(menu, full);
        CCanvas.cleanMem();
        loadImages();
        loaded = true;
    }

    /**
     * Fixed parents for the top-level screens; the main menu has none. Every other screen returns
     * to prevType.
     */
    private void goBack() {
        switch (type) {
            case TYPE_LOGO:
                setType(TYPE_SPLASH);
                break;
            case TYPE_SPLASH:
            case TYPE_HELP:
            case TYPE_ABOUT:
            case TYPE_MENU_GAME:
                setType(TYPE_MENU_MAIN);
                break;
            case TYPE_MENU_MAIN:
                break;
            case TYPE_MENU_CHAMPIONSHIP:
            case TYPE_MENU_FRIENDLY_MATCH:
                setType(TYPE_MENU_GAME);
                break;
            default:
                setType(prevType);
                break;
        }
    }

    /**
     * Steps idx by one and wraps within 0 to count - 1: cycle(9, true, 10) gives 0 and cycle(0,
     * false, 4) gives 3.
     */
    private byte cycle(final int idx, final boolean next, final int count) {
        int i = idx;
        if (next) {
            if (++i >= count) {
                i = 0;
            }
        } else if (--i < 0) {
            i = count - 1;
        }
        return (byte) i;
    }

    /**
     * Creates the store if it is absent. Only a store with exactly one record is read: a flag
     * byte, then volume. Otherwise, or on any exception, the defaults stay.
     */
    private void loadSettings() {
        try {
            final RecordStore rs = RecordStore.openRecordStore("values", true);
            if (rs.getNumRecords() == 1) {
                final RecordEnumeration re = rs.enumerateRecords(null, null, true);
                final ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(re.nextRecordId()));
                final DataInputStream dis = new DataInputStream(bais);
                final byte b = dis.readByte();
                volume = dis.readByte();
                Sounds= (b & 1) == 1;
                Melody = (b & 2) == 2;
                Replay = (b & 4)  == 4;
            }
            rs.closeRecordStore();
        } catch (final Exception e) {
        }
    }

    /**
     * Drops every menu image reference. The icon loop indexes iconImages, so the array must be
     * loaded when this runs.
     */
    public void release() {
        for (byte i = 0; i < ICON_COUNT; ++i) {
            iconImages[i] = null;
        }
        iconImages = null;
        splashImage = null;
        logoImage = null;
        mainBg = null;
        cellImages[0] = null;
        cellImages[1] = null;
        itemsImage = null;
        menuBg = null;
        cellImage = null;
        for (int i = 0; i < 16; ++i) {
            flagImages[i] = null;
        }
        loaded = false;
    }

    /**
     * Only acts while the menu is loaded. It shows a black screen with an empty loading bar, then
     * frees the images and asks CCanvas to clean memory.
     */
    private void unloadMenu() {
        if (loaded) {
            gameCanvas.scrGrap.setColor(0);
            gameCanvas.scrGrap.fillRect(0, 0, 240, 320);
            gameCanvas.drawLoadingBar(0);
            release();
            CCanvas.cleanMem();
            loaded = false;
        }
    }

    /**
     * Creates the store if needed and keeps a single record, adding it the first time and
     * overwriting it afterwards. Returns true only if every write succeeds, and always closes the
     * store.
     */
    private boolean saveGame() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("ihff_save", true);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            dos.writeByte(cgame.teamPlayer);
            dos.write(cgame.Final, 0, 12);
            dos.writeByte(cgame.gameNum);
            dos.writeByte(cgame.myGameNum);
            dos.writeChar(cgame.group);
            dos.write(cgame.teamScores, 0, 16);
            dos.writeByte(cgame.day);
            dos.writeByte(cgame.matchType);
            // the group places, through which the qualification round's games are read
            dos.write(CGame.teamPlace, 0, 16);

            final byte[] data = baos.toByteArray();
            // An empty store gets its first record; otherwise the existing one is replaced, so
            // loadSave keeps finding exactly one.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                final RecordEnumeration re = rs.enumerateRecords(null, null, true);
                rs.setRecord(re.nextRecordId(), data, 0, data.length);
            }
            return true;
        } catch (final Exception e) {
            return false;
        } finally {
            closeStore(rs);
        }
    }

    /**
     * Every switch first stores the old screen as prevType and captures the item under the cursor
     * in teamSelect before the cursor resets. It then re-enables keys and clears the text, items,
     * cursor and tick.
     */
    public void setType(final byte t) {
        prevType = type;
        teamSelect = (byte) items[selected];
        active = true;
        text = null;
        itemCount = selected = 0;
        type = t;
        animTick = 0;
        switch (type) {
            case TYPE_LOGO:
                // Loads the menu images if needed and disables keys until drawLogo's first phase
                // has run.
                releaseGame(true, true);
                active = false;
                break;
            case TYPE_MENU_MAIN:
                items[0] = ITEM_GAME;
                items[1] = ITEM_HELP;
                items[2] = ITEM_SETTINGS;
                items[3] = ITEM_ABOUT;
                items[4] = ITEM_EXIT;
                itemCount = 5;
                break;
            case TYPE_MENU_OPTIONS:
                items[0] = ITEM_MELODY;
                items[1] = ITEM_SOUNDS;
                items[2] = ITEM_VOLUME;
                items[3] = ITEM_REPLAY;
                itemCount = 4;
                break;
            case TYPE_MENU_FRIENDLY_MATCH:
                // Makes the two sides different by moving the opponent up one, or down one when
                // the player has the last team, 15. Both at 15 give opponent 14.
                if (cgame.teamEnemy == cgame.teamPlayer) {
                    cgame.teamEnemy += ((cgame.teamPlayer < 15) ? 1 : -1);
                }
                items[0] = ITEM_PLAYER;
                items[1] = ITEM_OPPONENT;
                items[2] = ITEM_TIME;
                items[3] = ITEM_START;
                itemCount = 4;
                break;
            case TYPE_MENU_GAME:
                // Continue is offered only when a save record exists.
                if (loadSave(false)) {
                    items[0] = ITEM_CONTINUE;
                    items[1] = ITEM_CHAMPIONSHIP;
                    items[2] = ITEM_FRIENDLY;
                    itemCount = 3;
                } else {
                    items[0] = ITEM_CHAMPIONSHIP;
                    items[1] = ITEM_FRIENDLY;
                    itemCount = 2;
                }
                break;
            case TYPE_MENU_CHAMPIONSHIP:
                // Starts a fresh championship each time this screen is entered.
                cgame.newGame();
                items[0] = ITEM_PLAYER;
                items[1] = ITEM_VIEW_GROUP;
                items[2] = ITEM_START;
                itemCount = 3;
                break;
            case TYPE_GAME:
                unloadMenu();
                sndStop();
                break;
            case TYPE_TEAM_SELECTION:
                items[0] = ITEM_COUNTRY;
                itemCount = 1;
                break;
            case TYPE_MENU_INGAME:
                // Loads the menu images while keeping the game, and forces Back to open the exit
                // confirmation.
                releaseGame(false, false);
                prevType = TYPE_EXIT_MATCH;
                items[0] = ITEM_RETURN;
                items[1] = ITEM_SETTINGS;
                items[2] = ITEM_EXIT_MATCH;
                itemCount = 3;
                break;
            case TYPE_GROUP:
                // After a played match, Save is offered again and Back leads to the continue menu.
                if (cgame.gamePlayed) {
                    saveDone = false;
                    releaseGame(true, false);
                    prevType = TYPE_CONTINUE;
                }
                drawGroupView();
                break;
            case TYPE_CONTINUE:
                // prevType is forced so that Back on this screen asks to confirm leaving.
                cgame.setType((byte) 0);
                prevType = TYPE_EXIT_MATCH;
                items[0] = ITEM_NEXT_MATCH;
                items[1] = ITEM_VIEW_GROUP;
                itemCount = 2;
                if (!saveDone) {
                    items[2] = ITEM_SAVE;
                    itemCount = 3;
                }
                break;
            case TYPE_SOUND:
                text = "Включить звуки?";
                // No comes first, so the cursor starts on No.
                items[0] = ITEM_NO;
                items[1] = ITEM_YES;
                itemCount = 2;
                break;
            case TYPE_EXIT_MATCH:
                text = "Вы уверены?";
                items[0] = ITEM_NO;
                items[1] = ITEM_YES;
                itemCount = 2;
                break;
            case TYPE_ABOUT:
                buildAboutText();
                break;
            case TYPE_HELP:
                buildHelpText();
                break;
        }
    }

    /**
     * Maps volume 0 to 9 onto levels 0 to 90. Nothing happens when there is no player or the
     * player has no volume control.
     */
    public void setVolume() {
        if (sndVolume != null) {
            sndVolume.setLevel((volume * 10));
        }
    }

    private void startMusic() {
        // Creates a player only when the music is on and none exists, so repeated calls never
        // stack players.
        if (Melody && (sndSplash == null)) {
            try {
                sndSplash = Manager.createPlayer(getClass().getResourceAsStream("/snd/splash.mid"), "audio/midi");
                sndSplash.realize();
                sndVolume = (VolumeControl) sndSplash.getControl("VolumeControl");
                // The level is applied before start, so the loop begins at the stored volume.
                setVolume();
                sndSplash.setLoopCount(10);
                sndSplash.start();
            } catch (final Exception e) {
               System.err.println("CMenu.startMusic(): " + e.toString());
            }
        }
    }

    /**
     * Stops and closes the player, then clears the field so startMusic can make a new one.
     * Exceptions are ignored.
     */
    public void sndStop() {
        try {
            if (sndSplash != null) {
                sndSplash.stop();
                sndSplash.close();
                sndSplash = null;
            }
        } catch (final Exception e) {
        }
    }

    // picks the next team, skipping the one already taken
    private byte cycleTeam(final byte i, final byte i2, final boolean next) {
        // For example, i 3 and i2 4 going forward give 5; i 15 and i2 0 give 1 after wrapping.
        byte idx = cycle(i, next, 16);
        if (idx == i2) {
            idx = cycle(idx, next, 16);
        }
        return idx;
    }

    /**
     * Packs the flags into bits 0 to 2 in the order loadSettings reads them. Sounds on, Melody off
     * and Replay on store 5, then the volume byte follows. Failures are ignored.
     */
    public void writeValues() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("values", true);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            dos.writeByte((byte) ((Sounds ? 1 : 0) | (Melody ? 2 : 0) | (Replay ? 4 : 0)));
            dos.writeByte(volume);
            final byte[] data = baos.toByteArray();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                final RecordEnumeration re = rs.enumerateRecords(null, null, true);
                rs.setRecord(re.nextRecordId(), data, 0, data.length);
            }
        } catch (final Exception e) {
        } finally {
            closeStore(rs);
        }
    }

    // Closes a record store that was opened, also after a failed write
    private static void closeStore(final RecordStore rs) {
        // Exceptions on close are swallowed, so it can run in a finally block without hiding the
        // earlier result.
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (final Exception e) {
        }
    }
}
