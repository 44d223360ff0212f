/*
 * Runs one hockey match and the championship around it on a MIDP canvas. Each call to draw
 * dispatches on state to a handler that both advances the game and paints it, stepping through its
 * own phase counter with the shared xanim and yanim animation values, which setState zeroes.
 * During live play updateWorld runs player AI, movement, collisions and the puck, and detects
 * goals, fouls, captures and long holds; drawScene then paints the rink, puck, players and boards
 * around an eased camera. Between matches, start, getOpponent, cpuGameResult, computeMatchType and
 * onMatchEnd walk a fixed schedule from two group rounds into knockout games, keeping points in
 * teamScores and the current table or pairings in Final. Positions are world units that convert
 * divides by 10 into pixels, on a 3000 by 6000 rink; loadImages and loadPlayerImages must run
 * before drawing, and release drops the images again.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class CGame {
    /**
     * Target of all painting through scrGrap and its text helpers; it also maps key codes to game
     * actions and draws the loading bar.
     */
    private CCanvas gameCanvas;
    /**
     * Read for the Replay and Sounds switches, the friendly period choice and the sound volume;
     * setType on it switches menu screens when a match ends or the left soft key is pressed.
     */
    private CMenu menu;
    private CPuck puck;
    /**
     * Thirteen players: indices 0 to 5 and 6 to 11 are the two sides, configured each period by
     * startPeriod, with 5 and 11 placed in front of the goal lines by placeTeams; index 12 is
     * configured with team -1 and is left out of the loops that cover only the first 12.
     */
    private CPlayer players[];
    /**
     * Scratch buffer for the per-band draw order built in drawPlayersBand, sized for all 13
     * players.
     */
    private byte drawOrder[];

    /**
     * Only sets defaults and builds the players, puck and flag sprites; rink images stay null
     * until loadImages. The flag sheet is cut 4 by 4 into 16 images, indexed by team; if it fails
     * to load the error is logged and flagImages stays an array of 16 nulls.
     */
    public CGame(CCanvas cns, CMenu mnu) {
        gameCanvas = null;
        menu = null;
        gameType = GT_CHAMPIONSHIP;
        turnCount = 0;
        teamPlayer = 0;
        teamEnemy = 0;
        playerScore = 0;
        enemyScore = 0;
        // Final holds either the current group table (4 or 6 team indices, kept sorted by
        // sortGroup) or the knockout pairings, two slots per game with the winner moved into the
        // even slot; computeMatchType also parks the group number in Final[4] while building round
        // one.
        Final = new byte[12];
        gameNum = 0;
        myGameNum = 0;
        group = 'A';
        teamScores = new byte[teamCount];
        day = 0;
        matchType = 0;
        xanim = 0;
        yanim = 0;
        phase = 0;
        state = 0;
        puck = null;
        players = new CPlayer[plCount];
        drawOrder = new byte[plCount];
        borderImages = new Image[8];
        flagImages = new Image[16];
        gateImages = new Image[2];
        textureImage = null;
        roundImages = new Image[4];
        scoreLine = null;
        textImages = new Image[10];
        timkaImages = new Image[4];
        timeTable = null;
        foulPlayer = 0;
        flashLevel = 0;
        flashColor = 0;
        pulseState = 0;
        timkaFrame = 0;
        longBreak = false;
        periodNum = 0;
        swapSides = false;
        timerX = 0;
        timerY = 0;
        timeLeft = 0;
        timeLimit = 0;
        pauseStart = 0L;
        replayLength = 0;
        replayPos = 0;
        gamePlayed = false;
        moveKeyHeld = false;
        chargeLevel = 0;
        pressedKey = 0;
        chargingShot = false;
        chargeBarOffset = 0;
        winIndex = 1;
        gameOver = false;
        lastCamX = 0;
        lastCamY = 0;
        gameCanvas = cns;
        menu = mnu;
        for (int i = 0; i < teamCount; i++) {
            teamScores[i] = 0;
        }
        // The first six players get the true constructor flag, the other seven false.
        for (byte i = 0; i < plCount; i++) {
            players[i] = new CPlayer(i < 6);
        }
        puck = new CPuck();
        try {
            flagImages = CCanvas.loadSprites(Image.createImage("/img/flags/all.png"), 4, 4);
        } catch (Exception exception) {
            System.err.println("CGame(): " + exception.toString());
        }
    }

    /**
     * Clears the aim modes that CPlayer keeps as shared statics and sets togate to -1, so each
     * play starts from a neutral aim.
     */
    private void resetAim() {
        CPlayer.aimode0 = 0;
        CPlayer.aimode1 = 0;
        CPlayer.togate = -1;
    }

    /**
     * Runs once per controlled frame: sets both teams' aim modes from who holds the puck, counts
     * how many frames the puck has been held, and publishes zonesdy for the player code.
     */
    private void updateAim() {
        if (puck.user != null) {
            // A holder whose type is not 2 puts its own side (chosen by teamTop) in mode 3 and the
            // other side in mode 2, unless its own side is already in mode 4; a type-2 holder sets
            // both sides to 2.
            if (puck.user.type != 2) {
                if (puck.user.teamTop) {
                    if (CPlayer.aimode0 != 4) {
                        CPlayer.aimode0 = 3;
                        CPlayer.aimode1 = 2;
                    }
                } else if (CPlayer.aimode1 != 4) {
                    CPlayer.aimode1 = 3;
                    CPlayer.aimode0 = 2;
                }
            } else {
                CPlayer.aimode0 = 2;
                CPlayer.aimode1 = 2;
            }
        }
        // capturecnt is the length of the current possession in frames; it drops to 0 whenever the
        // puck is loose.
        if (puck.user == null) {
            puck.capturecnt = 0;
        } else {
            puck.capturecnt++;
        }
        // zonesdy is the puck's distance from the centre line at y 3000 divided by 3; e.g. puck.y
        // 4500 gives 500 and 1500 gives -500.
        CGame.zonesdy = (puck.y - 3000) / 3;
    }

    /**
     * Triangle wave for the pointer colour: flashLevel climbs by 10 to a clamp of 255, then falls
     * by 10 to 100, with pulseState as the direction (0 rising, 1 falling). From 100 it takes 16
     * frames to reach the clamp and 16 to come back. drawGoal reuses pulseState as a counter,
     * which restarts the wave.
     */
    private void updateFlash() {
        if (pulseState == 0) {
            flashLevel += 10;
            if (flashLevel >= 255) {
                flashLevel = 255;
                pulseState = 1;
            }
        } else {
            flashLevel -= 10;
            if (flashLevel <= 100) {
                flashLevel = 100;
                pulseState = 0;
            }
        }
        flashColor = flashLevel;
    }

    /**
     * In a shootout a loose puck ends the attempt: player 6, the shooter set up by setupFoulShot,
     * is taken off with gameOff(-1) and the shootout sequence restarts at phase 0, which waits for
     * the puck to stop.
     */
    private void checkNoUser() {
        if (puck.user == null) {
            players[6].gameOff(-1);
            setState(GS_SHOOTOUT);
        }
    }

    /**
     * The left soft key during live play opens menu screen 11; in every other state it is ignored.
     */
    public void commandAction(boolean left) {
        if (left && state == GS_PLAY) {
            menu.setType((byte) 11);
        }
    }

    /**
     * Every branch both advances the game and paints it. Handlers change state through setState,
     * and the new handler first runs on the next call.
     */
    public void draw() {
        switch (state) {
            case GS_INTRO:
                drawIntro();
                break;

            case GS_TIMKA:
                drawTimkaIntro();
                break;

            case GS_MATCH_START:
                drawMatchStart();
                break;

            case GS_PLAY:
                if (gameType == GT_SHOOTOUT) {
                    checkNoUser();
                }
                // timeLeft is recomputed from the clock here; once it reaches 0 the state becomes
                // timeout, but this frame still runs and paints as live play.
                if(checkTimeUp())
                {
                    setState(GS_TIMEOUT);
                }
                updateWorld(true);
                drawScene(true, puck.x, puck.y);
                // A target y of 0 shows the timer at the top; stoppage handlers aim it at minus
                // its height to slide it away.
                drawTimer(timeLeft, SCREEN_WIDTH >> 1, 0, true);
                // Each live frame is appended to the replay buffer, up to 200 frames, for the
                // replay after a goal.
                recordReplay();
                drawFoulTimes();
                break;

            case GS_GOAL:
                drawGoal();
                break;

            case GS_TIMEOUT:
                drawTimeout();
                break;

            case GS_FOUL:
                drawFoul();
                break;

            case GS_FACE_OFF:
                drawFaceOff();
                break;

            case GS_WIN:
                drawWin();
                break;

            case GS_LOSE:
                drawLose();
                break;

            case GS_SHOOTOUT:
                drawShootout();
                break;
        }
    }

    // Marks the active player: a triangle above him, or an arrow at the screen edge when he is off screen
    private void drawPlayerPointer(int offX, int offY) {
        int screenCX = SCREEN_WIDTH >> 1;
        int screenCY = SCREEN_HEIGHT >> 1;
        int px = plActive.x;
        int py = plActive.y;
        // px and py become the active player's screen offset from the screen centre: offX and offY
        // already hold the camera translation plus rink margins, and convert turns world units
        // into pixels.
        px = offX + CGame.convert(px) - screenCX;
        py = offY + CGame.convert(py) - screenCY;
        // Red fixed at 255, green pulsing with flashColor between 100 and 255, blue equal to
        // pulseState (0 or 1).
        gameCanvas.scrGrap.setColor(255, flashColor, pulseState);
        // On screen, with 10 px of slack, a triangle is drawn 20 px above the player.
        if (Math.abs(px) <= screenCX + 10 && Math.abs(py) <= screenCY + 10) {
            gameCanvas.drawTriangle(px + screenCX, py + screenCY - 20, 1, 7);
        } else {
            int arrowX = 0;
            int arrowY = 0;
            int dir;
            // Off screen the arrow goes where the line from the screen centre to the player meets
            // the screen edge; the two axis cases come first so that slope below never divides by
            // zero.
            if (px == 0) {
                if (py < 0) {
                    dir = 0;
                    arrowY = -screenCY;
                } else {
                    dir = 1;
                    arrowY = screenCY;
                }
            } else if (py == 0) {
                if (px < 0) {
                    dir = 2;
                    arrowX = -screenCX;
                } else {
                    dir = 3;
                    arrowX = screenCX;
                }
            } else {
                // slope is py/px scaled by 1000. Example with screenCX 120 and screenCY 160: px
                // 300 and py -400 give slope -1333; |py| exceeds 160, so the arrow starts on the
                // top edge at arrowY -160, and arrowX = -160000 / -1333 = 120 lies within the
                // screen, so dir stays 0.
                int slope = py * 1000 / px;
                if (Math.abs(py) > screenCY) {
                    if (py < 0) {
                        dir = 0;
                        arrowY = -screenCY;
                    } else {
                        dir = 1;
                        arrowY = screenCY;
                    }
                    // If the crossing with the top or bottom edge falls outside the screen width,
                    // the line leaves through a side edge instead, and the y there follows from
                    // the same slope.
                    arrowX = arrowY * 1000 / slope;
                    if (arrowX < -screenCX) {
                        arrowX = -screenCX;
                        arrowY = slope * arrowX / 1000;
                        dir = 2;
                    } else if (arrowX > screenCX) {
                        arrowX = screenCX;
                        arrowY = slope * arrowX / 1000;
                        dir = 3;
                    }
                } else if (px < 0) {
                    arrowX = -screenCX;
                    arrowY = slope * arrowX / 1000;
                    dir = 2;
                } else {
                    arrowX = screenCX;
                    arrowY = slope * arrowX / 1000;
                    dir = 3;
                }
            }
            // Pulls the arrow 2 px inward from the edge it points at so the triangle stays inside
            // the screen.
            int inset = 2;
            switch (dir) {
                case 0:
                    arrowY += inset;
                    break;

                case 1:
                    arrowY -= inset;
                    break;

                case 2:
                    arrowX += inset;
                    break;

                case 3:
                    arrowX -= inset;
                    break;
            }
            gameCanvas.drawTriangle(arrowX + screenCX, arrowY + screenCY, dir, 7);
        }
    }

    /**
     * Paints the boards in two calls so drawScene can layer players between them: top=true draws
     * the top corners and edge, then 12 tiles down each side; top=false draws only the bottom
     * corners and edge, anchored at the bottom of the rink panel. x and y are the camera
     * translation, and the right edge _x1 lies 322 px right of x, the 300 px panel plus 11 px
     * margins on each side.
     */
    private void drawBorders(int x, int y, boolean top) {
        int _size = borderImages[4].getWidth();
        if (top) {
            int _x0 = x;
            int _x1 = x + PANEL_WIDTH + 22;
            // Each edge is two corner sprites plus the edge tile placed once inward of each
            // corner, the right-hand ones right-anchored.
            gameCanvas.scrGrap.drawImage(borderImages[4], _x0, y, Graphics.TOP | Graphics.LEFT);
            gameCanvas.scrGrap.drawImage(borderImages[2], _x0 + _size, y, Graphics.TOP | Graphics.LEFT);
            gameCanvas.scrGrap.drawImage(borderImages[2], _x1 - _size, y, Graphics.TOP | Graphics.RIGHT);
            gameCanvas.scrGrap.drawImage(borderImages[5], _x1, y, Graphics.TOP | Graphics.RIGHT);
            // The right-hand column starts 11 + PANEL_WIDTH px in, just past the rink.
            int _x2 = _x0 + 11 + PANEL_WIDTH;
            y += borderImages[4].getHeight();
            int _size1 = borderImages[0].getHeight();
            // Twelve side tiles are stacked from just under the top corner; their total height
            // depends on the tile image.
            for (byte _y2 = 0; _y2 < 12; _y2++) {
                gameCanvas.scrGrap.drawImage(borderImages[0], _x0, y + _y2 * _size1, Graphics.TOP | Graphics.LEFT);
                gameCanvas.scrGrap.drawImage(borderImages[1], _x2, y + _y2 * _size1, Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
        int _x0 = x;
        int _x1 = x + PANEL_WIDTH + 22;
        // The bottom line lies 42 + 600 + 16 = 658 px below y; the bottom sprites are
        // bottom-anchored on it.
        y = y + OFFSET_Y + PANEL_HEIGHT + OFFSET_Y_BORDER;
        gameCanvas.scrGrap.drawImage(borderImages[6], _x0, y, Graphics.BOTTOM | Graphics.LEFT);
        gameCanvas.scrGrap.drawImage(borderImages[3], _x0 + _size, y, Graphics.BOTTOM | Graphics.LEFT);
        gameCanvas.scrGrap.drawImage(borderImages[3], _x1 - _size, y, Graphics.BOTTOM | Graphics.RIGHT);
        gameCanvas.scrGrap.drawImage(borderImages[7], _x1, y, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Shootout sequence between attempts. Phase 0 plays the attempt with user control and the
     * timer parked above the screen until the puck stops; phase 1 slides the score line up; phase
     * 2 waits 20 frames and then either ends the shootout or sets up the next attempt behind the
     * wipe; phase 3 holds the result for about 50 frames before onMatchEnd. Entry from awardResult
     * sets phase 2 with xanim 100, so the first attempt is set up at once.
     */
    private void drawShootout() {
        switch (phase) {
            case 0:
                updateWorld(true);
                drawScene(false, puck.x, puck.y);
                drawTimer(timeLeft, SCREEN_WIDTH >> 1, -timeTable.getHeight(), true);
                if (puck.stopped()) {
                    phase++;
                    // yanim below the screen makes the score line enter from the bottom.
                    yanim = SCREEN_HEIGHT;
                }
                break;

            case 1:
                updateWorld(false);
                drawScene(false, puck.x, puck.y);
                if (drawScoreLine(SCREEN_HEIGHT - scoreLine.getHeight())) {
                    phase++;
                }
                break;

            case 2:
                if (xanim > 20) {
                    boolean go = true;
                    // turnCount is the number of attempts already set up, and attempts alternate
                    // sides. The shootout stops only after at least 10 attempts, on an even count
                    // so both sides have shot equally often, and with different scores; e.g. 3-2
                    // after 10 attempts ends it, 3-3 goes on to attempts 11 and 12.
                    if (turnCount >= 10 && (turnCount % 2) == 0 && playerScore != enemyScore) {
                        go = false;
                        awardResult();
                        xanim = 0;
                        phase++;
                    }
                    if (go) {
                        // setupFoulShot reads turnCount before it is incremented, so attempt 0 is
                        // taken by the user's team.
                        setupFoulShot();
                        setState(GS_TIMKA);
                        turnCount++;
                    }
                    break;
                }
                xanim++;
                updateWorld(false);
                drawScene(false, puck.x, puck.y);
                drawScoreLine(SCREEN_HEIGHT - scoreLine.getHeight());
                break;

            case 3:
                updateWorld(false);
                drawScene(false, puck.x, puck.y);
                drawScoreLine(SCREEN_HEIGHT - scoreLine.getHeight());
                if (xanim > 50) 
                {
                	// The type goes back to championship so that onMatchEnd advances the
                	// tournament instead of taking the friendly branch.
                	setType(GT_CHAMPIONSHIP);
                	onMatchEnd();
                }
                xanim++;
                break;
        }
    }

    /**
     * Stoppage that updateWorld starts when a type-2 player holds the puck for more than 3000 ms:
     * the timer slides up out of view, the whistle sounds and the score line rises, then the
     * face-off banner scrolls up and the teams line up at the circle in the puck's quarter.
     */
    private void drawFaceOff() {
        switch (phase) {
            case 0:
                updateWorld(false);
                drawScene(false, puck.x, puck.y);
                if (drawTimer(timeLeft, SCREEN_WIDTH >> 1, -timeTable.getHeight(), true)) {
                    xanim = SCREEN_HEIGHT;
                    yanim = SCREEN_HEIGHT;
                    loadSound(1);
                    startSound();
                    phase++;
                }
                break;

            case 1:
                updateWorld(false);
                drawScene(false, puck.x, puck.y);
                if (drawScoreLine(SCREEN_HEIGHT - scoreLine.getHeight())) {
                    phase++;
                }
                break;

            case 2:
                updateWorld(false);
                drawScene(false, puck.x, puck.y);
                boolean done = updateBanner();
                drawScoreLine(SCREEN_HEIGHT - scoreLine.getHeight());
                if (done) {
                    // Quarter to face-off mode: 1 or 2 for the top half (y below 3000), 3 or 4 for
                    // the bottom half, plus 1 right of x 1500. Example: a puck at (2000, 4500)
                    // gives 3 + 1 = 4, the circle at (2200, 5000).
                    placeTeams((puck.y < 3000 ? 1 : 3) + (puck.x > 1500 ? 1 : 0));
                    setState(GS_TIMKA);
                }
                break;
        }
    }

    /**
     * Paints the rink for the camera translation offX/offY in pixels: a scrolling ice texture,
     * then the red centre line, goal creases and goal lines, the blue lines and the circle
     * sprites, each placed by converting world coordinates to pixels and adding the rink margins.
     */
    private void drawField(int offX, int offY) {
    	final int colorIce = 0xA7CBD8;
    	final int colorBlue = 0x3A679D;
    	final int colorRed = 0xA54455;
    	final int stroke = 4;
        gameCanvas.scrGrap.setColor(colorIce);
        gameCanvas.scrGrap.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        offX += OFFSET_X;
        offY += OFFSET_Y;
        int centerX = offX + convert(1500);
        int centerY = offY + convert(3000);

        // The texture origin wraps into -64..-1 so the tiles scroll with the camera; adding
        // 640000, a multiple of 64, keeps the % operand positive. Example: offX -30 gives 34 - 64
        // = -30, offX 100 gives 36 - 64 = -28. Five by six 64 px tiles then cover at least 256 by
        // 320 px from that origin.
        int _offX = ((offX + 640000) % 64) - 64;
        int _offY = ((offY + 640000) % 64) - 64;
        
        for (int _y2 = 0; _y2 < 6; _y2++) {
            for (int _x2 = 0; _x2 < 5; _x2++) {
                gameCanvas.scrGrap.drawImage(textureImage, _x2 * 64 + _offX, _y2 * 64 + _offY, Graphics.LEFT | Graphics.TOP);
            }
        }
        int fieldWidth = convert(3000);
        gameCanvas.scrGrap.setColor(colorRed);
        gameCanvas.scrGrap.fillRect(offX, offY + convert(3000), fieldWidth, stroke);
        gameCanvas.scrGrap.drawImage(roundImages[0], centerX, centerY + 2, Graphics.HCENTER | Graphics.VCENTER);
        gameCanvas.scrGrap.drawImage(roundImages[2], offX + fieldWidth, centerY + 2, Graphics.RIGHT | Graphics.VCENTER);
        int goalY1 = offY + convert(400);
        int goalY2 = offY + convert(5600);
        gameCanvas.scrGrap.setColor(colorRed);
        // Goal creases are ellipses 2 * radius wide and 224/256 of that high, centred on each goal
        // line; radius 26 px gives 52 by 45 px with half-height 22. The red ellipse goes first and
        // a blue one 3 px smaller on top, leaving a red rim.
        int radius = convert(266);
        int width = radius << 1;
        int height = (width * 224) >> 8;
        int halfHeight = (radius * 224) >> 8;
        gameCanvas.scrGrap.fillRoundRect(centerX - radius, goalY1 - halfHeight, width, height, width, height);
        gameCanvas.scrGrap.fillRoundRect(centerX - radius, goalY2 - halfHeight, width, height, width, height);
        gameCanvas.scrGrap.setColor(colorBlue);
        radius -= 3;
        width = radius << 1;
        height = (width * 224) >> 8;
        halfHeight = (radius * 224) >> 8;
        gameCanvas.scrGrap.fillRoundRect(centerX - radius, goalY1 - halfHeight, width, height, width, height);
        gameCanvas.scrGrap.fillRoundRect(centerX - radius, goalY2 - halfHeight, width, height, width, height);
        // Cover the halves of the goal creases that lie behind the goal lines
        gameCanvas.scrGrap.setColor(colorIce);
        radius += 3;
        width = radius << 1;
        halfHeight = ((radius * 224) >> 8) + 1;
        gameCanvas.scrGrap.fillRect(centerX - radius, goalY1 - halfHeight, width, halfHeight);
        gameCanvas.scrGrap.fillRect(centerX - radius, goalY2, width, halfHeight);
        // The goal lines are painted after the ice-coloured rectangles so they stay visible across
        // the creases.
        fieldWidth = convert(3000);
        gameCanvas.scrGrap.setColor(colorRed);
        gameCanvas.scrGrap.fillRect(offX, goalY1, fieldWidth, stroke);
        gameCanvas.scrGrap.fillRect(offX, goalY2, fieldWidth, stroke);
        gameCanvas.scrGrap.setColor(colorBlue);
        gameCanvas.scrGrap.fillRect(offX, offY + convert(2133), fieldWidth, stroke);
        gameCanvas.scrGrap.fillRect(offX, offY + convert(3867), fieldWidth, stroke);
        // Corner face-off circles at x 800 and 2200, y 1000 and 5000, the same spots placeTeams
        // uses for modes 1 to 4.
        int _x0 = offX + convert(800);
        int _x1 = offX + convert(2200);
        int _y0 = offY + convert(1000);
        int _y1 = offY + convert(5000);
        gameCanvas.scrGrap.drawImage(roundImages[1], _x0, _y0, Graphics.HCENTER | Graphics.VCENTER);
        gameCanvas.scrGrap.drawImage(roundImages[1], _x1, _y0, Graphics.HCENTER | Graphics.VCENTER);
        gameCanvas.scrGrap.drawImage(roundImages[1], _x0, _y1, Graphics.HCENTER | Graphics.VCENTER);
        gameCanvas.scrGrap.drawImage(roundImages[1], _x1, _y1, Graphics.HCENTER | Graphics.VCENTER);
        // Further spots lie 170 world units (17 px) inside each blue line, toward the centre.
        int _height2 = 170;
        gameCanvas.scrGrap.drawImage(roundImages[3], _x0, offY + convert(2133 + _height2), Graphics.HCENTER | Graphics.VCENTER);
        gameCanvas.scrGrap.drawImage(roundImages[3], _x0, offY + convert(3867 - _height2), Graphics.HCENTER | Graphics.VCENTER);
        gameCanvas.scrGrap.drawImage(roundImages[3], _x1, offY + convert(2133 + _height2), Graphics.HCENTER | Graphics.VCENTER);
        gameCanvas.scrGrap.drawImage(roundImages[3], _x1, offY + convert(3867 - _height2), Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Penalty stoppage centred on foulPlayer, the index updateWorld stored. Phase 0 calls foul(20,
     * puck) on that player, puts player 12 into move 2 and blows the whistle; phase 1 keeps that
     * player's AI running while the timer slides up and the score line rises; phase 2 scrolls the
     * banner, then sends the player to its tribune place, clears foulPlayer and sets up a face-off
     * in the puck's quarter.
     */
    private void drawFoul() {
        switch (phase) {
            case 0:
                updateWorld(false);
                drawScene(false, players[foulPlayer].x, players[foulPlayer].y);
                yanim = SCREEN_HEIGHT;
                players[12].setMove((byte) 2);
                players[foulPlayer].foul(20, puck);
                phase++;
                loadSound(1);
                startSound();
                break;

            case 1:
                players[foulPlayer].tactAI(foulPlayer, players, puck);
                updateWorld(false);
                drawScene(false, players[foulPlayer].x, players[foulPlayer].y);
                // The score line only starts moving once the timer has left the screen, because
                // drawScoreLine is called only after drawTimer reports arrival.
                if (drawTimer(timeLeft, SCREEN_WIDTH >> 1, -timeTable.getHeight(), true)) {
                    if (drawScoreLine(SCREEN_HEIGHT - scoreLine.getHeight())) {
                        xanim = SCREEN_HEIGHT;
                        phase++;
                    }
                }
                break;

            case 2:
                players[foulPlayer].tactAI(foulPlayer, players, puck);
                updateWorld(false);
                drawScene(false, players[foulPlayer].x, players[foulPlayer].y);
                boolean done = updateBanner();
                drawScoreLine(SCREEN_HEIGHT - scoreLine.getHeight());
                if (done) {
                    players[foulPlayer].getTribunePlace(foulPlayer);
                    // -1 marks no pending foul; getTribunePlace runs first while the index is
                    // still set.
                    foulPlayer = -1;
                    placeTeams((puck.y < 3000 ? 1 : 3) + (puck.x > 1500 ? 1 : 0));
                    setState(GS_TIMKA);
                }
                break;
        }
    }

    /**
     * Lists the remaining penalty time of every field player that asks for it; rows are counted
     * separately per side, so each side's list starts at row 0. Player 12 is not checked.
     */
    private void drawFoulTimes() {
        int playerRow = 0;
        int enemyRow = 0;
        for (int i = 0; i < 12; i++) {
            if (players[i].needDrawTime()) {
                if (players[i].team == teamPlayer) {
                    players[i].drawFoulTime(gameCanvas, playerRow);
                    playerRow++;
                } else {
                    players[i].drawFoulTime(gameCanvas, enemyRow);
                    enemyRow++;
                }
            }
        }
    }

    /**
     * Black screen with a centred caption; drawLose paints it under its growing clip.
     */
    private void drawGameOver() {
        gameCanvas.scrGrap.setColor(0);
        gameCanvas.scrGrap.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        gameCanvas.drawString("Игра Окончена", SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * After a goal. Phase 0 keeps recording until the timer has slid up, then gives five players
     * move 4, the same move winnersMove gives a winning team, and plays the goal sound; phase 1
     * scrolls the goal banner and picks what follows; phases 2 and 3 wipe into and play the replay
     * before a centre face-off.
     */
    private void drawGoal() {
        switch (phase) {
            case 0:
                updateWorld(false);
                drawScene(false, puck.x, puck.y);
                recordReplay();
                if (drawTimer(timeLeft, SCREEN_WIDTH >> 1, -timeTable.getHeight(), true)) {
                    // pulseState briefly holds the first index of the five: 0 when the puck is in
                    // the bottom half, 6 otherwise, so players 0-4 or 6-10 get move 4. It is then
                    // reset to 0 and counts the extra replay frames in phase 1.
                    pulseState = puck.y > 3000 ? (short) 0 : (short) 6;
                    for (int i = 0; i < 5; i++) {
                        players[i + pulseState].setMove((byte) 4);
                    }
                    pulseState = 0;
                    // The goal banner moves downward from -15 (see updateBanner).
                    xanim = -15;
                    yanim = SCREEN_HEIGHT;
                    phase++;
                    loadSound(2);
                    startSound();
                }
                break;

            case 1:
                updateWorld(false);
                drawScene(false, puck.x, puck.y);
                // Recording continues for up to 20 more frames so the replay runs past the moment
                // of the goal.
                if (pulseState < 20) {
                    recordReplay();
                    pulseState++;
                }
                if (updateBanner()) {
                    // In a shootout the sequence returns to its phase 2, which waits 20 frames and
                    // decides; yanim is set after setState because setState zeroes it.
                    if (gameType == GT_SHOOTOUT) {
                        setState(GS_SHOOTOUT);
                        yanim = SCREEN_HEIGHT - scoreLine.getHeight();
                        phase = 2;
                    } else if (menu.Replay) {
                        xanim = 0;
                        replayPos = 0;
                        puck.setReplayValues(0);
                        centerCamera();
                        CPlayer.replayMode = true;
                        phase++;
                    } else {
                        setState(GS_TIMKA);
                    }
                }
                drawScoreLine(SCREEN_HEIGHT - scoreLine.getHeight());
                break;

            case 2:
                // The wipe uncovers replay frames, so replayPos advances during it too.
                if (drawTimka(true)) {
                    phase++;
                }
                replayPos++;
                break;

            case 3:
                drawReplay(replayPos);
                drawScoreLine(SCREEN_HEIGHT - scoreLine.getHeight());
                replayPos++;
                // After the last recorded frame one side returns to play (chosen by the puck's
                // half), a centre face-off is placed and the wipe leads back in.
                if (replayPos >= replayLength) {
                    returnPlayersToGame(false);
                    placeTeams(0);
                    setState(GS_TIMKA);
                }
                break;
        }
    }

    /**
     * Draws the current stage as a vertically centred table of banner rows: a title row, then one
     * row per team for the group rounds (matchType 0 and 1: flag, long name, points) or one row
     * per game for the knockout stages (flag, short name and points on each side with "vs."
     * between). The top row starts at (320 - (rows + 1) * bannerHeight) / 2; with a 30 px banner
     * and 4 rows that is 85.
     */
    public void drawGroup(Image image) {
        int _groupBannerH = image.getHeight();
        byte gamesCount = 0;
        boolean separateLines = false;
        switch (matchType) {
            case 0:
                gamesCount = 4;
                separateLines = true;
                break;
            case 1:
                gamesCount = 6;
                separateLines = true;
                break;
            case 2:
                gamesCount = 4;
                break;
            case 3:
                gamesCount = 2;
                break;
            case 4:
            case 5:
                gamesCount = 1;
                break;
        }
        // The shift binds after the subtraction, so it halves the whole free space.
        int _groupTableY = SCREEN_HEIGHT - (gamesCount + 1) * _groupBannerH >> 1;
        gameCanvas.scrGrap.drawImage(image, 0, _groupTableY, Graphics.LEFT | Graphics.TOP);
        gameCanvas.drawString(getGroupTitle(), SCREEN_WIDTH >> 1, _groupTableY + (_groupBannerH >> 1), Graphics.HCENTER | Graphics.VCENTER);
        if (separateLines) {
            for (byte _teamIdx = 0; _teamIdx < gamesCount; _teamIdx++) {
                _groupTableY += _groupBannerH;
                // Group rows list Final in table order, which sortGroup keeps sorted by points.
                byte _team = Final[_teamIdx];
                gameCanvas.scrGrap.drawImage(image, 0, _groupTableY, Graphics.LEFT | Graphics.TOP);
                gameCanvas.scrGrap.drawImage(flagImages[_team], 20, _groupTableY + (_groupBannerH >> 1), Graphics.LEFT | Graphics.VCENTER);
                // teamName holds two strings per team: index 2 * team is the short form, 2 * team
                // + 1 the long one.
                gameCanvas.drawString(teamName[(_team << 1) + 1], 62, _groupTableY + (_groupBannerH >> 1), Graphics.LEFT | Graphics.VCENTER);
                gameCanvas.drawString("" + teamScores[_team], SCREEN_WIDTH - 21 - 10, _groupTableY + (_groupBannerH >> 1), Graphics.RIGHT | Graphics.VCENTER);
            }

            return;
        }
        // The canvas char buffer is reused for the "vs." separator drawn between the two teams of
        // each game.
        gameCanvas.chars[0] = 'v';
        gameCanvas.chars[1] = 's';
        gameCanvas.chars[2] = '.';
        for (byte _gameIdx = 0; _gameIdx < gamesCount; _gameIdx++) {
            _groupTableY += _groupBannerH;
            // Game k uses Final[2k] on the left and Final[2k + 1] on the right.
            byte _team = Final[_gameIdx << 1];
            gameCanvas.scrGrap.drawImage(image, 0, _groupTableY, Graphics.LEFT | Graphics.TOP);
            gameCanvas.scrGrap.drawImage(flagImages[_team], 20, _groupTableY + (_groupBannerH >> 1), Graphics.LEFT | Graphics.VCENTER);
            gameCanvas.drawString(teamName[_team << 1] + " (" + teamScores[_team] + ")", 62, _groupTableY + (_groupBannerH >> 1), Graphics.LEFT | Graphics.VCENTER);
            _team = Final[(_gameIdx << 1) + 1];
            gameCanvas.scrGrap.drawImage(flagImages[_team], SCREEN_WIDTH - 10 - 10, _groupTableY + (_groupBannerH >> 1), Graphics.RIGHT | Graphics.VCENTER);
            gameCanvas.drawString(teamName[_team << 1] + " (" + teamScores[_team] + ")", SCREEN_WIDTH - 52 - 10, _groupTableY + (_groupBannerH >> 1), Graphics.RIGHT | Graphics.VCENTER);
            gameCanvas.drawChars(gameCanvas.chars, 0, 3, SCREEN_WIDTH >> 1, _groupTableY + (_groupBannerH >> 1), Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Opening reveal. In phase 0 a clip window grows from the centre by 10 px per axis each frame
     * with a white frame at its edge over the live scene; xanim stops at the screen width while
     * yanim keeps growing, and once yanim passes 320, on the 33rd frame, the clip is reset. Phase
     * 1 slides the score line in and then goes to match start.
     */
    private void drawIntro() {
        switch (phase) {
            case 0:
                xanim += 10;
                if (xanim > SCREEN_WIDTH) {
                    xanim = SCREEN_WIDTH;
                }
                yanim += 10;
                if (yanim > SCREEN_HEIGHT) {
                    gameCanvas.scrGrap.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    xanim = 0;
                    yanim = SCREEN_HEIGHT;
                    phase++;
                } else {
                    // The clip is centred: x starts at (240 - xanim) >> 1, again with the shift
                    // applying to the whole difference.
                    gameCanvas.scrGrap.setClip(SCREEN_WIDTH - xanim >> 1, SCREEN_HEIGHT - yanim >> 1, xanim, yanim);
                }
                updateFlash();
                drawScene(true, puck.x, puck.y);
                if (yanim < SCREEN_HEIGHT) {
                    int _x0 = SCREEN_WIDTH - xanim >> 1;
                    int _x1 = (SCREEN_WIDTH + xanim >> 1) - 1;
                    int _y0 = SCREEN_HEIGHT - yanim >> 1;
                    int _y1 = (SCREEN_HEIGHT + yanim >> 1) - 1;
                    gameCanvas.scrGrap.setColor(0xFFFFFF);
                    gameCanvas.scrGrap.drawLine(_x0, _y0, _x1, _y0);
                    gameCanvas.scrGrap.drawLine(_x0, _y1, _x1, _y1);
                    // The side lines are skipped once the window is full width, where they would
                    // lie on the screen edges.
                    if (xanim < SCREEN_WIDTH) {
                        gameCanvas.scrGrap.drawLine(_x0, _y0, _x0, _y1);
                        gameCanvas.scrGrap.drawLine(_x1, _y0, _x1, _y1);
                    }
                }
                break;

            case 1:
                updateFlash();
                drawScene(true, puck.x, puck.y);
                if (drawScoreLine(SCREEN_HEIGHT - scoreLine.getHeight())) 
                {
                	setState(GS_MATCH_START);
                }
                break;
        }
    }

    /**
     * Same centred reveal as drawIntro over the game-over screen; phase 1 frees the sound and all
     * images on every frame, then after about 50 frames returns to menu screen 0.
     */
    private void drawLose() 
    {
        switch (phase) 
        {
        case 0:
        	xanim += 10;
            if (xanim > SCREEN_WIDTH) 
            {
            	xanim = SCREEN_WIDTH;
            }
            yanim += 10;
            if (yanim > SCREEN_HEIGHT) 
            {
            	gameCanvas.scrGrap.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                xanim = 0;
                yanim = SCREEN_HEIGHT;
                phase++;
            } 
            else 
            {
            	gameCanvas.scrGrap.setClip(SCREEN_WIDTH - xanim >> 1, SCREEN_HEIGHT - yanim >> 1, xanim, yanim);
            }
            drawGameOver();
            if (yanim < SCREEN_HEIGHT) {
                int _x0 = SCREEN_WIDTH - xanim >> 1;
                int _x1 = (SCREEN_WIDTH + xanim >> 1) - 1;
                int _y0 = SCREEN_HEIGHT - yanim >> 1;
                int _y1 = (SCREEN_HEIGHT + yanim >> 1) - 1;
                gameCanvas.scrGrap.setColor(0xFFFFFF);
                gameCanvas.scrGrap.drawLine(_x0, _y0, _x1, _y0);
                gameCanvas.scrGrap.drawLine(_x0, _y1, _x1, _y1);
                if (xanim < SCREEN_WIDTH) {
                    gameCanvas.scrGrap.drawLine(_x0, _y0, _x0, _y1);
                    gameCanvas.scrGrap.drawLine(_x1, _y0, _x1, _y1);
                }
            }
          break;
          
        case 1:
        	release(true, true);
            if (xanim > 50) {
                menu.setType((byte) 0);
            } else {
                xanim++;
            }
            break;
        }
    }

    /**
     * Lead-in before live play. Phase 0 pins the score line at its resting place and picks the
     * path: shootout and extra time skip straight to phase 2, a new period with longBreak shows
     * the period banner in phase 1, and anything else also goes to phase 2. Phase 2 waits 15
     * frames and loads the whistle, phase 3 slides the score line off the bottom and blows it, and
     * phase 4 counts a random delay, then waits for player 12's animation before starting the
     * clock.
     */
    private void drawMatchStart() {
        switch (phase) {
            case 0:
                updateFlash();
                drawScene(true, puck.x, puck.y);
                yanim = SCREEN_HEIGHT - scoreLine.getHeight();
                drawScoreLine(SCREEN_HEIGHT - scoreLine.getHeight());
                phase++;
                switch (gameType) {
                    case GT_SHOOTOUT:
                    case GT_EXTRA_TIME:
                        phase++;
                        return;
                }
                if (longBreak) {
                    xanim = SCREEN_WIDTH + 150;
                    return;
                } else {
                    phase++;
                    return;
                }

            case 1:
                updateFlash();
                drawScene(true, puck.x, puck.y);
                if (updateBanner()) {
                    longBreak = false;
                    xanim = 0;
                    phase++;
                }
                drawScoreLine(SCREEN_HEIGHT - scoreLine.getHeight());
                break;

            case 2:
                updateFlash();
                drawScene(true, puck.x, puck.y);
                drawScoreLine(SCREEN_HEIGHT - scoreLine.getHeight());
                if (xanim >= 15) {
                    loadSound(1);
                    phase++;
                    break;
                }
                xanim++;
                break;

            case 3:
                updateFlash();
                drawScene(true, puck.x, puck.y);
                if (drawScoreLine(SCREEN_HEIGHT)) {
                    startSound();
                    // rand.nextInt() % 20 lies in -19..19, so after abs the delay is 10 to 29
                    // frames.
                    xanim = 10 + Math.abs(rand.nextInt() % 20);
                    players[12].setMove((byte) 1);
                    phase++;
                }
                break;

            case 4:
                // When the countdown hits 0 the kick sound is loaded but not started; play begins
                // once player 12's move-1 animation reports done.
                if (xanim == 0) {
                    if (players[12].animation()) {
                        timerX = SCREEN_WIDTH >> 1;
                        timerY = -timeTable.getHeight();
                        // pause() rebases the clock: timeLimit takes the remaining timeLeft and
                        // pauseStart becomes now, so time spent in stoppages is not counted.
                        pause();
                        // placeTeams hid the puck; it is shown again here, and the replay buffer
                        // starts empty for this play.
                        puck.visible = true;
                        replayLength = 0;
                        resetAim();
                        setState(GS_PLAY);
                        players[12].setMove((byte) 0);
                    }
                } else {
                    xanim--;
                    if (xanim == 0) {
                        loadSound(0);
                    }
                }
                updateFlash();
                drawScene(true, puck.x, puck.y);
                break;
        }
    }

    /**
     * Renders the scene with the world point (offX, offY) at the screen centre, clamped so the
     * view stays inside the 322 by 658 px rink panel and eased toward its target. _x0/_y0 become
     * the translation (0 down to -82 across, 0 down to -338 down) and _shiftX/_shiftY the screen
     * position of the given point, which puck.draw receives.
     */
    private void drawScene(boolean pointers, int offX, int offY) {
        offX = convert(offX) + OFFSET_X;
        offY = convert(offY) + OFFSET_Y;
        offX -= SCREEN_WIDTH >> 1;
        offY -= SCREEN_HEIGHT >> 1;
        int _x0 = -offX;
        int _y0 = -offY;
        int _x1 = (PANEL_WIDTH + 2 * OFFSET_X) - SCREEN_WIDTH;
        // Largest translation: 322 - 240 = 82 px across and 658 - 320 = 338 px down.
        int _y1 = (OFFSET_Y + PANEL_HEIGHT + OFFSET_Y_BORDER) - SCREEN_HEIGHT;
        int _shiftX = SCREEN_WIDTH >> 1;
        int _shiftY = SCREEN_HEIGHT >> 1;
        // Example: offX 100 gives 10 + 11 - 120 = -99, below 0, so the view stays at the left edge
        // and the point is drawn at 120 - 99 = 21 px instead of the centre.
        if (offX < 0) {
            _x0 = 0;
            _shiftX += offX;
        } else if (offX > _x1) {
            _x0 = -_x1;
            _shiftX += offX - _x1;
        }
        if (offY < 0) {
            _y0 = 0;
            _shiftY += offY;
        } else if (offY > _y1) {
            _y0 = -_y1;
            _shiftY += offY - _y1;
        }
        // Move the camera halfway towards its target when it is far away
        if (CVector.dist(lastCamX, lastCamY, _x0, _y0) > 10) {
            // Camera and shift move by the same amount, so the given point still lands at its true
            // place in the half-moved view; centerCamera presets lastCam to skip this easing after
            // jumps.
            lastCamX = lastCamX + _x0 >> 1;
            lastCamY = lastCamY + _y0 >> 1;
            _shiftX += lastCamX - _x0;
            _shiftY += lastCamY - _y0;
            _x0 = lastCamX;
            _y0 = lastCamY;
        } else {
            lastCamX = _x0;
            lastCamY = _y0;
        }
        // The pixel position of world (0, 0): translation plus rink margins.
        int _borderOffX = _x0 + OFFSET_X;
        int _borderOffY = _y0 + OFFSET_Y;
        int _frameX = _x0 + OFFSET_X + convert(1500);
        int _frameY1 = _y0 + OFFSET_Y + convert(gl);
        int _frameY2 = _y0 + OFFSET_Y + convert(5600);
        // Layering: ice, puck, top boards with side columns, players above the top goal line, the
        // top goal frame bottom-anchored 3 px below that line so it covers them, players between
        // the goal lines, the bottom frame, players below it, the bottom boards, and finally the
        // pointer and charge bar.
        drawField(_x0, _y0);
        puck.draw(_shiftX, _shiftY, gameCanvas.scrGrap);
        drawBorders(_x0, _y0, true);
        drawPlayersBand(_borderOffX, _borderOffY, 0, gl);
        gameCanvas.scrGrap.drawImage(gateImages[0], _frameX, _frameY1 + 3, Graphics.HCENTER | Graphics.BOTTOM);
        drawPlayersBand(_borderOffX, _borderOffY, gl, 5600);
        gameCanvas.scrGrap.drawImage(gateImages[1], _frameX, _frameY2 - 3, Graphics.HCENTER | Graphics.TOP);
        drawPlayersBand(_borderOffX, _borderOffY, 5600, 6000);
        drawBorders(_x0, _y0, false);
        if (pointers) {
            drawPlayerPointer(_borderOffX, _borderOffY);
        }
        drawChargeBar();
    }

    // Draws the players whose y lies in [startY, endY), sorted by y
    private void drawPlayersBand(int shiftX, int shiftY, int startY, int endY) {
        // Insertion sort by y while collecting, so players lower on the rink are drawn later and
        // overlap those above; ties keep index order because the comparison is strict. All 13
        // players are considered.
        byte _culled = 0;
        for (byte _idx = 0; _idx < 13; _idx++) {
            if (players[_idx].y >= startY && players[_idx].y < endY) {
                drawOrder[_culled] = _idx;
                for (byte _end = _culled; _end > 0 && players[drawOrder[_end]].y < players[drawOrder[_end - 1]].y; _end--) {
                    byte swap = drawOrder[_end];
                    drawOrder[_end] = drawOrder[_end - 1];
                    drawOrder[_end - 1] = swap;
                }

                _culled++;
            }
        }

        for (byte _idx = 0; _idx < _culled; _idx++) {
            players[drawOrder[_idx]].draw(shiftX, shiftY, gameCanvas.scrGrap, drawOrder[_idx]);
        }

    }

    /**
     * Moves the puck and all 13 players to recorded frame pos and paints them; the caption blinks
     * 5 frames on, 5 off, timed by the replayPos field rather than by pos.
     */
    private void drawReplay(int pos) {
        puck.setReplayValues(pos);
        for (int i = 0; i < 13; i++) {
            players[i].setReplayValues(pos);
        }
        drawScene(false, puck.x, puck.y);
        if (replayPos / 5 % 2 == 1) {
            gameCanvas.scrGrap.drawImage(textImages[6], SCREEN_WIDTH, 0, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Eases the score line toward the y target by halving the distance each call, and paints
     * flags, short names and scores on it; returns true once it has arrived. Example from 320 to
     * 250: 285, 267, 258, 254, 252, 251, then the one-pixel check snaps to 250. The snap is needed
     * because >> 1 floors: moving down from 250 toward 320 would stop at 319. yanim is shared, so
     * callers set its start first.
     */
    private boolean drawScoreLine(int target) {
        yanim = yanim + target >> 1;
        if (Math.abs(target - yanim) == 1) {
            yanim = target;
        }
        gameCanvas.scrGrap.drawImage(scoreLine, 0, yanim, Graphics.TOP | Graphics.LEFT);
        gameCanvas.scrGrap.drawImage(flagImages[teamPlayer], 29, yanim + 8, Graphics.TOP | Graphics.LEFT);
        gameCanvas.scrGrap.drawImage(flagImages[teamEnemy], SCREEN_WIDTH - 29, yanim + 8, Graphics.TOP | Graphics.RIGHT);
        gameCanvas.drawString(teamName[teamPlayer << 1], 20, yanim + 40, Graphics.TOP | Graphics.LEFT);
        gameCanvas.drawString("" + playerScore, 65, yanim + 40, Graphics.TOP | Graphics.RIGHT);
        gameCanvas.drawString(teamName[teamEnemy << 1], SCREEN_WIDTH - 22, yanim + 40, Graphics.TOP | Graphics.RIGHT);
        gameCanvas.drawString("" + enemyScore, SCREEN_WIDTH - 67, yanim + 40, Graphics.TOP | Graphics.LEFT);
        return yanim == target;
    }

    /**
     * Draws a 60 px segmented gauge centred on x for a stat value 0 to 10: 20 segments of 3 px, of
     * which 2 * value are filled, shading from red toward green. Example value 5: 10 segments, the
     * first with red 12 * 19 = 228 and green 100 + 7 = 107, as 255/20 and 155/20 truncate to 12
     * and 7. The dark rounded frame reaches 3 px past the gauge on each side.
     */
    public void drawStatLine(int x, int y, int height, byte value) {
        int width = 60;
        int left = x - (width >> 1);
        int segWidth = width / 20;
        int segCount = 20;
        int filled = segCount / 10 * value;
        int pad = 3;
        gameCanvas.scrGrap.setColor(0);
        gameCanvas.scrGrap.fillRoundRect(left - pad, y, width + (pad << 1), height, height, height);
        gameCanvas.scrGrap.setColor(0xFFFFFF);
        gameCanvas.scrGrap.drawRoundRect(left - pad, y, width + (pad << 1), height, height, height);
        y += 2;
        height -= 3;
        for (byte i = 0; i < filled; i++) {
            gameCanvas.scrGrap.setColor(255 / segCount * (segCount - i - 1), 100 + 155 / segCount * (i + 1), 100);
            gameCanvas.scrGrap.fillRect(left, y, segWidth, height);
            left += segWidth;
        }
    }

    /**
     * Shot-power meter at the bottom left: chargeBarOffset eases from 0 to 8 while charging (4, 6,
     * 7, then the snap to 8) and back, so the 7 px bar slides in from off screen; the orange fill
     * is chargeLevel px tall (0 to 20) inside a 20 px outline.
     */
    private void drawChargeBar() {
        int barWidth = 8;
        int barHeight = 20;
        int target = chargingShot ? barWidth : 0;
        if (chargeBarOffset != target) {
            chargeBarOffset = chargeBarOffset + target >> 1;
            if (Math.abs(chargeBarOffset - target) == 1) {
                chargeBarOffset = target;
            }
        }
        gameCanvas.scrGrap.setColor(0xFF8822);
        gameCanvas.scrGrap.fillRect(chargeBarOffset - barWidth, SCREEN_HEIGHT - chargeLevel, barWidth - 1, chargeLevel);
        gameCanvas.scrGrap.setColor(0xFFFFFF);
        gameCanvas.scrGrap.drawRect(chargeBarOffset - barWidth, SCREEN_HEIGHT - barHeight, barWidth - 1, barHeight);
    }

    // Moves the banner of the current state across the screen; true once it has left
    private boolean updateBanner() {
        switch (state) {
            case GS_MATCH_START: {
                // Periods 1 to 3 pick text image 0 to 2; before the first period image 0 is used.
                int periodIdx = periodNum > 0 ? periodNum - 1 : 0;
                int step;
                // Horizontal banners enter from the right (callers set xanim to 390) at 12 px a
                // frame and crawl at 2 px while their centre lies between 75 and 165, so they
                // linger near mid-screen for about 45 frames before leaving to the left.
                if (xanim >= 75 && xanim <= SCREEN_WIDTH - 75) {
                    step = 2;
                } else {
                    step = 12;
                }
                xanim -= step;
                int halfWidth = textImages[periodIdx].getWidth() + 10 + textImages[4].getWidth() >> 1;
                gameCanvas.scrGrap.drawImage(textImages[periodIdx], xanim - halfWidth, 147, Graphics.LEFT | Graphics.VCENTER);
                gameCanvas.scrGrap.drawImage(textImages[4], xanim + halfWidth, 150, Graphics.RIGHT | Graphics.VCENTER);
                return xanim < -halfWidth;
            }

            case GS_GOAL: {
                // The goal banner moves down from xanim -15, crawls between 135 and 165, and is
                // done once fully below the screen.
                xanim += xanim >= 135 && xanim <= 165 ? 2 : 12;
                int halfHeight = textImages[5].getHeight() >> 1;
                gameCanvas.scrGrap.drawImage(textImages[5], SCREEN_WIDTH >> 1, xanim, Graphics.HCENTER | Graphics.VCENTER);
                return xanim > SCREEN_HEIGHT + halfHeight;
            }

            case GS_TIMEOUT: {
                int step;
                if (xanim >= 75 && xanim <= SCREEN_WIDTH - 75) {
                    step = 2;
                } else {
                    step = 12;
                }
                xanim -= step;
                int halfWidth = textImages[3].getWidth() + 10 + textImages[4].getWidth() >> 1;
                gameCanvas.scrGrap.drawImage(textImages[3], xanim - halfWidth, 149, Graphics.LEFT | Graphics.VCENTER);
                gameCanvas.scrGrap.drawImage(textImages[4], xanim + halfWidth, 150, Graphics.RIGHT | Graphics.VCENTER);
                gameCanvas.scrGrap.drawImage(textImages[9], xanim + halfWidth, 150, Graphics.LEFT | Graphics.VCENTER);
                return xanim < -halfWidth;
            }

            case GS_FOUL: {
                // Foul and face-off banners start at the screen bottom (xanim 320) and rise,
                // crawling between 135 and 165, until fully above the top.
                xanim -= xanim >= 135 && xanim <= 165 ? 2 : 12;
                int halfHeight = textImages[7].getHeight() >> 1;
                gameCanvas.scrGrap.drawImage(textImages[7], SCREEN_WIDTH >> 1, xanim, Graphics.HCENTER | Graphics.VCENTER);
                return xanim < -halfHeight;
            }

            case GS_FACE_OFF: {
                xanim -= xanim >= 135 && xanim <= 165 ? 2 : 12;
                int halfHeight = textImages[8].getHeight() >> 1;
                gameCanvas.scrGrap.drawImage(textImages[8], SCREEN_WIDTH >> 1, xanim, Graphics.HCENTER | Graphics.VCENTER);
                return xanim < -halfHeight;
            }

            default:
                return false;
        }
    }

    /**
     * Eases the timer plate toward (x, y) by halving like drawScoreLine, but snaps before halving
     * when one pixel away; returns true on arrival. With showTime the time prints as m:ss (125
     * gives 2:05) with the period digit '0' + periodNum below, which suits periods 0 to 9.
     */
    private boolean drawTimer(int time, int x, int y, boolean showTime) {
        if (timerX != x) {
            if (Math.abs(timerX - x) == 1) {
                timerX = x;
            }
            timerX = x + timerX >> 1;
        }
        if (timerY != y) {
            if (Math.abs(timerY - y) == 1) {
                timerY = y;
            }
            timerY = y + timerY >> 1;
        }
        gameCanvas.scrGrap.drawImage(timeTable, timerX, timerY, Graphics.TOP | Graphics.HCENTER);
        if (showTime) {
            int seconds = time % 60;
            gameCanvas.drawString(time / 60 + ":" + seconds / 10 + seconds % 10, timerX, timerY + 5, Graphics.TOP | Graphics.HCENTER);
            gameCanvas.chars[0] = (char) ('0' + periodNum);
            gameCanvas.drawChars(gameCanvas.chars, 0, 1, timerX, timerY + 7 + gameCanvas.hFont, Graphics.TOP | Graphics.HCENTER);
        }
        return timerX == x && timerY == y;
    }

    /**
     * End of a period or an attempt. Phase 0 blows the whistle and starts the score line from the
     * bottom; phase 1 blinks the timer at the top for 40 frames (5 shown, 5 hidden), slides it up
     * and branches by type: a shootout attempt returns to the shootout at phase 2, extra time ends
     * after its second period or starts the next, and a regular match shows the period-end banner.
     * Phase 2 ends the match after period 3 or starts the next period; phase 3 holds about 60
     * frames before onMatchEnd.
     */
    private void drawTimeout() {
        switch (phase) {
            case 0:
                updateWorld(false);
                drawScene(false, puck.x, puck.y);
                yanim = SCREEN_HEIGHT;
                loadSound(1);
                startSound();
                phase++;
                break;

            case 1:
                updateWorld(false);
                drawScene(false, puck.x, puck.y);
                drawScoreLine(SCREEN_HEIGHT - scoreLine.getHeight());
                if (xanim < 40) {
                    drawTimer(timeLeft, SCREEN_WIDTH >> 1, 0, xanim / 5 % 2 == 0);
                    xanim++;
                    break;
                }
                if (drawTimer(timeLeft, SCREEN_WIDTH >> 1, -timeTable.getHeight(), true)) {
                    switch (gameType) {
                        case GT_SHOOTOUT:
                            setState(GS_SHOOTOUT);
                            yanim = SCREEN_HEIGHT - scoreLine.getHeight();
                            phase = 2;
                            break;

                        case GT_EXTRA_TIME:
                            if (periodNum >= 2) {
                                xanim = 0;
                                // Phase 1 + 2 = 3, the closing hold. awardResult runs last because
                                // it may call setState (a drawn knockout game starts extra time or
                                // a shootout), which must override the phase set here.
                                phase += 2;
                                awardResult();
                            } else {
                                startPeriod();
                                setState(GS_TIMKA);
                            }
                            break;

                        default:
                            xanim = SCREEN_WIDTH + 150;
                            phase++;
                            break;
                    }
                }
                break;

            case 2:
                updateWorld(false);
                drawScene(false, puck.x, puck.y);
                drawScoreLine(SCREEN_HEIGHT - scoreLine.getHeight());
                if (updateBanner()) {
                    if (periodNum >= 3) {
                        xanim = 0;
                        phase++;
                        // As in the extra-time branch, awardResult comes after the phase change so
                        // its own setState takes precedence.
                        awardResult();
                    } else {
                        startPeriod();
                        setState(GS_TIMKA);
                    }
                }
                break;

            case 3:
                updateWorld(false);
                drawScene(false, puck.x, puck.y);
                drawScoreLine(SCREEN_HEIGHT - scoreLine.getHeight());
                if (xanim >= 60) {
                    onMatchEnd();
                    break;
                }
                xanim++;
                break;
        }
    }

    // Wipe transition: a vertical line with the timka sprite sweeps from left to right
    private boolean drawTimka(boolean replay) {
        // The line moves 8 px a frame; left of it the clip shows the new scene, right of it
        // nothing is repainted this frame.
        xanim += 8;
        if (xanim < SCREEN_WIDTH) {
            gameCanvas.scrGrap.setClip(0, 0, xanim, SCREEN_HEIGHT);
        }
        int height = scoreLine.getHeight();
        if (replay) {
            drawReplay(replayPos);
        } else {
            updateFlash();
            drawScene(true, puck.x, puck.y);
        }
        gameCanvas.scrGrap.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        gameCanvas.scrGrap.setColor(0xFFFFFF);
        gameCanvas.scrGrap.drawLine(xanim, 0, xanim, SCREEN_HEIGHT);
        // The sprite frame changes every 4 frames: timkaFrame runs 0 to 15 and >> 2 picks image 0
        // to 3.
        gameCanvas.scrGrap.drawImage(timkaImages[timkaFrame >> 2], xanim, SCREEN_HEIGHT - height >> 1, Graphics.RIGHT | Graphics.VCENTER);
        // Callers set yanim to this resting position beforehand, so the score line does not move
        // during the wipe.
        drawScoreLine(SCREEN_HEIGHT - height);
        timkaFrame++;
        if (timkaFrame >= 16) {
            timkaFrame = 0;
        }
        // Finished once both the line and the sprite trailing left of it have passed the right
        // edge.
        return xanim > SCREEN_WIDTH + timkaImages[0].getWidth();
    }

    /**
     * Wipe into the next face-off: phase 0 leaves replay mode and pins the score line, phase 1
     * runs the wipe over the live scene and then goes to match start.
     */
    private void drawTimkaIntro() {
        switch (phase) {
            case 0:
                yanim = SCREEN_HEIGHT - scoreLine.getHeight();
                CPlayer.replayMode = false;
                phase++;
                break;

            case 1:
                if (drawTimka(false)) {
                    setState(GS_MATCH_START);
                }
                break;
        }
    }

    /**
     * Victory screen. Phase 0 frees the match images and sound, collects memory, and reuses
     * textureImage and scoreLine for the win background and the place image
     * /img/win<winIndex>.png; phase 1 reveals it with the same growing clip as drawIntro; phase 2
     * holds about 150 frames, drops both images and returns to menu screen 0.
     */
    private void drawWin() 
    {
    	switch(phase)
    	{
    		case 0:
    			players[0].releaseImages(true);
    		    release(true, true);
    			CCanvas.cleanMem();
    			try
    			{
    				textureImage = Image.createImage("/img/win_background.png");
    	            scoreLine = Image.createImage("/img/win" + winIndex + ".png");
    			} catch(Exception ex)
    			{
    				System.err.println("CGame.drawWin(): " + ex.toString());
    			}
    			phase++;
    			break;
    		case 1:
    			xanim += 10;
                if (xanim > SCREEN_WIDTH) 
                {
                	xanim = SCREEN_WIDTH;
                }
                yanim += 10;
                if (yanim > SCREEN_HEIGHT) 
                {
                	gameCanvas.scrGrap.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    xanim = 0;
                    yanim = SCREEN_HEIGHT;
                    phase++;
                } 
                else 
                {
                	gameCanvas.scrGrap.setClip(SCREEN_WIDTH - xanim >> 1, SCREEN_HEIGHT - yanim >> 1, xanim, yanim);
                }
    	        drawWinScreen(winIndex);
                if (yanim < SCREEN_HEIGHT) {
                    int _x0 = SCREEN_WIDTH - xanim >> 1;
                    int _x1 = (SCREEN_WIDTH + xanim >> 1) - 1;
                    int _y0 = SCREEN_HEIGHT - yanim >> 1;
                    int _y1 = (SCREEN_HEIGHT + yanim >> 1) - 1;
                    gameCanvas.scrGrap.setColor(0xFFFFFF);
                    gameCanvas.scrGrap.drawLine(_x0, _y0, _x1, _y0);
                    gameCanvas.scrGrap.drawLine(_x0, _y1, _x1, _y1);
                    if (xanim < SCREEN_WIDTH) {
                        gameCanvas.scrGrap.drawLine(_x0, _y0, _x0, _y1);
                        gameCanvas.scrGrap.drawLine(_x1, _y0, _x1, _y1);
                    }
                }
                break;
              
    		case 2:
    			if(xanim > 150)
    			{
    				textureImage = null;
    				scoreLine = null;
    				menu.setType((byte) 0);
    			} else
    			{
    				xanim++;
    			}
    			break;
    	}
    }
    
    /**
     * Background, the place image at the bottom left and two text lines; placeText turns winIndex
     * 0, 1 or 2 into the place word.
     */
    private void drawWinScreen(int index)
    {
		gameCanvas.scrGrap.drawImage(textureImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		gameCanvas.scrGrap.drawImage(scoreLine, 15, SCREEN_HEIGHT - 15, Graphics.LEFT | Graphics.BOTTOM);
		gameCanvas.drawString("Поздравляем!", SCREEN_WIDTH >> 1, 50, Graphics.TOP | Graphics.HCENTER);
		gameCanvas.drawString("Вы заняли " + placeText(index) + " место!", SCREEN_WIDTH >> 1, 65, Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Books the finished match into the tournament and picks the next screen. Friendly matches
     * release everything and open menu 7. Otherwise the user's game count rises and matchType
     * decides: group rounds end after 3 and 6 user games, with the rest of the round simulated and
     * elimination read from the sorted table; knockout games move the winner on; a won bronze game
     * or any final sets winIndex. Then follows the win screen, the lose state, or the tournament
     * screen, menu 12.
     */
    private void onMatchEnd() {
        if (gameType == GT_FRIENDLY) {
        	release(true, true);
            menu.loadImages();
            menu.setType((byte) 7);
        	return;
        }
        myGameNum++;
        gamePlayed = true;
        gameOver = false;
        winIndex = -1;
        switch (matchType) {
            case 0:
                // After 3 user games, CPU games are played through day 6, i.e. up to slot 24, the
                // end of round one; fourth place, Final[3], is out.
                if (myGameNum >= 3) {
                    advanceDays(6);
                    sortGroup();
                    if (teamPlayer == Final[3]) {
                        gameOver = true;
                        break;
                    }
                    matchType = computeMatchType();
                }
                break;

            case 1:
                // Round two ends after 6 user games in all; advanceDays(11) plays up to slot 42,
                // and places 4 to 6 (Final[3] to Final[5]) are out.
                if (myGameNum >= 6) {
                    advanceDays(11);
                    sortGroup();
                    for (byte i = 3; i < 6; i++) {
                        if (teamPlayer == Final[i]) {
                            gameOver = true;
                            break;
                        }
                    }
                    if (!gameOver) {
                        matchType = computeMatchType();
                    }
                }
                break;

            case 2: {
                // Knockout: a loss ends the run. A win moves the user into the even slot of its
                // pair, swapping with the opponent when the user sat in the odd slot, because the
                // next stage reads winners from even slots.
                if (playerScore < enemyScore) {
                    setState(GS_LOSE);
                    break;
                }
                byte _teamIdx = 0;
                while (_teamIdx < 8) {
                    if (Final[_teamIdx] != teamPlayer) {
                        _teamIdx++;
                        continue;
                    }
                    if (_teamIdx % 2 == 1) {
                        Final[_teamIdx - 1] = teamPlayer;
                        Final[_teamIdx] = teamEnemy;
                    }
                    break;
                }
                matchType = computeMatchType();
                break;
            }

            case 3:
                if (playerScore > enemyScore) {
                    // The other semifinal is pair 0/1 when the user is not in it, else pair 2/3;
                    // getOpponent already moved its winner into the even slot. The winner meets
                    // that winner in the final (type 5), the loser meets its loser for bronze
                    // (type 4). Example: Final {3, 7, 1, 9} with user 1 winning: pair 0/1 does not
                    // hold 1, so the opponent is Final[0] = 3.
                    teamEnemy = Final[0] != teamPlayer && Final[1] != teamPlayer ? Final[0] : Final[2];
                    matchType = 5;
                } else {
                    teamEnemy = Final[0] != teamPlayer && Final[1] != teamPlayer ? Final[1] : Final[3];
                    matchType = 4;
                }
                // The next pairing is kept in Final[0] and Final[1]; getOpponent returns Final[1]
                // for types 4 and 5.
                Final[0] = teamPlayer;
                Final[1] = teamEnemy;
                break;

            case 4:
                if (playerScore > enemyScore) {
                    winIndex = 2;
                    break;
                }
                setState(GS_LOSE);
                break;

            case 5:
                if (playerScore > enemyScore) {
                    winIndex = 0;
                } else {
                    winIndex = 1;
                }
                break;
        }
        // winIndex stays -1 unless a place was won; a loss may already have set GS_LOSE above,
        // which is left as it is.
        if (winIndex != -1) {
            setState(GS_WIN);
        } else if (state != GS_LOSE) {
            if (gameOver) {
                setState(GS_LOSE);
            } else {
                // Otherwise the table is re-sorted for the tournament screen.
                sortGroup();
            }
            menu.setType((byte) 12);
        }
    }

    // Plays the CPU games of the current slot and returns the player's opponent, or -1
    private byte getOpponent() {
        byte result = -1;
        byte t0 = 0;
        byte t1 = 0;
        int _idx = 0;
        switch (matchType) {
            case 0:
                // Round one: matchSchedule holds team indices directly, two per game slot.
                _idx = gameNum << 1;
                t0 = matchSchedule[_idx];
                t1 = matchSchedule[_idx + 1];
                if (t0 == teamPlayer) {
                    return t1;
                }
                if (t1 == teamPlayer) {
                    return t0;
                }
                cpuGameResult(t0, t1);
                break;

            case 1:
                _idx = gameNum << 1;
                // Round two: entries are codes that mapTeam turns into teams through the sorted
                // teamPlace.
                t0 = mapTeam(matchSchedule[_idx], 4);
                t1 = mapTeam(matchSchedule[_idx + 1], 4);
                if (t0 == teamPlayer) {
                    return t1;
                }
                if (t1 == teamPlayer) {
                    return t0;
                }
                cpuGameResult(t0, t1);
                break;

            case 2:
                // Knockout: all CPU pairs of the stage are simulated at once and each winner moved
                // to the even slot; the user's pair is left as it is and its other team returned.
                for (byte _gameIdx = 0; _gameIdx < 4; _gameIdx++) {
                    _idx = _gameIdx << 1;
                    t0 = Final[_idx];
                    t1 = Final[_idx + 1];
                    if (t0 == teamPlayer) {
                        result = t1;
                    } else if (t1 == teamPlayer) {
                        result = t0;
                    } else {
                        byte team = cpuGameResult(t0, t1);
                        if (Final[_idx] != team) {
                            Final[_idx + 1] = Final[_idx];
                            Final[_idx] = team;
                        }
                    }
                }

                return result;

            case 3:
                for (byte _gameIdx = 0; _gameIdx < 2; _gameIdx++) {
                    _idx = _gameIdx << 1;
                    t0 = Final[_idx];
                    t1 = Final[_idx + 1];
                    if (t0 == teamPlayer) {
                        result = t1;
                    } else if (t1 == teamPlayer) {
                        result = t0;
                    } else {
                        byte team = cpuGameResult(t0, t1);
                        if (Final[_idx] != team) {
                            Final[_idx + 1] = Final[_idx];
                            Final[_idx] = team;
                        }
                    }
                }

                return result;

            case 4:
            case 5:
                // Bronze game and final: onMatchEnd stored the opponent in Final[1].
                return Final[1];

        }
        return -1;
    }

    /**
     * Sets the eased camera straight to the puck's unclamped view, so drawScene does not pan in
     * from the old position after a jump such as a new face-off or the replay start; near the
     * boards the clamp still differs and drawScene eases the rest.
     */
    private void centerCamera() {
        lastCamX = (SCREEN_WIDTH >> 1) - OFFSET_X - convert(puck.x);
        lastCamY = (SCREEN_HEIGHT >> 1) - OFFSET_Y - convert(puck.y);
    }

    /**
     * First player in [startIdx, endIdx) whose foulDone is false; when all have it set, the last
     * index of the range is returned anyway, e.g. 5 for the range 0 to 6.
     */
    private byte findFreePlayer(int startIdx, int endIdx) {
        for (int idx = startIdx; idx < endIdx; idx++) 
        {
            if (!players[idx].foulDone) {
                return (byte) idx;
            }
        }
        return (byte) (endIdx - 1);
    }

    /**
     * Stores the current frame of all 13 players and the puck at slot replayLength. Once 200
     * frames are stored the count stays at 200 and every further call passes finished = true.
     */
    private void recordReplay() {
        boolean finished = replayLength >= 200;
        for (int i = 0; i < 13; i++) {
            players[i].recordReplayValues(replayLength, finished);
        }
        puck.recordReplayValues(replayLength, finished);
        if (replayLength < 200) {
            replayLength++;
        }
    }

    /**
     * Stage title for drawGroup by matchType; the two group rounds include the group letter.
     */
    private String getGroupTitle() {
        switch (matchType) {
            case 0:
                return "Группа " + group;
            case 1:
                return "Группа " + group;
            case 2:
                return "Четвертьфинал";
            case 3:
                return "Полуфинал";
            case 4:
                return "Игра за Бронзу";
            case 5:
                return "Финал";
            default:
                return "пусто";
        }
    }

    private String placeText(int i) {
        switch (i) {
            case 0:
                return "1ое";
            case 1:
                return "2ое";
            case 2:
                return "3ье";
            default:
                return " ";
        }
    }

    // Schedule entries are two digits: place in group (tens) and group number (units)
    private byte mapTeam(byte x, int w) {
        // Example with w 4: code 21 gives 2 - 1 + 0 = 1, teamPlace[1]; code 34 gives 2 + 3 * 4 =
        // 14, teamPlace[14].
        int idx = x / 10 - 1 + (x % 10 - 1) * w;
        return teamPlace[idx];
    }

    /**
     * Credits the goal by the half the puck is in: unswapped, a goal in the bottom half (y over
     * 3000) counts for the enemy and one in the top half for the user; periods with swapSides
     * reverse this. Then the goal sequence starts and puck.goal() updates the puck.
     */
    private void onGoal() {
        boolean teamP = swapSides ? puck.y < 3000 : puck.y > 3000;
        if (teamP) {
            enemyScore++;
        } else {
            playerScore++;
        }
        setState(GS_GOAL);
        puck.goal();
    }

    /**
     * During play keyCode is matched first, so #, * and the diagonal keys 1, 3, 7 and 9 act before
     * the game-action mapping; straight moves and FIRE come from getGameAction. Diagonals add (21,
     * 22), about as long as a straight 30, since 21² + 22² = 925 and its root is about 30.4. In
     * goal, foul and face-off stoppages FIRE skips the rest of the sequence.
     */
    public void keyPressed(int keyCode) {
        int _gameAction = gameCanvas.getGameAction(keyCode);
        switch (state) {
            case GS_PLAY:
                switch (keyCode) {
                    case Canvas.KEY_POUND:
                        beginCharge(keyCode);
                        return;
                        
                    case Canvas.KEY_STAR:
                    	passPuck();
                    	return;

                    case Canvas.KEY_NUM1:
                        moveKeyHeld = true;
                        plActive.addSpeed(-21, -22);
                        return;

                    case Canvas.KEY_NUM3:
                        moveKeyHeld = true;
                        plActive.addSpeed(21, -22);
                        return;

                    case Canvas.KEY_NUM7:
                        moveKeyHeld = true;
                        plActive.addSpeed(-21, 22);
                        return;

                    case Canvas.KEY_NUM9:
                        moveKeyHeld = true;
                        plActive.addSpeed(21, 22);
                        return;
                }
                switch (_gameAction) {
                    case Canvas.UP:
                        moveKeyHeld = true;
                        plActive.addSpeed(0, -30);
                        return;

                    case Canvas.LEFT:
                        moveKeyHeld = true;
                        plActive.addSpeed(-30, 0);
                        return;

                    case Canvas.RIGHT:
                        moveKeyHeld = true;
                        plActive.addSpeed(30, 0);
                        return;

                    case Canvas.DOWN:
                        moveKeyHeld = true;
                        plActive.addSpeed(0, 30);
                        return;

                    case Canvas.FIRE:
                    	beginCharge(keyCode);
                        return;
                }
                return;

            case GS_GOAL:
                // Skipping is refused in a shootout, whose own sequence decides what follows.
                if (_gameAction == Canvas.FIRE && gameType != GT_SHOOTOUT) {
                    returnPlayersToGame(false);
                    placeTeams(0);
                    setState(GS_TIMKA);
                }
                break;

            case GS_FOUL:
                if (_gameAction == Canvas.FIRE) {
                    // Same outcome as the end of drawFoul: face-off in the puck's quarter, the
                    // penalised player to its tribune place, no pending foul.
                    placeTeams((puck.y < 3000 ? 1 : 3) + (puck.x > 1500 ? 1 : 0));
                    players[foulPlayer].getTribunePlace(foulPlayer);
                    foulPlayer = -1;
                    setState(GS_TIMKA);
                }
                break;

            case GS_FACE_OFF:
                if (_gameAction == Canvas.FIRE) {
                    placeTeams((puck.y < 3000 ? 1 : 3) + (puck.x > 1500 ? 1 : 0));
                    setState(GS_TIMKA);
                }
                break;
        }
    }

    /**
     * Releasing the key that began a charge fires with twice the charge (0 to 40); releasing any
     * other key only clears the move hold.
     */
    public void keyReleased(int key) {
        if (state == GS_PLAY && key == pressedKey) {
            shoot(chargeLevel << 1);
            chargingShot = false;
        }
        if (moveKeyHeld) {
            moveKeyHeld = false;
        }
    }

    /**
     * With the puck, plays the loaded sound and shoots at the goal chosen by swapSides (1 when
     * swapped) with the given power; without it, calls takeOff instead.
     */
    private void shoot(int charge) {
        if (puck.user == plActive) {
            startSound();
            plActive.shotToGate(players, puck, swapSides ? 1 : 0, charge);
        } else {
            plActive.takeOff(players, puck);
        }
    }

    /**
     * Loads every rink image in a fixed order while the loading bar advances from 25 to 100; at
     * the first failure the remaining images are skipped and stay null, with only a log line.
     */
    public void loadImages() {
        try {
            gateImages = CCanvas.loadSprites(Image.createImage("/img/gate.png"), 1, 2);
            gameCanvas.drawLoadingBar(25);
            // border0 and border1 are sheets of two sprites: 0 and 1 are the left and right side
            // tiles, 2 and 3 the top and bottom edges; border2 to border5 are the four corners at
            // 4 to 7.
            Image[] tmp = CCanvas.loadSprites(Image.createImage("/img/border0.png"), 2, 1);
            gameCanvas.drawLoadingBar(30);
            for (byte _idx = 0; _idx < 2; _idx++) {
                borderImages[_idx] = tmp[_idx];
            }

            gameCanvas.drawLoadingBar(35);
            tmp = CCanvas.loadSprites(Image.createImage("/img/border1.png"), 2, 1);
            gameCanvas.drawLoadingBar(40);
            for (byte _idx = 0; _idx < 2; _idx++) {
                borderImages[2 + _idx] = tmp[_idx];
            }

            gameCanvas.drawLoadingBar(45);
            for (byte _idx = 0; _idx < 4; _idx++) {
                borderImages[4 + _idx] = Image.createImage("/img/border" + (2 + _idx) + ".png");
            }

            gameCanvas.drawLoadingBar(50);
            textureImage = Image.createImage("/img/texture.png");
            gameCanvas.drawLoadingBar(55);
            roundImages[0] = Image.createImage("/img/round0.png");
            gameCanvas.drawLoadingBar(60);
            roundImages[1] = Image.createImage("/img/round1.png");
            gameCanvas.drawLoadingBar(65);
            roundImages[2] = Image.createImage("/img/round2.png");
            gameCanvas.drawLoadingBar(70);
            roundImages[3] = Image.createImage("/img/round3.png");
            gameCanvas.drawLoadingBar(75);
            scoreLine = Image.createImage("/img/scoreline.png");
            gameCanvas.drawLoadingBar(80);
            for (int i = 0; i < 10; i++) 
            {
                textImages[i] = Image.createImage("/img/text/" + i + ".png");
            }
            gameCanvas.drawLoadingBar(85);
            timkaImages[0] = Image.createImage("/img/timka0.png");
            timkaImages[1] = Image.createImage("/img/timka1.png");
            gameCanvas.drawLoadingBar(90);
            timkaImages[2] = Image.createImage("/img/timka2.png");
            timkaImages[3] = Image.createImage("/img/timka3.png");
            gameCanvas.drawLoadingBar(95);
            timeTable = Image.createImage("/img/time_table0.png");
            gameCanvas.drawLoadingBar(100);
        } catch (Exception exception) {
            System.err.println("CGame.loadImages(): " + exception.toString());
        }
    }

    /**
     * Both teams' sprites are loaded through player 0 (true for the user's team, false for the
     * enemy), at loading-bar steps 10 and 20, followed by a memory clean-up.
     */
    public void loadPlayerImages() {
        players[0].loadImages(true, teamPlayer, gameCanvas);
        gameCanvas.drawLoadingBar(10);
        players[0].loadImages(false, teamEnemy, gameCanvas);
        gameCanvas.drawLoadingBar(20);
        CCanvas.cleanMem();
    }

    /**
     * Finds among players 0-4 the one nearest the goal at (1500, 5600) into gmin0, and among 6-10
     * the one nearest (1500, 400) into gmin1, skipping players with both foulDone and ownAI.
     * Squared distances are compared; the start value 72000000 exceeds any on-rink value (3000² +
     * 6000² = 45000000). If every candidate is skipped, the previous index stays.
     */
    private void updateGoalDistances() {
        int _minDist = 72000000;
        int _goalX = 1500;
        int _goalY = 5600;
        int _dx = 0;
        int _dy = 0;
        int _dist = 0;
        boolean _skip = false;
        for (int i = 0; i < 5; i++) {
            _skip = players[i].foulDone && players[i].ownAI;
            if (!_skip) {
                _dx = players[i].x - _goalX;
                _dy = players[i].y - _goalY;
                _dist = _dx * _dx + _dy * _dy;
                if (_dist < _minDist) {
                    _minDist = _dist;
                    gmin0 = i;
                }
            }
        }

        _minDist = 72000000;
        _goalY = 400;
        for (int i = 6; i < 11; i++) {
            _skip = players[i].foulDone && players[i].ownAI;
            if (!_skip) {
                _dx = players[i].x - _goalX;
                _dy = players[i].y - _goalY;
                _dist = _dx * _dx + _dy * _dy;
                if (_dist < _minDist) {
                    _minDist = _dist;
                    gmin1 = i;
                }
            }
        }
    }

    /**
     * For aPlayer, finds the nearest other non-skipped player among 0-4 and among 6-10 and
     * publishes them as partnermin and enemymin with their distances, CVector.sqrt of the squared
     * values. For a teamTop player the 0-4 result is the partner, otherwise the roles swap. A null
     * player changes nothing; an empty search gives index -1 and the root of 72000000.
     */
    public void nearPlayer(CPlayer aPlayer) {
        boolean _skip = false;
        int _dx = 0;
        int _dy = 0;
        int _minDist1 = 72000000;
        int _minDist2 = 72000000;
        int _min1 = -1;
        int _min2 = -1;
        if (aPlayer == null) {
            return;
        }
        for (int _i = 0; _i < 5; _i++) {
            if (players[_i] == aPlayer) {
                continue;
            }
            _skip = players[_i].foulDone && players[_i].ownAI;
            if (_skip) {
                continue;
            }
            _dx = players[_i].x - aPlayer.x;
            _dy = players[_i].y - aPlayer.y;
            int _sq = _dx * _dx + _dy * _dy;
            if (_sq < _minDist1) {
                _min1 = _i;
                _minDist1 = _sq;
            }
        }

        for (int _i = 6; _i < 11; _i++) {
            if (players[_i] == aPlayer) {
                continue;
            }
            _skip = players[_i].foulDone && players[_i].ownAI;
            if (_skip) {
                continue;
            }
            _dx = players[_i].x - aPlayer.x;
            _dy = players[_i].y - aPlayer.y;
            int _sq = _dx * _dx + _dy * _dy;
            if (_sq < _minDist2) {
                _min2 = _i;
                _minDist2 = _sq;
            }
        }

        if (aPlayer.teamTop) {
            partnermin = _min1;
            enemymin = _min2;
            partnerS = CVector.sqrt(_minDist1);
            enemyS = CVector.sqrt(_minDist2);
        } else {
            partnermin = _min2;
            enemymin = _min1;
            partnerS = CVector.sqrt(_minDist2);
            enemyS = CVector.sqrt(_minDist1);
        }
    }

    /**
     * Starts a championship: the user's game count, schedule slot, points and day go to zero, and
     * computeMatchType at slot 0 builds the user's first group from teamPlace.
     */
    public void newGame() {
        myGameNum = 0;
        gameNum = 0;
        for (byte t = 0; t < teamCount; t++) {
            teamScores[t] = 0;
        }

        day = 0;
        matchType = computeMatchType();
    }

    /**
     * Moves to the next period: every player returns to play, the clock is set (60 s in extra
     * time, else 180 s or the friendly length chosen in the menu), sides are configured and a
     * centre face-off is placed.
     */
    private void startPeriod() {
        periodNum++;
        for (byte _i = 0; _i < 13; _i++) {
            players[_i].returnToGame(false);
        }

        if (gameType == GT_EXTRA_TIME) {
            timeLimit = 60;
            if (periodNum == 1) {
                // The first extra-time period returns all 12 field players fully, then takes
                // players 3 and 9 off.
                returnPlayersToGame(true);
                players[3].gameOff(3);
                players[9].gameOff(9);
            }
        } else {
            longBreak = true;
            timeLimit = gameType == GT_FRIENDLY ? periodLengths[menu.gameTime] : 180;
        }
        timeLeft = timeLimit;
        // Odd periods swap sides, and players 0-5 then take the user's team; in both branches
        // config's true flag goes with the user's team.
        swapSides = (periodNum % 2) == 1;
        if (swapSides) {
            for (byte i = 0; i < 6; i++) {
                players[i].config(true, teamPlayer, rolePositions[i]);
                players[6 + i].config(false, teamEnemy, rolePositions[i]);
            }
        } else {
            for (byte i = 0; i < 6; i++) {
                players[i].config(false, teamEnemy, rolePositions[i]);
                players[6 + i].config(true, teamPlayer, rolePositions[i]);
            }
        }
        // Player 12 gets team -1 and role 3.
        players[12].config(false, (byte) -1, (byte) 3);
        placeTeams(0);
    }

    /**
     * The * key: without the puck, control jumps to the user's player nearest the puck; with it,
     * the active player passes, and when a type-2 player passed to index _num, control moves to
     * that player.
     */
    private void passPuck() {
        if (puck.user != plActive) {
            selectNearest(puck.x, puck.y);
        } else {
            byte _num = plActive.pass(players, puck);
            if (plActive.type == 2 && _num != -1) {
                plActive = players[_num];
            }
        }
    }

    /**
     * Rebases the clock so the next checkTimeUp counts from now with the remaining time, restarts
     * the hold timer foStart, and calls pause on every player.
     */
    public void pause() {
        pauseStart = System.currentTimeMillis();
        timeLimit = timeLeft;
        foStart = System.currentTimeMillis();
        for (int i = 0; i < 13; i++) {
            players[i].pause();
        }
    }

    /**
     * Simulates whole days until targetDay: every slot up to dayGameCounts[day] goes through
     * getOpponent, which plays the CPU games and reports the user's opponent; teamEnemy is cleared
     * at the start of each day. The group is sorted afterwards.
     */
    private void advanceDays(int targetDay) {
        while (day < targetDay) {
            teamEnemy = -1;
            while (gameNum < dayGameCounts[day]) {
                byte _enemy = getOpponent();
                if (_enemy != -1) {
                    teamEnemy = _enemy;
                }
                gameNum++;
            }
            day++;
        }
        sortGroup();
    }

    /**
     * Loose puck only: the first of players 0-11 for whom checkLastUser allows it and captured
     * succeeds takes the puck, so lower indices win ties. A type-2 capture starts foStart, the
     * hold timer behind updateWorld's 3-second face-off, and a capture by the user's team moves
     * control to that player.
     */
    private boolean checkPuckCapture() {
        if (puck.user == null) {
            for (byte _idx = 0; _idx < 12; _idx++) {
                if (!puck.checkLastUser(players[_idx])) {
                    continue;
                }
                if (players[_idx].captured(puck)) {
                    players[_idx].capturePuck(null, puck);
                    if (players[_idx].type == 2) {
                        foStart = System.currentTimeMillis();
                    }
                    if (players[_idx].team == teamPlayer) {
                        plActive = players[_idx];
                    }
                    return true;
                }
            }

            return false;
        }
        return false;
    }

    // Pushes overlapping players apart
    private void separatePlayers() {
        int _pairs = 15;
        for (int i = 0; i < 13; i++) {
            int _depth = 0;
            for (int j = i + 1; j < 13; j++) {
                // Players closer than 220 units are pushed apart symmetrically by push/256 of
                // their offset, with push = 30720 / dist - 128. The new distance is dist * (1 + 2
                // * push / 256) = dist + 240 - dist, so each pushed pair ends about 240 apart;
                // e.g. dist 120 gives push 128 and each player moves half the offset. Coincident
                // players (dist 0) are not moved.
                int _minDist = 110 + 110;
                int _dx = players[i].x - players[j].x;
                if (Math.abs(_dx) > _minDist) {
                    continue;
                }
                int _dy = players[i].y - players[j].y;
                if (Math.abs(_dy) > _minDist) {
                    continue;
                }
                int _dist = CVector.sqrt((long) _dx * _dx + (long) _dy * _dy);
                if (_dist > 0 && _dist <= _minDist) {
                    int _push = 30720 / _dist - 128;
                    players[i].x += _push * _dx >> 8;
                    players[i].y += _push * _dy >> 8;
                    players[j].x -= _push * _dx >> 8;
                    players[j].y -= _push * _dy >> 8;
                    // After a push the inner loop restarts at i + 1 to recheck overlaps the push
                    // may have created, at most 15 times per player.
                    if (_depth < _pairs) {
                        j = i;
                        _depth++;
                    }
                }
            }

        }

    }

    /**
     * force also closes the sound and releases the player images (passing images on); the rink
     * images are always dropped, so loadImages must run again before drawScene.
     */
    public void release(boolean force, boolean images) {
        if (force) {
            releaseSound();
            players[0].releaseImages(images);
        }
        for (byte _idx = 0; _idx < 8; _idx++) {
            borderImages[_idx] = null;
        }

        for (byte _idx = 0; _idx < 2; _idx++) {
            gateImages[_idx] = null;
        }

        textureImage = null;
        for (byte _idx = 0; _idx < 4; _idx++) {
            roundImages[_idx] = null;
        }

        scoreLine = null;
        for (byte _idx = 0; _idx < 10; _idx++) {
            textImages[_idx] = null;
        }

        for (byte _idx = 0; _idx < 4; _idx++) {
            timkaImages[_idx] = null;
        }

        timeTable = null;
    }

    /**
     * full returns players 0-11; otherwise only one side: 6-11 when the puck is in the bottom
     * half, else 0-5.
     */
    private void returnPlayersToGame(boolean full) {
        int start = 0;
        int end = 6;
        if (full) {
            end = 12;
        } else if (puck.y > 3000) {
            start = 6;
            end = 12;
        }
        for (int i = start; i < end; i++) {
            players[i].returnToGame(false);
        }
    }

    /**
     * Books the result: the winner gets 3 points and its players take move 4. A draw gives 1 point
     * each in the group rounds and in every friendly; in a knockout game a championship draw
     * starts extra time from period 0, and a draw after extra time takes everyone off and starts
     * the shootout at its phase 2 with xanim 100, so the first attempt is set up immediately.
     */
    private void awardResult() {
        if (playerScore > enemyScore) {
            winnersMove(teamPlayer);
            teamScores[teamPlayer] += 3;
        } else if (playerScore < enemyScore) {
            winnersMove(teamEnemy);
            teamScores[teamEnemy] += 3;
        } else {
            // Friendlies map to case 0, so they never reach extra time.
            switch (gameType == GT_FRIENDLY ? 0 : matchType) {
                case 0:
                case 1:
                    teamScores[teamPlayer]++;
                    teamScores[teamEnemy]++;
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                    if (gameType == GT_CHAMPIONSHIP) {
                        setType(GT_EXTRA_TIME);
                        periodNum = 0;
                        startPeriod();
                        setState(GS_TIMKA);
                        break;
                    }
                    for (byte i = 0; i < 13; i++) {
                        // Every player is taken off with its own index; setupFoulShot then resets
                        // foulDone, ownAI and col on players 5 and 6.
                        players[i].gameOff(i);
                    }

                    setType(GT_SHOOTOUT);
                    setState(GS_SHOOTOUT);
                    yanim = SCREEN_HEIGHT - scoreLine.getHeight();
                    xanim = 100;
                    phase = 2;
                    break;
            }
        }
    }

    /**
     * One shootout attempt: 5 s on the clock, player 6 at centre ice holding the puck and player 5
     * in front of the top goal at y 510. On even attempts the user's team shoots (player 6
     * configured for it and user-controlled, sides unswapped); on odd ones the enemy shoots and
     * the user controls player 5. Since swapSides changes with it, onGoal credits a goal at the
     * top net to whoever shoots.
     */
    private void setupFoulShot() {
        timeLimit = 5;
        timeLeft = timeLimit;
        players[6].foulDone = false;
        players[6].ownAI = false;
        players[6].col = true;
        players[5].foulDone = false;
        players[5].ownAI = false;
        players[5].col = true;
        if (turnCount % 2 == 0) {
            swapSides = false;
            periodNum = 1;
            players[6].config(true, teamPlayer, (byte) 0);
            players[5].config(false, teamEnemy, (byte) 2);
            plActive = players[6];
        } else {
            swapSides = true;
            periodNum = 0;
            players[6].config(false, teamEnemy, (byte) 0);
            players[5].config(true, teamPlayer, (byte) 2);
            plActive = players[5];
        }
        // Both players are placed by hand here rather than by placeTeams; the puck starts with
        // player 6.
        players[6].x = 1500;
        players[6].y = 3000;
        players[6].setMove((byte) 1);
        players[6].setSpeed(0, 0);
        players[6].setDir((byte) 0);
        puck.user = players[6];
        players[6].tact(puck);
        players[5].x = 1500;
        players[5].y = 400 + 110;
        players[5].setSpeed(0, 0);
        centerCamera();
    }

    // mode 0: center face-off; 1..4: face-off at one of the corner circles
    private void placeTeams(int mode) {
        int _x;
        int _y;

        // Penalised players are sent to their tribune place first, and all 12 field players stop
        // moving.
        for (byte i = 0; i < 12; i++) {
            if (players[i].inFoul()) {
                players[i].getTribunePlace(i);
            }
            players[i].setMove((byte) 0);
        }
        switch (mode) {
            // Centre: players 1-5 and 7-11 take startCoords slots 1-5 and 7-11; the two face-off
            // players are placed at the end.
            case 0:
                _x = 1500;
                _y = 3000;
                for (byte i = 1; i < 6; i++) {
                    if (!players[i].foulDone) {
                        players[i].x = startCoords[i << 1];
                        players[i].y = startCoords[(i << 1) + 1];
                        players[i].setDir((byte) 1);
                        players[i].setMove((byte) 0);
                    }
                    int j = i + 6;
                    if (!players[j].foulDone) {
                        players[j].x = startCoords[j << 1];
                        players[j].y = startCoords[(j << 1) + 1];
                        players[j].setDir((byte) 0);
                        players[j].setMove((byte) 0);
                    }
                }

                players[12].x = 1500;
                players[12].y = 3000;
                players[12].setSide(1);
                puck.x = 1500;
                puck.y = 3000;
                break;

            default:
                // Mode 1 is (800, 1000), 2 is (2200, 1000), 3 is (800, 5000), 4 is (2200, 5000).
                _x = mode % 2 == 1 ? 800 : 2200;
                _y = mode < 3 ? 1000 : 5000;
                // Bottom circles reuse the top formation mirrored vertically (6000 - y), with the
                // two teams' slot sets exchanged.
                if (mode > 2) {
                    for (int i = 0; i < 5; i++) {
                        int jp = 12 + i;
                        int ja = i + 6;
                        if (!players[ja].foulDone) {
                            players[ja].x = startCoords[jp << 1];
                            players[ja].y = 6000 - startCoords[(jp << 1) + 1];
                            players[ja].setDir((byte) 0);
                            players[ja].setMove((byte) 0);
                        }
                        jp += 6;
                        ja = i;
                        if (!players[ja].foulDone) {
                            players[ja].x = startCoords[jp << 1];
                            players[ja].y = 6000 - startCoords[(jp << 1) + 1];
                            players[ja].setDir((byte) 1);
                            players[ja].setMove((byte) 0);
                        }
                    }

                } else {
                    for (int i = 0; i < 5; i++) {
                        int jp = 12 + i;
                        int ja = i;
                        if (!players[ja].foulDone) {
                            players[ja].x = startCoords[jp << 1];
                            players[ja].y = startCoords[(jp << 1) + 1];
                            players[ja].setDir((byte) 1);
                            players[ja].setMove((byte) 0);
                        }
                        jp += 6;
                        ja = i + 6;
                        if (!players[ja].foulDone) {
                            players[ja].x = startCoords[jp << 1];
                            players[ja].y = startCoords[(jp << 1) + 1];
                            players[ja].setDir((byte) 0);
                            players[ja].setMove((byte) 0);
                        }
                    }

                }
                puck.x = _x;
                puck.y = _y;
                // Players 5 and 11 go to fixed spots in front of each goal line.
                players[5].x = 1500;
                players[5].y = 530;
                players[5].setDir((byte) 1);
                players[5].setMove((byte) 0);
                players[11].x = 1500;
                players[11].y = 5470;
                players[11].setDir((byte) 0);
                players[11].setMove((byte) 0);
                players[12].x = _x;
                players[12].y = _y;
                switch (mode) {
                    case 1:
                        players[12].setSide(0);
                        break;

                    case 2:
                        players[12].setSide(1);
                        break;

                    case 3:
                        players[12].setSide(0);
                        break;

                    case 4:
                        players[12].setSide(1);
                        break;
                }
                break;
        }
        players[12].setMove((byte) 0);
        players[12].setDir(mode % 2 == 0 ? (byte) 2 : (byte) 3);
        players[12].side = mode % 2 == 0 ? (byte) 1 : (byte) 0;
        players[12].resetAI();
        // The puck stops, has no holder and stays hidden until drawMatchStart shows it.
        puck.setSpeed(0, 0, 0, null);
        puck.user = null;
        puck.visible = false;
        // The face-off pair is the first non-penalised player of each side, placed 165 units above
        // and below the spot.
        byte indTop = findFreePlayer(0, 6);
        byte indBottom = findFreePlayer(6, 12);
    	players[indTop].x = _x;
    	players[indTop].y = _y - 160 - 5;
    	players[indTop].setDir((byte) 1);
    	players[indTop].setMove((byte) 1);
    	players[indBottom].x = _x;
    	players[indBottom].y = _y + 160 + 5;
    	players[indBottom].setDir((byte) 0);
    	players[indBottom].setMove((byte) 1);
        if (swapSides) {
            players[indBottom].startMatch(indTop);
        } else {
            players[indTop].startMatch(indBottom);
        }
        // Control goes to the face-off player of the user's side: the bottom one, or the top one
        // when sides are swapped.
        plActive = players[swapSides ? indTop : indBottom];
        centerCamera();
    }

    /**
     * Gives move 4 to every non-type-2 player of the given team; player 12, with team -1, never
     * matches a team index.
     */
    private void winnersMove(byte teamIndex) {
        for (int _i = 0; _i < 13; _i++) {
            if (teamIndex == players[_i].team && players[_i].type != 2) {
                players[_i].setMove((byte) 4);
            }
        }

    }

    /**
     * Switches state and zeroes phase, xanim and yanim; callers that need other start values set
     * them after this call.
     */
    private void setState(byte aState) {
        phase = 0;
        xanim = 0;
        yanim = 0;
        state = aState;
    }

    public void setType(byte aType) {
        gameType = aType;
    }

    /**
     * Closes and drops the current sound; errors are only logged.
     */
    private void releaseSound() {
        try {
            if (sound != null) {
                sound.close();
                sound = null;
            }
        } catch (Exception exception) {
            System.err.println("CGame.releaseSound(): " + exception.toString());
        }
    }

    // 0: kick, 1: whistle, 2: goal
    private void loadSound(int index) {
        // Any previous sound is closed first, so only one player exists at a time. The new one is
        // realized and set to play once, and its volume control is handed to the menu, which
        // applies the current volume. A failure leaves sound null, and startSound's catch then
        // logs it.
        releaseSound();
        try {
            InputStream is = null;
            switch (index) {
                case 0:
                    is = getClass().getResourceAsStream("/snd/kick.mid");
                    break;

                case 1:
                    is = getClass().getResourceAsStream("/snd/whistle.mid");
                    break;

                case 2:
                    is = getClass().getResourceAsStream("/snd/goal.mid");
                    break;
            }
            sound = Manager.createPlayer(is, "audio/midi");
            sound.realize();
            menu.sndVolume = (VolumeControl) sound.getControl("VolumeControl");
            menu.setVolume();
            sound.setLoopCount(1);
            is = null;
        } catch (Exception exception) {
            System.err.println("CGame.loadSound(): " + exception.toString());
        }
    }

    /**
     * Plays the loaded sound only while sounds are switched on in the menu.
     */
    private void startSound() {
        if (menu.Sounds) {
            try {
                sound.start();
            } catch (Exception e) {
                System.err.println("CGame.startSound(): " + e.toString());
            }
        }
    }

    /**
     * Only the group rounds keep a sorted table in Final: 4 teams in round one, 6 in round two.
     */
    private void sortGroup() {
        switch (matchType) {
            case 0:
                sortTable(4, 1, Final);
                break;

            case 1:
                sortTable(6, 1, Final);
                break;
        }
    }

    // Sorts h groups of n teams by points, then by rating
    private void sortTable(int n, int h, byte table[]) {
        for (byte _gi = 0; _gi < h; _gi++) {
            // Exchange sort, most points first; equal points fall back to teamRating, and equal
            // ratings keep their order. Example: points {3, 6, 6}, the 6-point teams rated 3500
            // and 4095, ends as the 4095 team, the 3500 team, then the 3-point team.
            for (int i = 0; i < n - 1; i++) {
                for (int j = i + 1; j < n; j++) {
                    // offIdx selects group _gi; with n 4 and h 4, teamPlace is sorted as four
                    // groups of four.
                    int offIdx = _gi * n;
                    int idxi = offIdx + i;
                    int idxj = offIdx + j;
                    boolean swap = false;
                    if (teamScores[table[idxj]] > teamScores[table[idxi]]) {
                        swap = true;
                    } else if (teamScores[table[idxj]] == teamScores[table[idxi]]) {
                        if (teamRating[table[idxj]] > teamRating[table[idxi]]) {
                            swap = true;
                        } else {
                            swap = false;
                        }
                    }
                    if (swap) {
                        byte team = table[idxi];
                        table[idxi] = table[idxj];
                        table[idxj] = team;
                    }
                }

            }

        }

    }

    /**
     * Begins the next match. In a championship, whole days are simulated until one contains a user
     * game, whose opponent becomes teamEnemy; e.g. for team 0, day 0's slots (4-5, 12-13, 6-7,
     * 14-15) are CPU games and get played, and day 1 starts with 0 against 1. Scores, period and
     * attempt counts are then cleared, all players fully returned, the first period set up and the
     * intro started.
     */
    public void start() {
        if (gameType == GT_CHAMPIONSHIP) {
            do {
                teamEnemy = -1;
                while (gameNum < dayGameCounts[day]) {
                    byte _enemy = getOpponent();
                    if (_enemy != -1) {
                        teamEnemy = _enemy;
                    }
                    gameNum++;
                }
                day++;
            } while (teamEnemy == -1);
        }
        enemyScore = 0;
        playerScore = 0;
        periodNum = 0;
        turnCount = 0;
        for (int i = 0; i < 13; i++) {
            players[i].returnToGame(true);
        }

        startPeriod();
        setState(GS_INTRO);
    }

    /**
     * Remembers the key so only its release fires; charging itself starts only while the active
     * player holds the puck, otherwise the release calls shoot, which takes the takeOff path.
     */
    private void beginCharge(int keyCode) {
        pressedKey = keyCode;
        if (puck.user == plActive) {
            chargeLevel = 0;
            chargingShot = true;
        }
    }

    /**
     * Gives control to the user's nearest teammate of (x, y) within 9000 units, excluding the
     * current one and type-2 players; nothing changes if none qualifies.
     */
    private void selectNearest(int x, int y) {
        byte index = -1;
        int minDist = 9000;
        for (byte i = 0; i < 13; i++) 
        {
            if(teamPlayer == players[i].team && players[i] != plActive && players[i].type != 2)
            {
            	int d0 = CVector.dist(x, y, players[i].x, players[i].y);
            	if(d0 < minDist)
            	{
            		minDist = d0;
            		index = i;
            	}
            }
        }
        if (index != -1)
        {
        	plActive = players[index];
        }
    }

    /**
     * One simulation step. With userControl (live play) it also advances the shot charge and the
     * clock, refreshes the shared nearest-player data and aims, runs AI for every player but the
     * user's, and checks for fouls, goals, captures and long holds; without it only movement,
     * collisions and the puck's motion run, as in the stoppage handlers.
     */
    private void updateWorld(boolean userControl) {
        updateFlash();
        if (userControl) {
            if (chargingShot) {
                // Charge grows one step per frame up to 20 and is cancelled once the active player
                // loses the puck.
                if (chargeLevel < 20) {
                    chargeLevel++;
                }
                if (puck.user != plActive) {
                    chargingShot = false;
                }
            }
            checkTimeUp();
            updateNearestIndexes();
            updateGoalDistances();
            // Nearest-player data for the puck holder; with a loose puck nearPlayer returns at
            // once and the previous values remain.
            nearPlayer(puck.user != null ? puck.user : null);
            updateAim();
            for (byte _idx = 0; _idx < 13; _idx++) {
                if (players[_idx] != plActive) {
                    players[_idx].tactAI(_idx, players, puck);
                }
                // A player marked foulDone without ownAI triggers the foul stoppage as soon as its
                // own team holds the puck; if several qualify, the last index wins.
                if (players[_idx].foulDone && !players[_idx].ownAI && puck.user != null && puck.user.team == players[_idx].team) {
                    setState(GS_FOUL);
                    foulPlayer = _idx;
                }
            }

        }
        for (byte _idx = 0; _idx < 13; _idx++) {
            players[_idx].tact(_idx, players, puck);
        }

        // Pairwise collisions among the 12 field players only; separatePlayers then handles all
        // 13.
        for (int _idx = 0; _idx < 11; _idx++) {
            for (int j = _idx + 1; j < 12; j++) {
                players[_idx].collision(players[j]);
            }

        }

        separatePlayers();
        if (puck.user == null) {
            if (userControl) {
                // Goals are checked only under user control; in stoppages the puck just moves.
                if (puck.tact()) {
                    onGoal();
                } else {
                    checkPuckCapture();
                }
            } else {
                puck.tact();
            }
        } else {
            puck.user.tact(puck);
            // A type-2 holder keeping the puck more than 3000 ms after foStart forces a face-off.
            if (puck.user.type == 2 && userControl && System.currentTimeMillis() - foStart > 3000L) {
                setState(GS_FACE_OFF);
            }
        }
    }

    /**
     * Remaining whole seconds: timeLimit minus the full seconds since pauseStart. Example:
     * timeLimit 180 with 65.4 s elapsed gives 115.
     */
    private boolean checkTimeUp() {
        timeLeft = (int) (timeLimit - (System.currentTimeMillis() - pauseStart) / 1000L);
        return timeLeft <= 0;
    }

    /**
     * Publishes min0 (players 0-4) and min1 (players 6-10) as the non-skipped players nearest the
     * puck by squared distance, plus whether the puck is above the centre line.
     */
    private void updateNearestIndexes() {
        int _minDist = 72000000;
        for (int i = 0; i < 5; i++) {
            boolean _skip = players[i].foulDone && players[i].ownAI;
            if (!_skip) {
                int _dx = players[i].x - puck.x;
                int _dy = players[i].y - puck.y;
                int _dist = _dx * _dx + _dy * _dy;
                if (_dist < _minDist) {
                    _minDist = _dist;
                    min0 = i;
                }
            }
        }

        _minDist = 72000000;
        for (int i = 6; i < 11; i++) {
            boolean _skip = players[i].foulDone && players[i].ownAI;
            if (!_skip) {
                int _dx = players[i].x - puck.x;
                int _dy = players[i].y - puck.y;
                int _dist = _dx * _dx + _dy * _dy;
                if (_dist < _minDist) {
                    _minDist = _dist;
                    min1 = i;
                }
            }
        }

        if (puck.y < 3000) {
            puckInTopHalf = true;
        } else {
            puckInTopHalf = false;
        }
    }

    /**
     * World units to pixels: divides by 10, truncating toward zero; e.g. 3000 gives 300 and -15
     * gives -1.
     */
    public static int convert(int x) {
        return x / 10;
    }

    /**
     * Simulates a CPU game: each team's power is the sum of its three teamStat values, and each
     * draws a number from 0 to power - 1; the higher one wins 3 points. Equal draws give each team
     * 1 point and return the team with more total points, the home team when equal. Example: stats
     * 6, 9, 6 against 5, 9, 6 give powers 21 and 20.
     */
    private byte cpuGameResult(int teamHome, int teamAway) {
        int _power0 = teamStat[teamHome * teamStatCount] + teamStat[teamHome * teamStatCount + 1] + teamStat[teamHome * teamStatCount + 2];
        // nextInt() % power lies in -(power - 1)..power - 1, and abs folds it into 0..power - 1.
        int _rand0 = Math.abs(rand.nextInt() % _power0);
        int _power1 = teamStat[teamAway * teamStatCount] + teamStat[teamAway * teamStatCount + 1] + teamStat[teamAway * teamStatCount + 2];
        int _rand1 = Math.abs(rand.nextInt() % _power1);
        if (_rand0 > _rand1) {
            teamScores[teamHome] += 3;
            return (byte) teamHome;
        }
        if (_rand0 == _rand1) {
            teamScores[teamHome]++; 
            teamScores[teamAway]++;
            byte scoreHome = teamScores[teamHome];
            byte scoreAway = teamScores[teamAway];
            if (scoreHome >= scoreAway) {
                return (byte) teamHome;
            }
            if (scoreAway > scoreHome) {
                return (byte) teamAway;
            }
            System.err.println("CGame.cpuGameResult() error: wrong team returned!");
            return -1;
        }
        teamScores[teamAway] += 3;
        return (byte) teamAway;
    }

    // Sets up the tournament stage reached by gameNum and returns the match type
    private byte computeMatchType() {
        for (byte _m = 0; _m < 5; _m++) {
            // groupStageEnds lists the slot where each stage starts: 0 round one, 24 round two, 42
            // quarterfinals, 43 semifinals, 44 bronze game, 45 final. Setup runs only on the exact
            // start slot; otherwise the loop returns the stage whose range contains gameNum.
            if (gameNum == groupStageEnds[_m]) {
                switch (_m) {
                    case 0:
                        // The user's group is teamPlayer / 4 (teams 0-3 form A, and so on); its
                        // four teams are copied from teamPlace.
                        Final[4] = (byte) (teamPlayer >> 2);
                        group = (char) ('A' + Final[4]);
                        for (byte _idx = 0; _idx < 4; _idx++) {
                            Final[_idx] = teamPlace[(Final[4] << 2) + _idx];
                        }

                        break;

                    case 1:
                        // All four groups are sorted in teamPlace; the top three of A and D form
                        // group E, those of B and C group F, with points carried over.
                        sortTable(4, 4, teamPlace);
                        switch (group) {
                            case 'A':
                            case 'D':
                                Final[0] = teamPlace[0];
                                Final[1] = teamPlace[1];
                                Final[2] = teamPlace[2];
                                Final[3] = teamPlace[12];
                                Final[4] = teamPlace[13];
                                Final[5] = teamPlace[14];
                                group = 'E';
                                break;

                            case 'B':
                            case 'C':
                                Final[0] = teamPlace[4];
                                Final[1] = teamPlace[5];
                                Final[2] = teamPlace[6];
                                Final[3] = teamPlace[8];
                                Final[4] = teamPlace[9];
                                Final[5] = teamPlace[10];
                                group = 'F';
                                break;
                        }
                        break;

                    case 2: {
                        // Quarterfinals: the two six-team groups are sorted by points only and
                        // paired across groups as E1-F4, E4-F1, E2-F3, E3-F2.
                        byte _places[] = {teamPlace[0], teamPlace[1], teamPlace[2], teamPlace[12], teamPlace[13],
                                teamPlace[14], teamPlace[4], teamPlace[5], teamPlace[6], teamPlace[8], teamPlace[9],
                                teamPlace[10]};
                        for (byte _g = 0; _g < 2; _g++) {
                            for (int i = 0; i < 5; i++) {
                                for (int j = i + 1; j < 6; j++) {
                                    int offIdx = _g * 6;
                                    int idxi = offIdx + i;
                                    int idxj = offIdx + j;
                                    if (teamScores[_places[idxj]] > teamScores[_places[idxi]]) {
                                        byte team = _places[idxi];
                                        _places[idxi] = _places[idxj];
                                        _places[idxj] = team;
                                    }
                                }

                            }

                        }
                        Final[0] = _places[0];
                        Final[1] = _places[9];
                        Final[2] = _places[3];
                        Final[3] = _places[6];
                        Final[4] = _places[1];
                        Final[5] = _places[8];
                        Final[6] = _places[2];
                        Final[7] = _places[7];
                        break;
                    }

                    case 3:
                        // Semifinals: the winners kept in even slots 0, 2, 4 and 6 are packed into
                        // slots 0 to 3.
                        Final[1] = Final[2];
                        Final[2] = Final[4];
                        Final[3] = Final[6];
                        break;

                    case 4:
                    case 5:
                        return _m;
                }
            }
            if (gameNum < groupStageEnds[_m + 1]) {
                return _m;
            }
        }
        return 0;
    }

    /**
     * Screen size in pixels; the rink panel is 300 by 600 px, the 3000 by 6000 world rink divided
     * by 10, drawn with 11 px side margins, 42 px above and 16 px below.
     */
    private static final int SCREEN_WIDTH = 240;
    private static final int SCREEN_HEIGHT = 320;
    private static final int OFFSET_X = 11;
    private static final int OFFSET_Y = 42;
    private static final int OFFSET_Y_BORDER = 16;
    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT = 600;

    /**
     * States dispatched by draw.
     */
    public static final byte GS_INTRO = 1;
    public static final byte GS_TIMKA = 2;
    public static final byte GS_MATCH_START = 3;
    public static final byte GS_PLAY = 4;
    public static final byte GS_GOAL = 5;
    public static final byte GS_TIMEOUT = 6;
    public static final byte GS_FOUL = 7;
    public static final byte GS_FACE_OFF = 8;
    public static final byte GS_WIN = 9;
    public static final byte GS_LOSE = 10;
    public static final byte GS_SHOOTOUT = 11;
    /**
     * Match types; gameType can change during a match, e.g. to extra time or shootout after a
     * knockout draw.
     */
    public static final byte GT_CHAMPIONSHIP = 0;
    public static final byte GT_FRIENDLY = 1;
    public static final byte GT_SHOOTOUT = 2;
    public static final byte GT_EXTRA_TIME = 3;

    /**
     * Rink constants in world units; fw and fh equal the rink width and height (3000, 6000), and
     * of this group only gl, the top goal-line y, is read in this class.
     */
    public static final int attackbackline = 3500;
    public static final int attackgoalline = 510;
    public static final int attackline = 1500;
    public static final int forwardvis = 1500;
    public static final int bl = 2133;
    public static final int ff = 1;
    public static final int fh = 6000;
    public static final int fr = 800;
    public static final int fw = 3000;
    public static final int gb = 40;
    public static final int gh = 120;
    public static final int gl = 400;
    public static final int grr = 400;
    public static final int grx = 800;
    public static final int gry = 1000;
    public static final int gw = 450;
    /**
     * plCount sizes the player arrays, teamCount the points table and teamStatCount is the stride
     * of teamStat; replayTacts equals the 200-frame limit written out in recordReplay.
     */
    public static final byte lineCount = 12;
    public static final byte maxStatVal = 10;
    public static final byte plCount = 13;
    public static final short replayTacts = 200;
    public static final byte teamCount = 16;
    public static final byte teamStatCount = 3;

    /**
     * Two strings per team: the short form at 2 * team, the long form at 2 * team + 1.
     */
    public static final String[] teamName = {"SUI", "\u0428\u0432\u0435\u0439\u0446\u0430\u0440\u0438\u044f", "LAT",
            "\u041b\u0430\u0442\u0432\u0438\u044f", "SWE", "\u0428\u0432\u0435\u0446\u0438\u044f", "ITA",
            "\u0418\u0442\u0430\u043b\u0438\u044f", "USA", "\u0421\u0428\u0410", "AUT",
            "\u0410\u0432\u0441\u0442\u0440\u0438\u044f", "BLR",
            "\u0411\u0435\u043b\u043e\u0440\u0443\u0441\u0441\u0438\u044f", "CZE",
            "\u0427\u0435\u0448\u0441\u043a\u0430\u044f \u0420\u0435\u0441\u043f.", "GER",
            "\u0413\u0435\u0440\u043c\u0430\u043d\u0438\u044f", "CAN", "\u041a\u0430\u043d\u0430\u0434\u0430", "SVK",
            "\u0421\u043b\u043e\u0432\u0430\u043a\u0438\u044f", "NOR",
            "\u041d\u043e\u0440\u0432\u0435\u0433\u0438\u044f", "UKR", "\u0423\u043a\u0440\u0430\u0438\u043d\u0430",
            "FIN", "\u0424\u0438\u043d\u043b\u044f\u043d\u0434\u0438\u044f", "RUS",
            "\u0420\u043e\u0441\u0441\u0438\u044f", "DEN", "\u0414\u0430\u043d\u0438\u044f"};
    /**
     * Tie-break used by sortTable when points are equal.
     */
    public static final int[] teamRating = {3500, 3310, 4095, 2915, 3580, 2930, 3230, 3985, 3110, 3890, 3685, 2935,
            3005, 3830, 3725, 3005};
    /**
     * Three values per team at team * 3; cpuGameResult sums them as the team's power.
     */
    public static final byte[] teamStat = {6, 9, 6, 5, 9, 6, 10, 9, 9, 2, 4, 7, 9, 6, 6, 5, 7, 6, 6, 8, 6, 9, 10, 8, 8,
            4, 4, 10, 7, 8, 6, 9, 7, 6, 7, 6, 7, 2, 5, 8, 8, 8, 10, 6, 7, 2, 7, 5};
    public static final String[] teamStatName = {"\u0410\u0442\u0430\u043a\u0430:", "\u0417\u0430\u0449\u0438\u0442\u0430:",
            "\u0421\u043a\u043e\u0440\u043e\u0441\u0442\u044c:"};
    /**
     * Team order table in four groups of four by starting index; sortTable reorders it in place
     * for round two, and mapTeam and computeMatchType read places from it.
     */
    public static final byte teamPlace[] = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 
            10, 11, 12, 13, 14, 15
        };
    /**
     * Cumulative number of schedule slots finished at the end of each day; e.g. day 0 covers slots
     * 0-3 and day 7 slots 28-29.
     */
    private static final byte dayGameCounts[] = {
            4, 8, 12, 16, 20, 24, 28, 30, 34, 38, 
            42, 43, 44, 45
        };
    private static final byte groupStageEnds[] = {
            0, 24, 42, 43, 44, 45
        };
    /**
     * Two entries per slot: the first 24 slots hold team indices, the next 18 hold codes for
     * mapTeam, tens digit the place and units digit the group.
     */
    private static final byte matchSchedule[] = {
            4, 5, 12, 13, 6, 7, 14, 15, 0, 1, 
            8, 9, 2, 3, 10, 11, 7, 5, 13, 15, 
            14, 12, 4, 6, 0, 3, 10, 8, 1, 2, 
            9, 11, 15, 12, 5, 6, 13, 14, 7, 4, 
            3, 1, 11, 8, 2, 0, 9, 10, 21, 24, 
            22, 23, 11, 34, 12, 33, 13, 32, 14, 31, 
            21, 34, 22, 33, 31, 24, 12, 23, 14, 21, 
            23, 32, 11, 24, 12, 13, 31, 34, 32, 33, 
            11, 14, 13, 22, 0, 1, 2, 3, 4, 5, 
            6, 7
        };
    public static final int line[] = {
    	1295, 400, 1705, 400, 1295, 5600, 1705, 5600, 1275, 280,
    	1725, 280, 1275, 280, 1275, 400, 1725, 280, 1725, 400,
    	1275, 400, 1295, 400, 1705, 400, 1725, 400, 1275, 5720,
    	1725, 5720, 1275, 5600, 1275, 5720, 1725, 5600, 1725, 5720,
    	1275, 5600, 1295, 5600, 1705, 5600, 1725, 5600
    };
    /**
     * x, y pairs: slots 0-11 are the centre face-off spots by player index, slots 12-23 the corner
     * face-off formation used by placeTeams.
     */
    public static final int startCoords[] = {
    	1500, 2835, 800, 2600, 2200, 2600, 500, 2133, 2500, 2133,
    	1500, 510, 1500, 3165, 800, 3400, 2200, 3400, 500, 3867,
    	2500, 3867, 1500, 5490, 0, 0, 400, 560, 2600, 560,
    	800, 2133, 2200, 2133, 1500, 510, 0, 0, 400, 1560,
    	2600, 1560, 800, 2263, 2200, 2263, 1500, 5490
    };
    // period lengths in seconds of a friendly match, by the menu's "Время:" item
    private static final short periodLengths[] = {
            180, 300, 600, 1200
        };
    /**
     * Role passed to config for slots 0-5 of each side; slot 5 is the only one with role 2.
     */
    private static final byte rolePositions[] = {
            0, 0, 0, 1, 1, 2
        };
    public static int[] zones = {
    	1500, 2100, 800, 4000, 2200, 4000, 800, 1500, 2200, 1500,
    	1500, 510, 1500, 3900, 800, 2000, 2200, 2000, 800, 4500,
    	2200, 4500, 1500, 5490
    };
    /**
     * Shared with the player code: zonesdy from updateAim, min0 and min1 from
     * updateNearestIndexes, gmin0 and gmin1 from updateGoalDistances, the partner and enemy data
     * from nearPlayer, all refreshed in controlled frames.
     */
    public static int zonesdy = 0;
    public static int min0;
    public static int min1;
    public static int gmin0;
    public static int gmin1;
    public static int partnermin;
    public static int enemymin;
    public static int partnerS;
    public static int enemyS;
    /**
     * Start of the current puck hold or the last pause; updateWorld forces a face-off 3000 ms
     * after it while a type-2 player holds the puck.
     */
    public static long foStart = 0L;
    public static boolean puckInTopHalf;
    /**
     * The player the user steers; public and static, reassigned on captures, passes, face-offs and
     * shootout set-up.
     */
    public static CPlayer plActive = null;
    public static Random rand = new Random();

    /**
     * Animation values shared by all handlers: pixel positions of the score line and banners, or
     * frame counts, depending on state and phase.
     */
    public int yanim;
    public int xanim;
    private byte gameType;
    private byte turnCount;
    public byte day;
    public byte phase;
    public byte state;
    public char group;

    public byte Final[];
    /**
     * Points per team index for the whole championship.
     */
    public byte teamScores[];
    public byte teamPlayer;
    public byte teamEnemy;
    private byte playerScore;
    private byte enemyScore;
    
    public boolean gamePlayed;
    public boolean gameOver;
    
    /**
     * gameNum is the next schedule slot; myGameNum counts the user's championship games and
     * decides when a group round ends.
     */
    public byte gameNum;
    public byte myGameNum;
    public byte matchType;
    
    /**
     * swapSides is true in odd periods and reverses which net each team attacks; longBreak makes
     * drawMatchStart show the period banner.
     */
    private boolean swapSides;
    private boolean longBreak;
    private byte periodNum;

    /**
     * flashLevel and flashColor pulse between 100 and 255; pulseState is the pulse direction and
     * doubles as a counter in drawGoal.
     */
    private short flashLevel;
    private short flashColor;
    private short pulseState;
    /**
     * Replay frames recorded (0 to 200) and the frame being shown.
     */
    private short replayLength;
    private short replayPos;
    private byte timkaFrame;
    private int pressedKey;
    /**
     * Shot charge 0 to 20, and the charge bar's slide offset 0 to 8.
     */
    private byte chargeLevel;
    private boolean chargingShot;
    private int chargeBarOffset;
    private boolean moveKeyHeld;
    /**
     * Current eased camera translation in pixels.
     */
    private int lastCamX;
    private int lastCamY;
    /**
     * -1 for no place; 0, 1 or 2 selects the place shown by drawWin.
     */
    private byte winIndex;
    /**
     * Seconds left, seconds left at the last pause, and that pause's time in ms; see checkTimeUp.
     */
    private int timeLeft;
    private int timeLimit;
    private long pauseStart;
    private int timerX;
    private int timerY;
    private Image borderImages[];
    private Image flagImages[];
    private Image gateImages[];
    private Image textureImage;
    private Image roundImages[];
    private Image scoreLine;
    private Image textImages[];
    private Image timkaImages[];
    private Image timeTable;
    /**
     * Index of the penalised player during GS_FOUL, -1 when none.
     */
    private byte foulPlayer;
    private Player sound = null;

    public static final byte[][][][] plcolors = {
        {
            {
                {
                    -1, -1, -1
                }, {
                    -24, -24, -24
                }, {
                    -29, -29, -29
                }, {
                    -37, -37, -37
                }
            }, {
                {
                    -59, 9, 10
                }, {
                    -85, 9, 9
                }, {
                    -111, 7, 7
                }, {
                    120, 6, 6
                }
            }
        }, {
            {
                {
                    -1, -1, -1
                }, {
                    -24, -24, -24
                }, {
                    -29, -29, -29
                }, {
                    -37, -37, -37
                }
            }, {
                {
                    -90, 60, 67
                }, {
                    -116, 50, 56
                }, {
                    122, 44, 49
                }, {
                    108, 39, 44
                }
            }
        }, {
            {
                {
                    -1, -42, 52
                }, {
                    -13, -52, 50
                }, {
                    -21, -59, 48
                }, {
                    -30, -66, 47
                }
            }, {
                {
                    32, 83, -92
                }, {
                    29, 71, -118
                }, {
                    25, 62, 121
                }, {
                    22, 54, 106
                }
            }
        }, {
            {
                {
                    -1, -1, -1
                }, {
                    -24, -24, -24
                }, {
                    -29, -29, -29
                }, {
                    -37, -37, -37
                }
            }, {
                {
                    53, 123, -74
                }, {
                    46, 105, -100
                }, {
                    40, 92, -118
                }, {
                    36, 83, 123
                }
            }
        }, {
            {
                {
                    -1, -1, -1
                }, {
                    -24, -24, -24
                }, {
                    -29, -29, -29
                }, {
                    -37, -37, -37
                }
            }, {
                {
                    39, 46, 65
                }, {
                    35, 41, 59
                }, {
                    32, 37, 53
                }, {
                    22, 26, 37
                }
            }
        }, {
            {
                {
                    -1, -1, -1
                }, {
                    -24, -24, -24
                }, {
                    -29, -29, -29
                }, {
                    -37, -37, -37
                }
            }, {
                {
                    -49, 14, 7
                }, {
                    -75, 11, 5
                }, {
                    -100, 10, 5
                }, {
                    -126, 9, 5
                }
            }
        }, {
            {
                {
                    -1, -1, -1
                }, {
                    -24, -24, -24
                }, {
                    -29, -29, -29
                }, {
                    -37, -37, -37
                }
            }, {
                {
                    -46, 54, 68
                }, {
                    -72, 48, 59
                }, {
                    -90, 43, 53
                }, {
                    -106, 39, 48
                }
            }
        }, {
            {
                {
                    -1, -1, -1
                }, {
                    -24, -24, -24
                }, {
                    -29, -29, -29
                }, {
                    -37, -37, -37
                }
            }, {
                {
                    -59, 9, 10
                }, {
                    -85, 9, 9
                }, {
                    -111, 7, 7
                }, {
                    120, 6, 6
                }
            }
        }, {
            {
                {
                    -1, -1, -1
                }, {
                    -24, -24, -24
                }, {
                    -29, -29, -29
                }, {
                    -37, -37, -37
                }
            }, {
                {
                    64, 64, 64
                }, {
                    51, 51, 51
                }, {
                    26, 26, 26
                }, {
                    0, 0, 0
                }
            }
        }, {
            {
                {
                    -1, -1, -1
                }, {
                    -24, -24, -24
                }, {
                    -29, -29, -29
                }, {
                    -37, -37, -37
                }
            }, {
                {
                    -59, 9, 10
                }, {
                    -85, 9, 9
                }, {
                    -111, 7, 7
                }, {
                    120, 6, 6
                }
            }
        }, {
            {
                {
                    -1, -1, -1
                }, {
                    -24, -24, -24
                }, {
                    -29, -29, -29
                }, {
                    -37, -37, -37
                }
            }, {
                {
                    63, 74, -128
                }, {
                    50, 59, 102
                }, {
                    42, 49, 85
                }, {
                    33, 39, 67
                }
            }
        }, {
            {
                {
                    -1, -1, -1
                }, {
                    -24, -24, -24
                }, {
                    -29, -29, -29
                }, {
                    -37, -37, -37
                }
            }, {
                {
                    -59, 9, 10
                }, {
                    -85, 9, 9
                }, {
                    -111, 7, 7
                }, {
                    120, 6, 6
                }
            }
        }, {
            {
                {
                    -1, -42, 52
                }, {
                    -13, -52, 50
                }, {
                    -21, -59, 48
                }, {
                    -30, -66, 47
                }
            }, {
                {
                    0, 112, -70
                }, {
                    0, 96, -95
                }, {
                    1, 87, -113
                }, {
                    0, 77, -128
                }
            }
        }, {
            {
                {
                    -1, -1, -1
                }, {
                    -24, -24, -24
                }, {
                    -29, -29, -29
                }, {
                    -37, -37, -37
                }
            }, {
                {
                    1, 107, -72
                }, {
                    0, 92, -98
                }, {
                    1, 78, -123
                }, {
                    13, 72, 115
                }
            }
        }, {
            {
                {
                    -1, -1, -1
                }, {
                    -24, -24, -24
                }, {
                    -29, -29, -29
                }, {
                    -37, -37, -37
                }
            }, {
                {
                    -59, 9, 10
                }, {
                    -85, 9, 9
                }, {
                    -111, 7, 7
                }, {
                    120, 6, 6
                }
            }
        }, {
            {
                {
                    -1, -1, -1
                }, {
                    -24, -24, -24
                }, {
                    -29, -29, -29
                }, {
                    -37, -37, -37
                }
            }, {
                {
                    -59, 9, 10
                }, {
                    -85, 9, 9
                }, {
                    -111, 7, 7
                }, {
                    120, 6, 6
                }
            }
        }
    };
}
