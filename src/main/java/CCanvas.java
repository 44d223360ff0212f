/*
 * Draws the game into a 240x320 off-screen image, copies it to the display, and supplies drawing
 * helpers for the menu: a bitmap font cut from one sprite sheet, text measuring and wrapping,
 * triangles, a loading bar and sprite slicing. keyPressed and keyReleased only record keys; each
 * draw call then runs handleInput, lets the menu draw, and forces a repaint, in that order.
 * imageColorsChange recolours an image resource by patching four palette entries in its bytes and
 * rewriting the chunk CRC before decoding. quit saves the menu's values, destroys the MIDlet and
 * starts the exit-time manager only once per run.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class CCanvas
extends Canvas {

    private Hockey  hockey = null;
    private CTimer  timer = null;

    /**
     * Offset of the 240x320 play area inside the off-screen image; the constructor makes the
     * buffer exactly W by H, so both come out as 0.
     */
    public  int     xCan;
    public  int     yCan;

    private CMenu   menu  = null;
    /**
     * Off-screen buffer that every drawing method here targets through scrGrap; paint only copies
     * it to the screen.
     */
    public  Image   scrImg = null;
    public  Graphics scrGrap = null;


    public static final int H = 320;
    public static final int W = 240;

    /**
     * While true, draw skips input handling, menu drawing and repainting, but still returns its
     * value.
     */
    public boolean  pause = false;
    private boolean keyPending = false;
    /**
     * A held repeating key is passed to the menu once every keyRepeatPeriod calls of handleInput.
     */
    private final byte keyRepeatPeriod = 4;
    private byte keyRepeatCounter = 0;
    private int lastKey = 0;
    private int lastReleasedKey = 0;
    private boolean keyReleasedPending = false;
    
    /**
     * Requests garbage collection and sleeps 30 ms to give it time; any exception, including an
     * interrupt, is ignored.
     */
    public static void cleanMem() {
        try {
            System.gc();
            Thread.sleep(30);
        } catch (Exception e) {} 
    }

    /**
     * Built lazily on the first updateCrc call; imageColorsChange allocates it before computing
     * and drops it afterwards, so initCrcTable must never run while it is null.
     */
    private long[] crcTable;
    private int crcTableReady = 0;
    /**
     * Table-driven CRC-32 step: the running value is XORed with each byte and looked up one byte
     * at a time. The & 0xFF turns a negative Java byte back into an index from 0 to 255.
     */
    private long updateCrc(long crc, byte[] buf, int offset, int len) {
        long c = crc;
        int n;
        if (crcTableReady == 0) {
            initCrcTable();
        }
        for (n = 0; n < len; n++) {
            c = crcTable[(int) ((c ^ buf[n + offset]) & 0xFF)]
                    ^ (c >> 8);
        }
        return c;
    }
    /**
     * Standard CRC-32 framing: start from all ones and invert the result, which gives the value a
     * PNG chunk stores.
     */
    private long crc32(byte[] buf, int offset, int len) {
        return updateCrc(0xffffffffL, buf, offset, len) ^ 0xffffffffL;
    }
    /**
     * Builds the 256 entries of the reflected CRC-32 table by shifting each byte value right eight
     * times, XORing the polynomial whenever the low bit is 1.
     */
    private void initCrcTable() {
        long c;
        int n, k;
        for (n = 0; n < 256; n++) {
            c = n;
            for (k = 0; k < 8; k++) {
                if ((c & 1) == 1)
                    c = 0xedb88320L ^ (c >> 1);
                else
                    c = c >> 1;
            }
            crcTable[n] = c;
        }
        crcTableReady = 1;
    }

    /**
     * Draws size horizontal or vertical lines that grow by one pixel per side from the apex at
     * (x0, y0): 0 widens downward, 1 upward, 2 to the right and 3 to the left. Any other direction
     * draws nothing.
     */
    public void drawTriangle(int x0, int y0, int direction, int size) {
        for (byte i = 0; i < size; i++) {
            switch(direction) {
                case 0:
                    scrGrap.drawLine(x0 - i, y0 + i, x0 + i, y0 + i);
                    break;
                case 1:
                    scrGrap.drawLine(x0 - i, y0 - i, x0 + i, y0 - i);
                    break;
                case 2:
                    scrGrap.drawLine(x0 + i, y0 - i, x0 + i, y0 + i);
                    break;
                case 3:
                    scrGrap.drawLine(x0 - i, y0 - i, x0 - i, y0 + i);
                    break;
            }
        }
    }

    // offset of a palette entry inside the chunk whose type field starts at chunkOffset
    private int paletteOffset(int chunkOffset, int entry) {
        // Skips the 4-byte chunk type, then 3 RGB bytes per entry; entry 2 of a chunk at 52 starts
        // at 52 + 4 + 6 = 62.
        return chunkOffset + 4 + entry * 3;
    }

    /**
     * Returns null if the resource cannot be read or decoded, since both failures are caught.
     */
    public Image imageColorsChange(int pltype, int team, String path) {
        // Copies the four RGB colours for this player type and team; the writes below put colour
        // 3, 1, 0 and 2 into palette entries 2 to 5.
        byte imgColors[][] = new byte[4][3];
        for (int i=0; i<4; i++) {
            for (int j=0; j<3; j++) {
                imgColors[i][j] = CGame.plcolors[pltype][team][i][j];
            }
        }
        InputStream is = this.getClass().getResourceAsStream(path);
        DataInputStream ds = new DataInputStream(is);
        Image img = null;
        try {
            byte imdata[] = new byte[ds.available()];
            ds.read(imdata);
            // palette chunk type starts at byte 52; the first two entries are kept
            int chunkOffset = 52;
            int off = paletteOffset(chunkOffset, 2);
            imdata[off+0] = (byte)imgColors[3][0];
            imdata[off+1] = (byte)imgColors[3][1];
            imdata[off+2] = (byte)imgColors[3][2];
            off += 3;
            imdata[off+0] = (byte)imgColors[1][0];
            imdata[off+1] = (byte)imgColors[1][1];
            imdata[off+2] = (byte)imgColors[1][2];
            off += 3;
            imdata[off+0] = (byte)imgColors[0][0];
            imdata[off+1] = (byte)imgColors[0][1];
            imdata[off+2] = (byte)imgColors[0][2];
            off += 3;
            imdata[off+0] = (byte)imgColors[2][0];
            imdata[off+1] = (byte)imgColors[2][1];
            imdata[off+2] = (byte)imgColors[2][2];
            // The table must exist before crc32 runs; resetting the ready flag makes updateCrc
            // fill it again.
            crcTable = new long[256];
            crcTableReady = 0;
            // recompute the CRC of the modified chunk
            int length = readInt(imdata, chunkOffset - 4);
            long crc32 = crc32(imdata, chunkOffset, length + 4);
            writeInt((int)crc32, imdata, chunkOffset + 4 + length);
            ds.close();
            try {
                img = Image.createImage(imdata, 0, imdata.length);
            } catch (Exception e){
                System.err.println("Error create Image: " + e.toString());
            }
        } catch (Exception e) {}
        crcTable = null;
        return img;
    }
    /**
     * Big-endian read; the top byte is left unmasked so its sign becomes the sign of the int.
     */
    private int readInt(byte[] b, int off) {
        return b[off] << 24
                | (b[off + 1] & 0x0000ff) << 16
                | (b[off + 2] & 0x0000ff) << 8
                | (b[off + 3] & 0x0000ff);
    }
    /**
     * Big-endian write, the inverse of readInt.
     */
    private void writeInt(int i, byte[] buf, int off) {
        buf[off + 3] = (byte)(i & 0x000000ff);
        buf[off + 2] = (byte)((i >> 8) & 0x000000ff);
        buf[off + 1] = (byte)((i >> 16) & 0x000000ff);
        buf[off + 0] = (byte)((i >> 24) & 0x000000ff);
    }

    private static final int SOFT_KEY_LEFT = -6;
    private static final int SOFT_KEY_RIGHT = -7;

    public char[] chars  = new char[10];
    public byte hFont = 0;
    /**
     * One glyph per charIndex result, 0 to 81; charWidths has the same 82 entries.
     */
    private Image[] fontImages = new Image[82];
    private static final byte FONT_IMAGE_COUNT = 82;

    /**
     * Horizontal advance in pixels for each glyph index, used by the drawing and measuring
     * methods.
     */
    private static final byte[] charWidths
        = new byte[] {
            6,6,6,6,5,5,6,5,2,4,5,4,8,6,6,5, // a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p 
            6,6,5,6,6,6,8,6,6,5,5,3,5,5,5,4, // q, r, s, t, u, v, w, x, y, z, 0, 1, 2, 3, 4, 5 
            5,4,5,5,2,2,3,3,3,5,2,3,4,7,4,4, // 6, 7, 8, 9, ., ,, /, (, ), ?, !, -, :, @, +, space 
            6,6,6,6,6,5,7,5,8,5,6,6,5,5,8,5, // *, #, А, Б, В, Г, Д, Е, Ж, З, И, Й, К, Л, М, Н
            6,5,5,6,6,5,8,6,6,5,8,9,5,7,5,6,7,6 // О, П, Р, С, Т, У, Ф, Х, Ц, Ч, Ш, Щ, Ъ, Ы, Ь, Э, Ю, Я
    };

    /**
     * Cuts the sheet into equal frames in row-major order: with xFrames = 4, frame 5 comes from
     * column 1, row 1. Returns null if any cut fails.
     */
    public static Image[] loadSprites(Image srcImg, int xFrames, int yFrames) {
        try { 
            Image[] imgs = new Image[xFrames * yFrames];
            int w = srcImg.getWidth()/xFrames;
            int h = srcImg.getHeight()/yFrames;
            for (byte i=0; i < xFrames*yFrames; i++) { 
                imgs[i] = Image.createImage(srcImg, w*(i%xFrames), h*(i/xFrames), w, h, 0);          
            }
            return imgs;
        } catch(Exception e) { 
            System.err.println("CCanvas.loadSprites: " + e.toString());
        }
        return null;
    }

    /**
     * The sheet is a 10x9 grid but only the first 82 cells are cut; space, index 47, is column 7
     * of row 4. hFont takes the cell height for vertical anchoring.
     */
    private void loadFonts() {
        try {
            int xFrames = 10;
            int yFrames = 9;
            Image imgs = Image.createImage("/img/font_small.png");
            int w = imgs.getWidth()/xFrames;
            int h = imgs.getHeight()/yFrames;
            hFont = (byte)h;
            for (byte i=0; i < FONT_IMAGE_COUNT; i++) {
                fontImages[i] = Image.createImage(imgs, w*(i%xFrames), h*(i/xFrames), w, h, 0);
            }
            imgs = null;
        } catch(Exception e) { 
            System.err.println("Fonts loading error!");
        }
    }

    /**
     * Anchoring: without LEFT, x moves back by the full width, or half with HCENTER, so a 30 px
     * string centred at 120 starts at 105. Without TOP, y moves up by hFont, or half with VCENTER.
     * Glyphs are then placed left to right by their advance widths.
     */
    public void drawString(String str, int x, int y, int anchor) {
        int W = 0;
        if ( (anchor & Graphics.LEFT) != Graphics.LEFT) {
            W = stringWidth(str);
            if ( (anchor & Graphics.HCENTER ) == Graphics.HCENTER ) W >>= 1;
            x -= W;
        } 
        if ( (anchor & Graphics.TOP) != Graphics.TOP) {
            int H = hFont;
            if ( (anchor & Graphics.VCENTER) == Graphics.VCENTER ) H >>= 1;
            y -= H;
        }    
        for ( int i=0; i<str.length(); i++) { 
            int ci = charIndex(str.charAt(i));
            if (ci != -1) {
                scrGrap.drawImage(fontImages[ci], x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += charWidths[ci];
        }
    }

    /**
     * Same anchoring and drawing as drawString, applied to chars[off] up to chars[off + len - 1].
     */
    public void drawChars(char[] chars, int off, int len, int x, int y, int anchor) {
        int W = 0;
        if ( (anchor & Graphics.LEFT) != Graphics.LEFT) {
            W = stringWidth(chars, off, len);
            if ( (anchor & Graphics.HCENTER ) == Graphics.HCENTER ) W >>= 1;
            x -= W;
        } 
        if ( (anchor & Graphics.TOP) != Graphics.TOP) {
            int H = hFont;
            if ( (anchor & Graphics.VCENTER) == Graphics.VCENTER ) H >>= 1;
            y -= H;
        }    
        for ( int i=off; i<off+len; i++) { 
            int ci = charIndex(chars[i]);
            if (ci != -1) {
                scrGrap.drawImage(fontImages[ci], x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += charWidths[ci];
        }
    }

    /**
     * Fills textOffsets with start and end-exclusive pairs, [2k] and [2k+1] for line k, and
     * returns the line count, which is 1 even for an empty string. The array must hold twice the
     * number of lines. A break is considered only when a space is reached, and only if an earlier
     * space lies inside the current line. Example: for "ab cd ef", when "ab cd" is too wide the
     * lines are 0..2 and 3..8.
     */
    public byte textPrepare(String str, int maxWidth, int[] textOffsets) {
        int textSize = str.length();
        byte numLines = 0;
        int startLastSpace = 0;
        textOffsets[0] = 0;
        for (int i = 0; i < textSize; i++) {
            char c = str.charAt(i);
            switch (c) {
                case ' ':
                    if (startLastSpace > textOffsets[numLines<<1] && stringWidth(str.substring(textOffsets[numLines<<1], i)) > maxWidth) {
                        textOffsets[(numLines<<1)+1] = startLastSpace;
                        numLines++;
                        // continue scanning right after the last space that fitted
                        i = startLastSpace;
                        textOffsets[numLines<<1] = i + 1;
                        break;
                    }
                    startLastSpace = i;                
                break;
                // A newline always ends the line; the newline itself belongs to neither line.
                case '\n':
                    textOffsets[(numLines<<1)+1] = i;
                    numLines++;
                    textOffsets[numLines<<1] = i + 1;
                break;
            }
        }
        textOffsets[(numLines<<1)+1] = textSize;
        numLines++;
        return numLines;
    }

    /**
     * repaint only queues a paint; serviceRepaints waits until it has run, so the buffer the menu
     * just drew reaches the screen before this call returns.
     */
    public int draw() {
        if (!pause) {
            handleInput();
	          menu.draw();
            repaint();
            serviceRepaints();
        }
        return 50;
    }

    /**
     * Sums advance widths; unknown characters count with the width of '.', just as they are drawn.
     */
    public int stringWidth(String str) {
        int width = 0;
        int ci = 0;
        for ( int i=0; i<str.length(); i++) { 
            ci = charIndex(str.charAt(i));
            width += charWidths[ci];
        }
        return width;
    }

    public int stringWidth(char[] chars, int off, int len) {
        int width = 0;
        int ci = 0;
        for ( int i=off; i<off+len; i++) { 
            ci = charIndex(chars[i]);
            width += charWidths[ci];
        }

        return width;
    }

    /**
     * Latin letters of either case share glyphs 0 to 25, digits map to 26 to 35, and the
     * contiguous Cyrillic а to я and А to Я map to 50 to 81, so 'Ж' gives 50 + 6 = 56. Cyrillic
     * letters outside those ranges fall through to '.'.
     */
    private int charIndex(char ch) {
        switch(ch) {
            case ' ': return 47;
            case '!': return 42;
            case '#': return 49;
            case '(': return 39;
            case ')': return 40;
            case '*': return 48;
            case '+': return 46;
            case ',': return 37;
            case '-': return 43;
            case '.': return 36;
            case '/': return 38;
            case ':': return 44;
            case '?': return 41;
            case '@': return 45;
            default:
                if (ch >= 'a' && ch <= 'z') {
                    return ch - 'a';        // a-z
                }
                if (ch >= 'A' && ch <= 'Z') {
                    return ch - 'A';        // A-Z
                }
                if (ch >= '0' && ch <= '9') {
                    return 26 + (ch - '0');
                }
                if (ch >= 'а' && ch <= 'я') {
                    return 50 + ch - 'а';
                }
                if (ch >= 'А' && ch <= 'Я') {
                    return 50 + ch - 'А';
                }
                // unknown chars are drawn as '.'
                return 36;
        }
    }

    /**
     * a is a percentage: the fill is a * 78 / 100 pixels, so 50 gives 39. The bar is 80 px wide at
     * x = (240 - 80) >> 1 = 80, y = 170, below the centred caption. Drawing order is black rounded
     * background, blue fill, white outline, then a highlight line.
     */
    public void drawLoadingBar(int a) {
        drawString("Загрузка...", W>>1, H>>1, Graphics.HCENTER|Graphics.VCENTER);
        int width  = 80;
        int height = 7;
        int x = W-width  >> 1;
        int y = 170;
        int fill = a*(width - 2)/100;
        int borderWidth  = 2;
        scrGrap.setColor(0x000000);
        scrGrap.fillRoundRect(x-borderWidth, y, width+(borderWidth<<1), height, height, height);
        if (a > 0) {
            scrGrap.setColor(0x8181BE);
            scrGrap.fillRect(x, y + 1, fill, height - 1);
        }
        scrGrap.setColor(0xFFFFFF);
        scrGrap.drawRoundRect(x-borderWidth, y, width+(borderWidth<<1), height, height, height);
        scrGrap.drawLine(x+borderWidth, y+borderWidth, x+width-borderWidth, y+borderWidth);
        repaint();
        try {
            Thread.sleep(30);
        } catch (Exception e) {} 
    }

    /**
     * scrGrap is used right after the try, so creating the off-screen image must succeed. Fonts
     * are loaded before the menu is created, and the timer is created and started last.
     */
    public CCanvas(Hockey hock) {
        hockey = hock;
        setFullScreenMode(true);
        int sWidth  = W;
        int sHeight = H;
        try {
            scrImg = Image.createImage(sWidth, sHeight);
            scrGrap = scrImg.getGraphics();
        } catch (Exception e) {}
        scrGrap.setColor(0x000000);
        scrGrap.fillRect(0, 0, sWidth, sHeight);
        xCan  = sWidth - W >> 1;
        yCan  = sHeight - H >> 1;
        scrGrap.setClip(xCan, yCan, W, H);
        loadFonts();
        menu  = new CMenu(this);
        
        timer = new CTimer(this);
        timer.start();
    }

    public void paint(Graphics g) {
        g.drawImage(scrImg, yCan, xCan, Graphics.TOP | Graphics.LEFT);
    }

    private void releaseResources() {}

    // the keypad's 2, 4, 6, 8 and 5 act as the arrows and fire (MicroEmulator maps them to no game action)
    public int getGameAction(int key) {
        // Because this override is public, shouldClearKey and any other caller see these mappings
        // too.
        switch (key) {
            case Canvas.KEY_NUM2: return Canvas.UP;
            case Canvas.KEY_NUM4: return Canvas.LEFT;
            case Canvas.KEY_NUM6: return Canvas.RIGHT;
            case Canvas.KEY_NUM8: return Canvas.DOWN;
            case Canvas.KEY_NUM5: return Canvas.FIRE;
        }
        return super.getGameAction(key);
    }

    // diagonal keys keep repeating while held
    private boolean shouldClearKey(int key) {
        // A pending key is cleared after one use only if it is neither a diagonal numeral nor a
        // direction action, so both diagonals and directions keep repeating while held.
        boolean a1, a2;
        switch (key) {
            case Canvas.KEY_NUM1: case Canvas.KEY_NUM3: case Canvas.KEY_NUM7: case Canvas.KEY_NUM9: a1 = false; break; 
            default: a1 = true;
        }
        int gameAction = getGameAction(key);
        switch (gameAction) {
            case Canvas.UP: case Canvas.DOWN: case Canvas.LEFT: case Canvas.RIGHT: a2 = false; break; 
            default: a2 = true;
        }
        return (a1 && a2);
    }

    /**
     * Only records the key; the menu is called later from handleInput. Resetting the counter makes
     * the next handleInput act at once, and a newer press replaces an unhandled older one.
     */
    public void keyPressed(int key) {
        lastKey = key;
        keyPending = true;
        keyRepeatCounter = 0;
    }

    private void handleInput() {
        if (keyPending) {
            // The counter cycles 0 to 3, so a held repeating key fires on calls 1, 5, 9 and so on.
            if (keyRepeatCounter == 0) {
                switch (lastKey) {
                    case  SOFT_KEY_LEFT:  menu.commandAction(true);  break;
                    case  SOFT_KEY_RIGHT: menu.commandAction(false); break;
                    default:              menu.keyPressed(lastKey);  break;
                }
                if (shouldClearKey(lastKey)) keyPending = false;
            }   
            keyRepeatCounter++;
            if (keyRepeatCounter == keyRepeatPeriod) {
                keyRepeatCounter = 0;
            }
        }
        // A release ends any repeat, then goes to the menu; it is handled after the press code in
        // the same call.
        if (keyReleasedPending) {
            keyReleasedPending = false;
            keyPending = false;
            menu.keyReleased(lastReleasedKey);
        }
    }

    /**
     * Deferred like keyPressed, so the release reaches the menu only on the next handleInput.
     */
    public void keyReleased(int key) {
        lastReleasedKey = key;
        keyReleasedPending = true;
    }
    /////////////////VSERV
    static MIDlet vservMidlet;
    static boolean isEndInstanceRunning = false;
    static Hashtable configHashTable;

    /**
     * Values are saved before the MIDlet is destroyed. The static flag lets only the first quit
     * build the configuration and call showAtEnd; later calls return after destroyApp.
     */
    public void quit() {
        releaseResources();
        menu.writeValues();
        hockey.destroyApp(false);
        vservMidlet = hockey;
        if (isEndInstanceRunning) {
            return;
        }
        isEndInstanceRunning = true;
        configHashTable = new Hashtable();
        configHashTable.put("cache", "<ZONE_ID>");
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("viewMandatory", "false");
        configHashTable.put("zoneId", "<ZONE_ID>");
        configHashTable.put("showAt", "both");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("showAds", "true");
        VservManager vservManager = new VservManager(vservMidlet, configHashTable);
        vservManager.showAtEnd();
    }
    /////////////////END VSERV
    
    public void sndStop() {
      menu.sndStop();
    }
}
