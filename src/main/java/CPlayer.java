/*
 * Simulates one figure on the rink: a skater, a goalkeeper or the referee. Each instance holds its
 * position, velocity, facing, animation counters, foul timer and a replay buffer. Each frame the
 * game calls tact(index, players, puck) to coast, move, keep the figure inside the walls and
 * advance its animation. It calls tactAI to choose a per-type behaviour that steers with addSpeed,
 * or that passes, shoots or takes the puck. Every speed change goes through setSpeed, which limits
 * speed by a team stat and keeps shotDir, the puck offset, pointing along the motion. Sprite
 * tables, the team modes aimode0/aimode1 and the shot target togate/gateX/gateY are static, so all
 * instances share them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The code treats array slots 0-4 and 6-10 as the two teams' skaters, with the top team's skaters
 * in slots 0-4. It treats slots 5 and 11 as the keepers of the top and bottom goals. The figure
 * loops cover 13 slots.
 */
public class CPlayer {
    /**
     * Values used by aiState in the referee and foul routines, and also stored in aimode0/aimode1.
     * Only modes 2 to 4 are acted on by the skater routines.
     */
    public static final int AI_BEGIN = 0;
    public static final int AI_ATSTART = 1;
    public static final int AI_DEFENCE = 2;
    public static final int AI_ATTACK = 3;
    public static final int AI_ATTACKLINE = 4;
    public static final int AI_FOUL = 5;
    public static final int AI_TO_BORDER = 6;
    public static final int AI_FROM_BORDER = 7;
    public static final int AI_ON_BORDER = 8;
    public static final int AI_GAME_START = 9;
    public static final int AI_WAIT = 10;
    /**
     * Animation rows are type minus one for types above zero, so attackers and defenders share row
     * 0, goalkeepers use row 1 and the referee uses row 2.
     */
    public static final byte TYPE_ATTACKER = 0;
    public static final byte TYPE_DEFENDER = 1;
    public static final byte TYPE_GOALKEEPER = 2;
    public static final byte TYPE_REFEREE = 3;
    /**
     * The meaning of moveMode depends on type: the PM values apply to skaters, GM to goalkeepers
     * and RM to the referee. The same numbers therefore mean different poses per type.
     */
    public static final byte PM_EMPTY = 0;
    public static final byte PM_CAPTURED = 1;
    public static final byte PM_KICK = 2;
    public static final byte PM_FIGHT = 3;
    public static final byte PM_WIN = 4;
    public static final byte PM_FALL = 5;
    private static final int MAX_TRACK = 1000;
    public static final byte PD_UP = 0;
    public static final byte PD_DOWN = 1;
    public static final byte PD_LEFT = 2;
    public static final byte PD_RIGHT = 3;
    public static final byte GM_STAY = 0;
    public static final byte GM_KICK = 1;
    public static final byte GM_LOW_DEFENCE = 2;
    public static final byte GM_DEFENCE = 3;
    public static final byte RM_MOVE = 0;
    public static final byte RM_PUCK = 1;
    public static final byte RM_PENALTY = 2;
    /**
     * Counts moveTo calls made while moving; the figure is re-steered toward the target on every
     * fourth call.
     */
    private byte moveCounter;
    public static final int SIZE = 120;
    /**
     * Body radius. Two figures touch at 2r = 220, the walls keep the centre r away from each edge,
     * and shotDir is scaled to length r.
     */
    public static final int r = 110;
    public static final int rCap = 160;
    /**
     * While true, draw uses the frameIndex restored by setReplayValues instead of recomputing it
     * from the animation state.
     */
    public static boolean replayMode = false;
    /**
     * Replay buffers hold 200 entries, so CGame.replayTacts and any index passed to the replay
     * methods must stay within 200.
     */
    private short[] replayX;
    private short[] replayY;
    private byte[] replayFrames;
    /**
     * Team modes for the teamTop side (aimode0) and the other side (aimode1). shotToGate rewrites
     * both, and the AI_ATTACK branches switch them to AI_ATTACKLINE, which affects every skater of
     * that side at once.
     */
    public static int aimode0;
    public static int aimode1;
    /**
     * All three tables are indexed by row = moveMode + typeStride * typeRow, with typeStride 6.
     * That gives 18 rows: 0-5 for skaters, 6-11 for the goalkeeper and 12-17 for the referee.
     * Sprite index = frameBase + dir * frameCount + animFrame.
     */
    private static final byte frameCount[] = {4, 4, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 4, 2, 1, 1, 1, 1};
    private static final byte frameBase[] = {0, 16, 32, 40, 48, 56, 64, 68, 70, 72, 72, 72, 0, 16, 24, 24, 24, 24};
    private static final byte frameDuration[] = {3, 3, 2, 2, 4, 3, 8, 4, 4, 8, 8, 4, 2, 4, 8, 1, 1, 1};
    /**
     * Rink coordinates. When col is set, keepInField holds x within 110..2890 and y within
     * 110..5890.
     */
    public int x;
    public int y;
    /**
     * Velocity, added to the position once per tact and reduced by 1 in magnitude each frame.
     */
    public CVector VSp;
    /**
     * Seconds still to serve, recomputed while on the bench and printed by drawFoulTime.
     */
    private short foulTimeLeft;
    /**
     * Points along the last non-zero velocity with length r. Kicks place the puck at its tip, and
     * updateDir reads it for the facing.
     */
    private CVector shotDir;
    public byte type;
    /**
     * A PD_ value. It picks the group of frames within an animation row and sets where tact(puck)
     * holds the puck.
     */
    public byte dir;
    private byte moveMode;
    private byte typeStride;
    /**
     * Index into the sprite arrays. It is computed in draw, stored by recordReplayValues and
     * restored in replay.
     */
    private byte frameIndex;
    /**
     * Ticks within the current frame. In AI_GAME_START it is reused as a countdown set by
     * startMatch.
     */
    private byte animTick;
    private byte animFrame;
    public byte team;
    /**
     * Selects the flipped sprite set, and places the penalty gate at y = 3000 - 220 when set, or
     * 3000 + 220 otherwise.
     */
    private boolean flipSide;
    /**
     * The side whose goal line is y = 510; the other side's goal line is y = 5490.
     */
    public boolean teamTop;
    /**
     * When false, keepInField is skipped, so the figure can leave the rink (bench, border) and is
     * not clamped.
     */
    public boolean col;
    private byte aiState;
    /**
     * The referee's touchline: 0 works along x = 111 facing right, and any other value works along
     * x = 2889 facing left.
     */
    public byte side;
    /**
     * Frames to hold the last pose in PM_FALL and RM_PENALTY before returning to mode 0.
     */
    private byte waitCounter;
    /**
     * -1 means the bench countdown has not started. pause() sets a real start time, and from then
     * on tactFoul counts down.
     */
    private long foulStartMillis;
    /**
     * Seconds remaining at the moment foulStartMillis was taken.
     */
    private short foulSeconds;
    /**
     * Set by setAim when a zone target is more than 240 away. aimStep clears it once the figure
     * has arrived and slowed.
     */
    private boolean aiTargeting;
    private int aimX;
    private int aimY;
    /**
     * Set by moveToward while it detours around a goal. It stops the tact routines' goal-line
     * nudge from fighting the detour.
     */
    private boolean edgeAvoid;
    /**
     * While true, tactAI runs tactFoul instead of the role routine, and draw shows the open border
     * gate.
     */
    public boolean ownAI;
    public boolean foulDone;
    /**
     * -1 when no shot is on its way; otherwise 0 or 1 for the goal aimed at. While it is set,
     * goalkeepers follow gateX. Kicks and captures reset it.
     */
    public static int togate;
    private static int gateX;
    private static int gateY;
    /**
     * Slot in the player array freed from PM_CAPTURED when the AI_GAME_START countdown ends.
     */
    private byte startPlayer;
    /**
     * Current and target x of the foul timer panel. drawFoulTime moves the current value halfway
     * to the target on each call.
     */
    private int foulBarX;
    private int foulBarTarget;
    /**
     * 30 + 30 + 14 sprites, the three sheets loaded into each skater set.
     */
    private static final int MAX_SIZE = 74;
    private static Image[] flippedImages = new Image[MAX_SIZE];
    private static Image[] normalImages = new Image[MAX_SIZE];
    private static Image[] refereeImages = new Image[28];
    private static Image timeTableImage = null;
    private static Image openBorderImage = null;
    /**
     * Shared by all players. It is set on every kick, and the skater routines do not pass straight
     * back to it.
     */
    private static CPlayer lastShooter;
    /**
     * Extra holding depth for slots 0 and 6 in AI_ATTACKLINE. The same value is the goalkeeper's
     * centring band in ballZoneWidth.
     */
    private static int defenderOffset = 0x1f4;
    private static int ballZoneWidth = 0x1f4;

    /**
     * Most fields are reset to defaults. The teamTop argument is then applied, and the figure
     * starts at (1500, 3000), the middle of the clamped rink area.
     */
    public CPlayer(boolean teamTop) {
        this.replayX = new short[200];
        this.replayY = new short[200];
        this.replayFrames = new byte[200];
        this.x = 0;
        this.y = 0;
        this.VSp = null;
        this.shotDir = null;
        this.type = 0;
        this.dir = 0;
        this.moveMode = 0;
        this.typeStride = (byte) 6;
        this.frameIndex = (byte) 0;
        this.animFrame = (byte) 0;
        this.animTick = (byte) 0;
        this.team = (byte) 0;
        this.flipSide = false;
        this.teamTop = false;
        this.col = true;
        this.aiState = (byte) 0;
        this.moveCounter = (byte) 0;
        this.side = (byte) 0;
        this.waitCounter = (byte) 0;
        this.foulStartMillis = 0;
        this.foulTimeLeft = (short) 0;
        this.foulSeconds = (short) 0;
        this.foulBarX = 0;
        this.foulBarTarget = 0;
        this.ownAI = false;
        this.edgeAvoid = false;
        this.aiTargeting = false;
        this.foulDone = false;
        this.startPlayer = (byte) -1;
        this.teamTop = teamTop;
        this.VSp = new CVector();
        this.shotDir = new CVector();
        this.x = 1500;
        this.y = 3000;
    }

    /**
     * A skater chases a loose puck or tackles an opponent who carries it. It passes when an enemy
     * is close, keeps clear of the goal mouths, and otherwise follows its side's team mode.
     * Steering accumulates through addSpeed within one frame.
     */
    private void tactAttacker(byte index, CPlayer[] cPlayerArr, CPuck cPuck) {
        try {
            int chasingPuck = 0;
            if (cPuck.user == null) {
                // Only the skater whose index matches CGame.min0 or min1 chases a loose puck. It
                // does not chase a puck lying in the patch around either goal point (|x-1500| <=
                // 225 and within 120 of y = 400 or y = 5600); for example, a puck at (1600, 450)
                // is ignored.
                if ((index == CGame.min0 || index == CGame.min1) && (Math.abs(cPuck.x - 1500) > 225 || (Math.abs(cPuck.y - 400) > 120 && Math.abs(cPuck.y - 5600) > 120))) {
                    moveToward(cPuck.x, cPuck.y, cPuck);
                    chasingPuck = 1;
                }
            } else if (cPuck.user != this && this.type != 2 && cPuck.user.type != 2 && this.moveMode == 0 && this.team != cPuck.user.team && CVector.dist(this.x, this.y, cPuck.user.x, cPuck.user.y) <= 270 && cPuck.capturecnt > 12) {
                // Tackle only when an opponent carries the puck, neither player is a goalkeeper,
                // this player is in mode 0, the carrier is within 270, and the puck has been held
                // for more than 12 frames.
                takeOff(cPlayerArr, cPuck);
            }
            // While carrying with an enemy within 330, pass to CGame.partnermin unless that
            // partner made the last kick.
            if (cPuck.user == this && CGame.enemymin != -1 && CGame.enemyS < 330 && cPuck.capturecnt > 5 && CGame.partnermin != -1 && lastShooter != cPlayerArr[CGame.partnermin]) {
                passTo(cPlayerArr[CGame.partnermin], cPuck);
            }
            // avoidBorder already adds its own push, and a chasing skater has already steered, so
            // the positional logic below runs only when neither happened.
            if (!avoidBorder() && chasingPuck == 0) {
                if (!this.edgeAvoid) {
                    // Keeps skaters between the goal lines y = 510 and y = 5490. A player past
                    // 5490 is pushed up by 10 unless the puck is loose beyond that line. A player
                    // at or above 510 is pushed down by 10 when carrying or when the puck is below
                    // 510.
                    if ((cPuck.user != this && cPuck.y >= 5490) || this.y < 5490) {
                        if ((cPuck.user == this || cPuck.y > 510) && this.y <= 510) {
                            addSpeed(0, 10);
                        }
                    } else {
                        addSpeed(0, -10);
                    }
                }
                // The teamTop side reads aimode0 and attacks toward larger y; the other side reads
                // aimode1 and mirrors every threshold.
                if (this.teamTop) {
                    switch (aimode0) {
                        case AI_DEFENCE:
                            // The designated chaser closes on the carrier, but stops adding speed
                            // within 270, where takeOff can act. When the keeper holds the puck,
                            // everyone returns to zone positions instead.
                            if (index == CGame.min0 && cPuck.getUserType() != 2) {
                                if (cPuck.user != null) {
                                    if (CVector.dist(this.x, this.y, cPuck.user.x, cPuck.user.y) > 270) {
                                        moveToward(cPuck.user.x, cPuck.user.y, cPuck);
                                    }
                                    break;
                                }
                                moveToward(cPuck.x, cPuck.y, cPuck);
                                break;
                            }
                            // CGame.zones holds an (x, y) pair per slot, and CGame.zonesdy shifts
                            // every zone vertically by the same amount.
                            setAim(CGame.zones[index << 1], CGame.zones[(index << 1) + 1] + CGame.zonesdy);
                            aimStep(cPuck);
                            break;
                        case AI_ATTACK:
                            // Push forward 5 per frame until y reaches 4500, then switch the whole
                            // side to AI_ATTACKLINE.
                            if (this.y >= 4500) {
                                aimode0 = 4;
                                break;
                            }
                            addSpeed(0, 5);
                            break;
                        case AI_ATTACKLINE:
                            // Past y = 2500 the skater brakes by 6 per frame; before that it keeps
                            // pushing forward. A carrier shoots once it has held the puck more
                            // than 5 frames and is short of the goal line.
                            if (this.y < 5600) {
                                if (this.y > 2500) {
                                    this.VSp.setAbs(this.VSp.abs() - 6);
                                } else {
                                    addSpeed(0, 5);
                                }
                            }
                            if (cPuck.user == this && this.y < 5490 && cPuck.capturecnt > 5) {
                                shotToGate(cPlayerArr, cPuck, 1, 0);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // Mirror of the teamTop branch: the attack runs toward y = 1500, the line is
                    // held beyond 3500, and shots go at goal 0.
                    switch (aimode1) {
                        case AI_DEFENCE:
                            if (index == CGame.min1 && cPuck.getUserType() != 2) {
                                if (cPuck.user != null) {
                                    if (CVector.dist(this.x, this.y, cPuck.user.x, cPuck.user.y) > 270) {
                                        moveToward(cPuck.user.x, cPuck.user.y, cPuck);
                                    }
                                    break;
                                }
                                moveToward(cPuck.x, cPuck.y, cPuck);
                                break;
                            }
                            setAim(CGame.zones[index << 1], CGame.zones[(index << 1) + 1] + CGame.zonesdy);
                            aimStep(cPuck);
                            break;
                        case AI_ATTACK:
                            if (this.y <= 1500) {
                                aimode1 = 4;
                                break;
                            }
                            addSpeed(0, -5);
                            break;
                        case AI_ATTACKLINE:
                            if (this.y > 400) {
                                if (this.y < 3500) {
                                    this.VSp.setAbs(this.VSp.abs() - 6);
                                } else {
                                    addSpeed(0, -5);
                                }
                            }
                            if (cPuck.user == this && this.y > 510 && cPuck.capturecnt > 5) {
                                shotToGate(cPlayerArr, cPuck, 0, 0);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends this frame's decision for this skater and is only logged.
            System.err.println("CPlayer.tactAttacker(): " + e.toString());
        }
    }

    /**
     * Returns true when another figure is within 430 and their positions after one more velocity
     * step are no farther apart, meaning they are closing or keeping pace. The referee uses this
     * to step out of the way.
     */
    public boolean AICollision(CPlayer[] cPlayerArr) {
        // Covers all 13 slots and does not skip off-rink figures, so benched players at negative x
        // are also tested.
        for (byte i = 0; i < 13; i++) {
            if (this != cPlayerArr[i]) {
                int dist = CVector.abs(cPlayerArr[i].x - this.x, cPlayerArr[i].y - this.y);
                if (dist < 430) {
                    if (CVector.abs((cPlayerArr[i].x + cPlayerArr[i].VSp.vx) - (this.x + this.VSp.vx), (cPlayerArr[i].y + cPlayerArr[i].VSp.vy) - (this.y + this.VSp.vy)) <= dist) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A defender uses the same chase, tackle, pass and goal-line logic as an attacker. In defence
     * it marks the puck horizontally, and in attack it passes to forward slots and holds a deeper
     * line.
     */
    private void tactDefender(byte index, CPlayer[] cPlayerArr, CPuck cPuck) {
        try {
            int chasingPuck = 0;
            if (cPuck.user == null) {
                if ((index == CGame.min0 || index == CGame.min1) && (index == CGame.min0 || index == CGame.min1) && (Math.abs(cPuck.x - 1500) > 225 || (Math.abs(cPuck.y - 400) > 120 && Math.abs(cPuck.y - 5600) > 120))) {
                    moveToward(cPuck.x, cPuck.y, cPuck);
                    chasingPuck = 1;
                }
            } else if (cPuck.user != this && this.type != 2 && cPuck.user.type != 2 && this.moveMode == 0 && cPuck.user.team != this.team && CVector.dist(this.x, this.y, cPuck.user.x, cPuck.user.y) <= 280 && cPuck.capturecnt > 12) {
                // Same tackle rules as for attackers, with a reach of 280 instead of 270.
                takeOff(cPlayerArr, cPuck);
            }
            if (cPuck.user == this && CGame.enemymin != -1 && CGame.enemyS < 330 && cPuck.capturecnt > 5 && CGame.partnermin != -1 && lastShooter != cPlayerArr[CGame.partnermin]) {
                passTo(cPlayerArr[CGame.partnermin], cPuck);
            }
            if (!avoidBorder() && chasingPuck == 0) {
                if (!this.edgeAvoid) {
                    if ((cPuck.user != this && cPuck.y >= 5490) || this.y < 5490) {
                        if ((cPuck.user == this || cPuck.y > 510) && this.y <= 510) {
                            addSpeed(0, 10);
                        }
                    } else {
                        addSpeed(0, -10);
                    }
                }
                if (this.teamTop) {
                    switch (aimode0) {
                        case AI_DEFENCE: {
                            // Unlike attackers, the defending chaser cancels its zone aim and
                            // waits while the puck lies in a goal patch, rather than steering into
                            // the goal area.
                            if (index == CGame.min0 && cPuck.getUserType() != 2) {
                                if (Math.abs(cPuck.x - 1500) <= 225 && (Math.abs(cPuck.y - 400) <= 120 || Math.abs(cPuck.y - 5600) <= 120)) {
                                    this.aiTargeting = false;
                                    break;
                                }
                                if (cPuck.user != null) {
                                    if (CVector.dist(this.x, this.y, cPuck.user.x, cPuck.user.y) > 270) {
                                        moveToward(cPuck.user.x, cPuck.user.y, cPuck);
                                    }
                                    break;
                                }
                                moveToward(cPuck.x, cPuck.y, cPuck);
                                break;
                            }
                            // pick the teammate closest to the puck horizontally
                            int minDx = 3000;
                            // The loop keeps only skaters who are not serving a penalty, are not
                            // carrying, and are at larger y than the puck. Of those it takes the
                            // smallest horizontal gap, starting from a 3000 cap. It stays -1 when
                            // no one qualifies.
                            int nearest = -1;
                            for (int j = 0; j < 5; j++) {
                                if (!(cPlayerArr[j].foulDone && cPlayerArr[j].ownAI) && this.type == 1 && cPlayerArr[j] != cPuck.user && cPlayerArr[j].y > cPuck.y) {
                                    int dx = Math.abs(cPlayerArr[j].x - cPuck.x);
                                    if (dx < minDx) {
                                        nearest = j;
                                        minDx = dx;
                                    }
                                }
                            }
                            // The chosen skater only tracks the puck's x in steps of 5, stopping
                            // within 160; its y is left to momentum.
                            if (index == nearest) {
                                if (Math.abs(this.x - cPuck.x) < 160) {
                                    break;
                                }
                                if (this.x < cPuck.x) {
                                    addSpeed(5, 0);
                                    break;
                                }
                                addSpeed(-5, 0);
                                break;
                            }
                            // Every other defender heads for its zone, and aimStep brakes it on
                            // arrival.
                            setAim(CGame.zones[index << 1], CGame.zones[(index << 1) + 1] + CGame.zonesdy);
                            aimStep(cPuck);
                            break;
                        }
                        case AI_ATTACK:
                            if (this.y >= 4500) {
                                aimode0 = 4;
                                break;
                            }
                            addSpeed(0, 5);
                            // Passing waits a random 5..29 frames of possession. The coin on the
                            // low 8 bits (129..255 of 0..255) picks whether slot 1 or slot 2 is
                            // tried first. A target must have a clear lane and must not be sitting
                            // out a penalty.
                            if (cPuck.user == this && cPuck.capturecnt > CGame.rand.nextInt(25) + 5) {
                                if ((CGame.rand.nextInt() & 255) > 128) {
                                    if (isPassClear(cPlayerArr, cPlayerArr[1]) && !(cPlayerArr[1].foulDone && cPlayerArr[1].ownAI)) {
                                        passTo(cPlayerArr[1], cPuck);
                                        break;
                                    }
                                    if (isPassClear(cPlayerArr, cPlayerArr[2]) && !(cPlayerArr[2].foulDone && cPlayerArr[2].ownAI)) {
                                        passTo(cPlayerArr[2], cPuck);
                                    }
                                    break;
                                }
                                if (isPassClear(cPlayerArr, cPlayerArr[2]) && !(cPlayerArr[2].foulDone && cPlayerArr[2].ownAI)) {
                                    passTo(cPlayerArr[2], cPuck);
                                    break;
                                }
                                if (isPassClear(cPlayerArr, cPlayerArr[1]) && !(cPlayerArr[1].foulDone && cPlayerArr[1].ownAI)) {
                                    passTo(cPlayerArr[1], cPuck);
                                }
                            }
                            break;
                        case AI_ATTACKLINE: {
                            int limitY = 2500;
                            if (this == cPlayerArr[0]) {
                                limitY = 2500 + defenderOffset;
                            }
                            if (this.y > limitY) {
                                this.VSp.setAbs(this.VSp.abs() - 6);
                            } else {
                                addSpeed(0, 5);
                            }
                            // A carrier acts only when nearly stopped (speed under 10). The skater
                            // at CGame.gmin0 shoots if short of the goal line; anyone else passes
                            // to it.
                            if (cPuck.user == this && this.VSp.abs() < 10 && cPuck.capturecnt > 5) {
                                if (CGame.gmin0 == index) {
                                    if (this.y < 5490) {
                                        shotToGate(cPlayerArr, cPuck, 1, 0);
                                    }
                                    break;
                                }
                                passTo(cPlayerArr[CGame.gmin0], cPuck);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    switch (aimode1) {
                        case AI_DEFENCE: {
                            if (index == CGame.min1 && cPuck.getUserType() != 2) {
                                if (Math.abs(cPuck.x - 1500) <= 225 && (Math.abs(cPuck.y - 400) <= 120 || Math.abs(cPuck.y - 5600) <= 120)) {
                                    this.aiTargeting = false;
                                    break;
                                }
                                if (cPuck.user != null) {
                                    if (CVector.dist(this.x, this.y, cPuck.user.x, cPuck.user.y) > 270) {
                                        moveToward(cPuck.user.x, cPuck.user.y, cPuck);
                                    }
                                    break;
                                }
                                moveToward(cPuck.x, cPuck.y, cPuck);
                                break;
                            }
                            // pick the teammate closest to the puck horizontally
                            int minDx = 3000;
                            int nearest = -1;
                            // Bottom side: its skater slots 6..10 are scanned, and a candidate
                            // must be at smaller y than the puck.
                            for (int j = 6; j < 11; j++) {
                                if (!(cPlayerArr[j].foulDone && cPlayerArr[j].ownAI) && this.type == 1 && cPlayerArr[j] != cPuck.user && cPlayerArr[j].y < cPuck.y) {
                                    int dx = Math.abs(cPlayerArr[j].x - cPuck.x);
                                    if (dx < minDx) {
                                        nearest = j;
                                        minDx = dx;
                                    }
                                }
                            }
                            if (index == nearest) {
                                if (Math.abs(this.x - cPuck.x) < 160) {
                                    break;
                                }
                                if (this.x < cPuck.x) {
                                    addSpeed(5, 0);
                                    break;
                                }
                                addSpeed(-5, 0);
                                break;
                            }
                            setAim(CGame.zones[index << 1], CGame.zones[(index << 1) + 1] + CGame.zonesdy);
                            aimStep(cPuck);
                            break;
                        }
                        case AI_ATTACK:
                            if (this.y <= 1500) {
                                aimode1 = 4;
                                break;
                            }
                            addSpeed(0, -5);
                            if (cPuck.user == this && cPuck.capturecnt > CGame.rand.nextInt(25) + 5) {
                                if ((CGame.rand.nextInt() & 255) > 128) {
                                    if (isPassClear(cPlayerArr, cPlayerArr[7]) && !(cPlayerArr[7].foulDone && cPlayerArr[7].ownAI)) {
                                        passTo(cPlayerArr[7], cPuck);
                                        break;
                                    }
                                    if (isPassClear(cPlayerArr, cPlayerArr[8]) && !(cPlayerArr[8].foulDone && cPlayerArr[8].ownAI)) {
                                        passTo(cPlayerArr[8], cPuck);
                                    }
                                    break;
                                }
                                if (isPassClear(cPlayerArr, cPlayerArr[8]) && !(cPlayerArr[8].foulDone && cPlayerArr[8].ownAI)) {
                                    passTo(cPlayerArr[8], cPuck);
                                    break;
                                }
                                if (isPassClear(cPlayerArr, cPlayerArr[7]) && !(cPlayerArr[7].foulDone && cPlayerArr[7].ownAI)) {
                                    passTo(cPlayerArr[7], cPuck);
                                }
                            }
                            break;
                        case AI_ATTACKLINE: {
                            // Slot 6 holds 500 deeper, at 3000, mirroring slot 0.
                            int limitY = 3500;
                            if (this == cPlayerArr[6]) {
                                limitY = 3500 - defenderOffset;
                            }
                            if (this.y < limitY) {
                                this.VSp.setAbs(this.VSp.abs() - 6);
                            } else {
                                addSpeed(0, -5);
                            }
                            if (cPuck.user == this && this.VSp.abs() < 10 && cPuck.capturecnt > 5) {
                                if (CGame.gmin1 == index) {
                                    if (this.y > 510) {
                                        shotToGate(cPlayerArr, cPuck, 0, 0);
                                    }
                                    break;
                                }
                                passTo(cPlayerArr[CGame.gmin1], cPuck);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("CPlayer.tactDefender(): " + e.toString());
        }
    }

    /**
     * A goalkeeper reacts only while standing (mode 0). It may steal from a nearby carrier, slides
     * sideways along its line, and passes out when no enemy is near. updateGoalkeeper pins its y
     * and clamps x afterwards.
     */
    private void tactGoalkeeper(CPlayer[] cPlayerArr, CPuck cPuck) {
        if (this.moveMode != 0) {
            return;
        }
        // On a steal, the current time is stored in CGame.foStart before the capture.
        if (cPuck.user != null && this.team != cPuck.user.team && CVector.dist(this.x, this.y, cPuck.user.x, cPuck.user.y) <= 270 && cPuck.capturecnt > 12) {
            CGame.foStart = System.currentTimeMillis();
            capturePuck(cPuck.user, cPuck);
        }
        // Sideways push per frame. A shot in flight is followed to gateX. A puck in the middle
        // band (within ballZoneWidth of x = 1500) sends the keeper back to the centre. Otherwise
        // the keeper drifts to the puck's side. Inside 55 of the target the keeper stops dead.
        byte step = 14;
        if (togate != -1) {
            if (Math.abs(gateX - this.x) < 55) {
                setSpeed(0, 0);
            } else if (gateX > this.x) {
                addSpeed(step, 0);
            } else {
                addSpeed(-step, 0);
            }
        } else if (Math.abs(cPuck.x - 1500) < ballZoneWidth) {
            if (Math.abs(this.x - 1500) < 55) {
                setSpeed(0, 0);
            } else if (this.x < 1500) {
                addSpeed(step, 0);
            } else {
                addSpeed(-step, 0);
            }
        } else if (cPuck.x < 1500) {
            addSpeed(-step, 0);
        } else {
            addSpeed(step, 0);
        }
        if (this.teamTop) {
            // The reverse of the skaters' rule: the keeper passes when the nearest enemy is
            // farther than 330. The partner must be below y = 400 (top side) or above 5600 (bottom
            // side).
            if (cPuck.user == this && cPuck.capturecnt > 5 && CGame.enemyS > 330 && CGame.partnermin != -1 && cPlayerArr[CGame.partnermin].y > 400) {
                passTo(cPlayerArr[CGame.partnermin], cPuck);
            }
            return;
        }
        if (cPuck.user == this && cPuck.capturecnt > 5 && CGame.enemyS > 330 && CGame.partnermin != -1 && cPlayerArr[CGame.partnermin].y < 5600) {
            passTo(cPlayerArr[CGame.partnermin], cPuck);
        }
    }

    /**
     * Scripted route for a player under ownAI, moved with moveTo and ignoring the role AI. The
     * states run AI_FOUL (to the gate) → AI_TO_BORDER (off the rink) → AI_ON_BORDER (bench
     * countdown) → AI_FROM_BORDER (back on). AI_GAME_START and AI_WAIT handle the opening and
     * being benched.
     */
    private void tactFoul(byte index, CPlayer[] cPlayerArr, CPuck cPuck) {
        switch (this.aiState) {
            // Walks back onto the rink at x = 110. On arrival it rejoins play with collisions on
            // and penalty flags cleared.
            case AI_FROM_BORDER:
                if (moveTo(50, 110, this.y)) {
                    this.aiState = (byte) AI_FOUL;
                    this.col = true;
                    this.ownAI = false;
                    this.foulDone = false;
                }
                break;
            // Walks at speed 50 to the gate at y = 3000 ± 220, then turns collisions off so it can
            // cross the wall.
            case AI_FOUL:
                if (moveTo(50, 110, 3000 + (220 * (this.flipSide ? -1 : 1)))) {
                    this.aiState = (byte) AI_TO_BORDER;
                    this.col = false;
                }
                break;
            // Leaves to x = -300. With seconds to serve, it is parked on the bench at x = -600 -
            // index*320 so benched slots do not overlap; otherwise it walks straight back.
            case AI_TO_BORDER:
                if (moveTo(50, -300, this.y)) {
                    if (this.foulSeconds > (short) 0) {
                        this.aiState = (byte) AI_ON_BORDER;
                        this.x = -600 - (index * 320);
                    } else {
                        this.aiState = (byte) AI_FROM_BORDER;
                    }
                }
                break;
            case AI_ON_BORDER:
                // The countdown runs only after pause() has replaced the -1 set by foul().
                // Remaining = foulSeconds minus whole elapsed seconds; for example, 60 s with 45.5
                // s elapsed leaves 15.
                if (this.foulStartMillis != -1) {
                    this.foulTimeLeft = (short) (this.foulSeconds - (System.currentTimeMillis() - this.foulStartMillis) / 1000);
                    if (this.foulTimeLeft <= (short) 0) {
                        this.aiState = (byte) AI_FROM_BORDER;
                        // At zero the timer panel slides back to the screen edge, and the player
                        // reappears at the gate, just outside the rink, to walk on.
                        this.foulBarTarget = this.teamTop ? 0 : 240;
                        this.x = -300;
                        this.y = 3000 + (220 * (this.teamTop ? -1 : 1));
                    }
                }
                break;
            // animTick counts down from the 3..7 set by startMatch. Then the start player is
            // released if it holds the puck, and takeOff passes a loose puck within 180. Clearing
            // ownAI hands control to the role AI from the next frame.
            case AI_GAME_START:
                this.animTick = (byte) (this.animTick - 1);
                if (this.animTick <= (byte) 0) {
                    if (cPlayerArr[this.startPlayer].moveMode == PM_CAPTURED) {
                        cPlayerArr[this.startPlayer].setMove((byte) 0);
                    }
                    takeOff(cPlayerArr, cPuck);
                    this.ownAI = false;
                }
                break;
            // A benched player (set by gameOff) only brakes by 8 per frame.
            case AI_WAIT:
                this.VSp.setAbs(this.VSp.abs() - 8);
                break;
            default:
                break;
        }
    }

    /**
     * The referee patrols its touchline. It walks on at AI_BEGIN, follows the puck's y at
     * AI_ATSTART, and steps off the rink to AI_ON_BORDER when someone is on a collision course. It
     * returns once every figure is more than 520 away.
     */
    private void tactReferee(CPlayer[] cPlayerArr, CPuck cPuck) {
        switch (this.aiState) {
            case AI_BEGIN:
                // Presetting vx gives moveTo a non-zero velocity, so it re-steers only every
                // fourth frame; the walk-on starts sideways.
                this.VSp.vx = this.side == (byte) 0 ? -30 : 30;
                // A figure on a collision course freezes the referee, facing into the rink, until
                // the path clears.
                if (AICollision(cPlayerArr)) {
                    setSpeed(0, 0);
                    this.dir = (byte) (this.side == (byte) 0 ? 3 : 2);
                    return;
                } else if (this.side == (byte) 0) {
                    if (moveTo(30, 111, this.y)) {
                        this.dir = (byte) 3;
                        this.aiState = (byte) AI_ATSTART;
                        return;
                    }
                    return;
                } else {
                    this.VSp.vx = 30;
                    if (moveTo(30, 2889, this.y)) {
                        this.dir = (byte) 2;
                        this.aiState = (byte) AI_ATSTART;
                        return;
                    }
                    return;
                }
            case AI_ATSTART:
                if (AICollision(cPlayerArr)) {
                    this.aiState = (byte) AI_TO_BORDER;
                    return;
                } else if (this.y != cPuck.y) {
                    int targetY = cPuck.y;
                    if (targetY < 2133) {
                        targetY = 2133;
                    }
                    if (targetY > 3867) {
                        targetY = 3867;
                    }
                    if (moveTo(30, this.x, targetY)) {
                        this.dir = (byte) (this.side == (byte) 0 ? 3 : 2);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            // The border points -50 and 3050 lie outside the 110..2890 clamp, which the referee
            // skips because config clears its col flag.
            case AI_TO_BORDER:
                int targetX = this.side == (byte) 0 ? -50 : 3050;
                if (moveTo(60, targetX, this.y)) {
                    this.aiState = (byte) AI_ON_BORDER;
                    this.dir = (byte) (this.side == (byte) 0 ? 3 : 2);
                    return;
                }
                return;
            case AI_FROM_BORDER:
                targetX = this.side == (byte) 0 ? 111 : 2889;
                if (moveTo(60, targetX, this.y)) {
                    this.aiState = (byte) AI_BEGIN;
                    this.dir = (byte) (this.side == (byte) 0 ? 3 : 2);
                    return;
                }
                return;
            // Stays off the rink until getMinDist reports no figure within 520.
            case AI_ON_BORDER:
                if (getMinDist(cPlayerArr) > 520) {
                    this.aiState = (byte) AI_FROM_BORDER;
                    return;
                }
                return;
            default:
        }
    }

    /**
     * Returns true once within speed units of the target; it then snaps exactly onto it and stops.
     * Otherwise it steers by adding the full offset to the velocity and resetting the magnitude to
     * speed. From standstill this happens at once; while moving, only every fourth call. For
     * example, at (0,0) heading for (100,0) at speed 30, the figure gets velocity (30,0).
     */
    private boolean moveTo(int speed, int targetX, int targetY) {
        int dx = targetX - this.x;
        int dy = targetY - this.y;
        if (CVector.abs(dx, dy) < speed) {
            this.x = targetX;
            this.y = targetY;
            setSpeed(0, 0);
            return true;
        }
        if (this.VSp.vx == 0 && this.VSp.vy == 0) {
            this.moveCounter = (byte) 0;
            addSpeed(dx, dy);
            this.VSp.setAbs(speed);
        } else {
            this.moveCounter = (byte) (this.moveCounter + 1);
            if (this.moveCounter >= (byte) 4) {
                this.moveCounter = (byte) 0;
                addSpeed(dx, dy);
                this.VSp.setAbs(speed);
            }
        }
        return false;
    }

    /**
     * Goes through setSpeed, so the team speed limit, shotDir and facing are updated on every
     * push.
     */
    public void addSpeed(int dvx, int dvy) {
        setSpeed(this.VSp.vx + dvx, this.VSp.vy + dvy);
    }

    /**
     * Returns true on the call that wraps the animation to frame 0, which one-shot poses use to
     * end. A row with duration d and n frames advances every d+1 calls and wraps after (d+1)*n
     * calls; for example, d=2 and n=2 give 6 calls.
     */
    public boolean animation() {
        boolean finished = false;
        int row = this.type - (this.type > 0 ? 1 : 0);
        row = this.moveMode + (this.typeStride * row);
        this.animTick = (byte) (this.animTick + 1);
        if (this.animTick > frameDuration[row]) {
            this.animTick = (byte) 0;
            this.animFrame = (byte) (this.animFrame + 1);
            if (this.animFrame >= frameCount[row]) {
                this.animFrame = (byte) 0;
                finished = true;
            }
        }
        return finished;
    }

    /**
     * Gives the sideways gap between other and the line from this figure to target. It counts only
     * when both sMul products are positive, that is, other lies between the two ends. The gap is
     * |vMul| of the two offsets divided by the length of the target offset. Otherwise it returns
     * 100000, far above the 330 that isPassClear treats as blocking.
     */
    public int between(CPlayer target, CPlayer other) {
        int dist = 100000;
        int otherDx = other.x - this.x;
        int otherDy = other.y - this.y;
        int targetDx = target.x - this.x;
        int targetDy = target.y - this.y;
        int passDx = other.x - target.x;
        int passDy = other.y - target.y;
        int backDx = this.x - target.x;
        int backDy = this.y - target.y;
        if (CVector.sMul(otherDx, otherDy, targetDx, targetDy) > 0 && CVector.sMul(passDx, passDy, backDx, backDy) > 0) {
            dist = Math.abs(CVector.vMul(otherDx, otherDy, targetDx, targetDy) / CVector.sqrt((targetDx * targetDx) + (targetDy * targetDy)));
        }
        return dist;
    }

    /**
     * Makes this figure the puck holder and restarts its hold count. A goalkeeper plays the
     * value-3 pose and a skater the kick pose. A previous owner in PM_CAPTURED drops to mode 0.
     * Any pending shot target is cancelled.
     */
    public void capturePuck(CPlayer owner, CPuck cPuck) {
        if (owner != null) {
            setMove(this.type == TYPE_GOALKEEPER ? PM_FIGHT : PM_KICK);
            if (owner.moveMode == PM_CAPTURED) {
                owner.setMove((byte) 0);
            }
        }
        cPuck.user = this;
        cPuck.capturecnt = 0;
        togate = -1;
    }

    /**
     * A puck more than 160 away (160² = 25600) is not taken. A puck exactly on the centre counts
     * as taken without a pose change. Skaters take it into PM_CAPTURED, keepers must pass
     * catchPuck, and the referee never takes it.
     */
    public boolean captured(CPuck cPuck) {
        int dx = cPuck.x - this.x;
        int dy = cPuck.y - this.y;
        if ((dx * dx) + (dy * dy) > 25600) {
            return false;
        }
        if (dx == 0 && dy == 0) {
            return true;
        }
        switch (this.type) {
            case TYPE_ATTACKER:
            case TYPE_DEFENDER:
                setMove(PM_CAPTURED);
                return true;
            case TYPE_GOALKEEPER:
                return catchPuck(cPuck);
            default:
                return false;
        }
    }

    /**
     * Returns false when the centres are 220 or more apart. Otherwise both figures are placed at
     * points between their previous and current positions, and both are given the average of their
     * velocities; for example, vx 40 and -20 both become 10.
     */
    public boolean collision(CPlayer other) {
        int dist = CVector.sqrt(((this.x - other.x) * (this.x - other.x)) + ((this.y - other.y) * (this.y - other.y)));
        if (dist >= r + r) {
            return false;
        }
        // Previous positions are rebuilt by subtracting this frame's velocity step.
        int prevX = this.x - this.VSp.vx;
        int prevY = this.y - this.VSp.vy;
        int otherPrevX = other.x - other.VSp.vx;
        int otherPrevY = other.y - other.VSp.vy;
        byte step = 0;
        // Four rounds compare the midpoints of each figure's previous and current positions.
        // Midpoints still apart become the new previous points; otherwise the previous points jump
        // to the current positions.
        while (step < 4) {
            int midX = (this.x + prevX) >> 1;
            int midY = (this.y + prevY) >> 1;
            int otherMidX = (other.x + otherPrevX) >> 1;
            int otherMidY = (other.y + otherPrevY) >> 1;
            if (CVector.sqrt(((midX - otherMidX) * (midX - otherMidX)) + ((midY - otherMidY) * (midY - otherMidY))) > r + r) {
                prevX = midX;
                prevY = midY;
                otherPrevX = otherMidX;
                otherPrevY = otherMidY;
            } else {
                prevX = this.x;
                prevY = this.y;
                otherPrevX = other.x;
                otherPrevY = other.y;
            }
            step++;
        }
        this.x = prevX;
        this.y = prevY;
        other.x = otherPrevX;
        other.y = otherPrevY;
        // The halves use arithmetic shifts, so odd negative sums round toward minus infinity.
        int vx = (other.VSp.vx + this.VSp.vx) >> 1;
        int vy = (other.VSp.vy + this.VSp.vy) >> 1;
        other.setSpeed(vx, vy);
        setSpeed(vx, vy);
        return true;
    }

    /**
     * Clamps the centre to the rink box and zeroes the velocity part that hit the wall. It then
     * rounds off the four corners and pushes the figure out of the nearest of the 12 wall segments
     * in CGame.line.
     */
    private void keepInField() {
        int vx = this.VSp.vx;
        int vy = this.VSp.vy;
        if (this.x < r) {
            this.x = r;
            setSpeed(0, vy);
        }
        if (this.x > 2890) {
            this.x = 2890;
            setSpeed(0, vy);
        }
        if (this.y < r) {
            this.y = r;
            setSpeed(vx, 0);
        }
        if (this.y > 5890) {
            this.y = 5890;
            setSpeed(vx, 0);
        }
        // Each corner square of side 800 is rounded by a circle centred 800 in from both edges.
        if (this.x < 800 && this.y < 800) {
            pushOutOfCorner(800, 800, 800);
        }
        if (this.x < 800 && this.y > 5200) {
            pushOutOfCorner(800, 5200, 800);
        }
        if (this.x > 2200 && this.y > 5200) {
            pushOutOfCorner(2200, 5200, 800);
        }
        if (this.x > 2200 && this.y < 800) {
            pushOutOfCorner(2200, 800, 800);
        }
        // Each segment takes 4 ints: x1, y1, x2, y2. It is horizontal when y1 equals y2, and
        // vertical otherwise. The range tests assume x1 <= x2 or y1 <= y2.
        byte nearest = -1;
        int nearestDist = r;
        byte i = 0;
        while (i < 12) {
            int x1 = CGame.line[i << 2];
            int y1 = CGame.line[(i << 2) + 1];
            int x2 = CGame.line[(i << 2) + 2];
            int y2 = CGame.line[(i << 2) + 3];
            if (y1 == y2) {
                // Past a segment's end, the distance is measured to the endpoint, so the segment
                // acts like a rounded bar. Only the closest segment within r is kept.
                if (this.x > x1 - r && this.x < x2 + r) {
                    if (Math.abs(this.y - y1) < r) {
                        int dist = Math.abs(this.y - y1);
                        if (this.x < x1) {
                            dist = CVector.dist(this.x, this.y, x1, y1);
                        } else if (this.x > x2) {
                            dist = CVector.dist(this.x, this.y, x2, y1);
                        }
                        if (dist < r && nearestDist > dist) {
                            nearest = i;
                            nearestDist = dist;
                        }
                    }
                }
            } else if (this.y > y1 - r && this.y < y2 + r && Math.abs(this.x - x1) < r) {
                int dist = Math.abs(this.x - x1);
                if (this.y < y1) {
                    dist = CVector.dist(this.x, this.y, x1, y1);
                } else if (this.y > y2) {
                    dist = CVector.dist(this.x, this.y, x1, y2);
                }
                if (dist < r && nearestDist > dist) {
                    nearest = i;
                    nearestDist = dist;
                }
            }
            i++;
        }
        if (nearest != -1) {
            i = nearest;
            int x1 = CGame.line[i << 2];
            int y1 = CGame.line[(i << 2) + 1];
            if (y1 == CGame.line[(i << 2) + 3]) {
                // The push is r minus the distance, away from the segment. A centre exactly on the
                // line is pushed toward smaller y. The speed along the normal is zeroed.
                this.y += this.y > y1 ? r - nearestDist : -(r - nearestDist);
                setSpeed(this.VSp.vx, 0);
                return;
            }
            // Vertical segment: pushed toward smaller x when the centre is on or left of the line.
            this.x += this.x > x1 ? r - nearestDist : -(r - nearestDist);
            setSpeed(0, this.VSp.vy);
        }
    }

    /**
     * The referee gets col = false, so keepInField never clamps it and it can walk to the border
     * points.
     */
    public void config(boolean flipSide, byte team, byte type) {
        this.flipSide = flipSide;
        this.team = team;
        this.type = type;
        if (this.type == TYPE_REFEREE) {
            this.col = false;
        }
    }

    /**
     * Pulls the centre toward (cx, cy) until it lies within radius - r. x and y temporarily hold
     * the offset from the corner centre, and it is scaled by (radius - backoff)/radius in steps of
     * 5. For example, offset (-700,-700) with radius 800 ends at backoff 245, giving (-485,-485).
     * An offset already inside skips the loop and is restored unchanged.
     */
    private void pushOutOfCorner(int cx, int cy, int radius) {
        int scale = 1000;
        int dx = this.x - cx;
        int dy = this.y - cy;
        int limit = radius - r;
        int backoff = 0;
        this.x = dx;
        this.y = dy;
        while ((this.x * this.x) + (this.y * this.y) >= limit * limit) {
            int f = ((radius - backoff) * scale) / radius;
            this.x = (dx * f) / scale;
            this.y = (dy * f) / scale;
            backoff += 5;
        }
        this.x += cx;
        this.y += cy;
    }

    /**
     * Facing comes from shotDir. When |cos| exceeds 707 the facing is right (3) for positive vx,
     * else left (2); otherwise it is down (1) for positive vy, else up (0).
     */
    private void updateDir() {
        int absCos = this.shotDir.cos < 0 ? -this.shotDir.cos : this.shotDir.cos;
        if (absCos > 707) {
            this.dir = (byte) (this.shotDir.vx > 0 ? 3 : 2);
        } else {
            this.dir = (byte) (this.shotDir.vy > 0 ? 1 : 0);
        }
    }

    /**
     * Draws only when the screen position lies within a 240x320 area plus a 32-pixel margin.
     * Outside replay, frameIndex is rebuilt from the animation tables here, so draw must run
     * before recordReplayValues to store the current pose.
     */
    public void draw(int offX, int offY, Graphics graphics, byte index) {
        int screenX = offX + CGame.convert(this.x);
        int screenY = offY + CGame.convert(this.y);
        if (screenX >= -32 && screenX <= 240 + 32 && screenY >= -32 && screenY <= 320 + 32) {
            if (!replayMode) {
                int row = this.type - (this.type > 0 ? 1 : 0);
                this.frameIndex = (byte) (frameBase[this.moveMode + (row * this.typeStride)] + (this.dir * frameCount[this.moveMode + (this.typeStride * row)]) + this.animFrame);
            }
            Image image = null;
            switch (this.type) {
                case TYPE_ATTACKER:
                case TYPE_DEFENDER:
                case TYPE_GOALKEEPER:
                    if (!this.flipSide) {
                        image = normalImages[this.frameIndex];
                        break;
                    } else {
                        image = flippedImages[this.frameIndex];
                        break;
                    }
                case TYPE_REFEREE:
                    image = refereeImages[this.frameIndex];
                    break;
                default:
                    break;
            }
            // While a non-referee player crosses the gate, the open gate image is drawn at the
            // rink edge at the gate's height.
            if (this.ownAI) {
                switch (this.aiState) {
                    case AI_TO_BORDER:
                    case AI_FROM_BORDER:
                        if (this.type != TYPE_REFEREE) {
                            int borderY = CGame.convert(3000 + (220 * (this.flipSide ? -1 : 1)));
                            graphics.drawImage(openBorderImage, offX, offY + borderY, Graphics.RIGHT | Graphics.VCENTER);
                        }
                        break;
                    default:
                        break;
                }
            }
            graphics.drawImage(image, screenX, screenY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Each call moves the panel halfway toward foulBarTarget, so it eases in over several frames.
     * The text is m:ss from foulTimeLeft; for example, 75 s prints 1:15.
     */
    public void drawFoulTime(CCanvas canvas, int row) {
        int width = timeTableImage.getWidth();
        int height = timeTableImage.getHeight();
        this.foulBarX = (this.foulBarX + this.foulBarTarget) >> 1;
        canvas.chars[0] = (char) ('0' + this.foulTimeLeft / 60);
        canvas.chars[1] = ':';
        int seconds = this.foulTimeLeft % 60;
        canvas.chars[2] = (char) ('0' + seconds / 10);
        canvas.chars[3] = (char) ('0' + seconds % 10);
        int y = row * height;
        // The top side's panel hangs to the left of foulBarX, and its text is centred half a panel
        // width left of it; the other side mirrors this.
        canvas.scrGrap.drawImage(timeTableImage, this.foulBarX, y, Graphics.TOP | (this.teamTop ? Graphics.RIGHT : Graphics.LEFT));
        canvas.drawChars(canvas.chars, 0, 4, this.foulBarX + (this.teamTop ? -(width >> 1) : width >> 1), y + 5, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Drops the puck if this player holds it and starts the foul route under ownAI. The bench
     * countdown stays frozen (-1) until pause() stamps a start time. The timer panel starts at the
     * screen edge (0 or 240) and slides one panel width inward.
     */
    public void foul(int seconds, CPuck cPuck) {
        if (cPuck.user == this) {
            cPuck.user = null;
            setMove(PM_EMPTY);
        }
        int width = timeTableImage.getWidth();
        this.foulBarX = this.teamTop ? 0 : 240;
        this.foulBarTarget = this.teamTop ? width : 240 - width;
        this.aiState = (byte) AI_FOUL;
        this.foulStartMillis = -1;
        this.foulTimeLeft = (short) seconds;
        this.foulSeconds = this.foulTimeLeft;
        this.ownAI = true;
    }

    /**
     * Takes the player out of play: it brakes under AI_WAIT. With an index it also leaves the rink
     * to its bench slot at x = -600 - index*320, with collisions off. With -1 it stays where it
     * is, with collisions unchanged.
     */
    public void gameOff(int index) {
        this.foulDone = true;
        this.ownAI = true;
        this.aiState = (byte) AI_WAIT;
        if (index != -1) {
            this.col = false;
            this.x = -600 - (index * 320);
        }
    }

    /**
     * Distance to the closest of the other 12 figures, or 6000 if none is nearer.
     */
    public int getMinDist(CPlayer[] cPlayerArr) {
        int minDist = 6000;
        for (byte i = 0; i < 13; i++) {
            if (this != cPlayerArr[i]) {
                int dist = CVector.abs(cPlayerArr[i].x - this.x, cPlayerArr[i].y - this.y);
                if (dist < minDist) {
                    minDist = dist;
                }
            }
        }
        return minDist;
    }

    /**
     * Returns the slot of the closest figure with the same team byte, the keeper included, limited
     * to 9000, or -1 if none is found.
     */
    private byte findNearestMate(CPlayer[] cPlayerArr) {
        byte nearest = -1;
        int minDist = 9000;
        for (byte i = 0; i < 13; i++) {
            if (this.team == cPlayerArr[i].team && this != cPlayerArr[i]) {
                int dist = CVector.dist(this.x, this.y, cPlayerArr[i].x, cPlayerArr[i].y);
                if (minDist > dist) {
                    nearest = i;
                    minDist = dist;
                }
            }
        }
        return nearest;
    }

    /**
     * Like findNearestMate but limited to 3000, and only for mates lying ahead of this figure's
     * motion (positive cosAngle with VSp).
     */
    private byte findForwardMate(CPlayer[] cPlayerArr) {
        int minDist = 3000;
        byte nearest = -1;
        for (byte i = 0; i < 13; i++) {
            if (this.team == cPlayerArr[i].team && this != cPlayerArr[i]
                    && this.VSp.cosAngle(cPlayerArr[i].x - this.x, cPlayerArr[i].y - this.y) > 0) {
                int dist = CVector.dist(this.x, this.y, cPlayerArr[i].x, cPlayerArr[i].y);
                if (minDist > dist) {
                    nearest = i;
                    minDist = dist;
                }
            }
        }
        return nearest;
    }

    /**
     * With shift set, the first replayTacts entries act as a rolling window: entries move one slot
     * toward the front and the newest goes in the last slot. With replayTacts = 3, slots 1 and 2
     * move to 0 and 1 and the current frame fills 2. Without shift, the values go straight into
     * slot index.
     */
    public void recordReplayValues(short index, boolean shift) {
        int last = CGame.replayTacts - 1;
        if (shift) {
            for (int i = 0; i < last; i++) {
                this.replayX[i] = this.replayX[i + 1];
                this.replayY[i] = this.replayY[i + 1];
                this.replayFrames[i] = this.replayFrames[i + 1];
            }
            this.replayX[last] = (short) this.x;
            this.replayY[last] = (short) this.y;
            this.replayFrames[last] = this.frameIndex;
            return;
        }
        this.replayX[index] = (short) this.x;
        this.replayY[index] = (short) this.y;
        this.replayFrames[index] = this.frameIndex;
    }

    /**
     * Puts the player directly on the bench, in the same slot and AI_ON_BORDER state that tactFoul
     * uses after leaving the rink.
     */
    public void getTribunePlace(byte index) {
        this.ownAI = true;
        this.aiState = (byte) AI_ON_BORDER;
        this.col = false;
        this.x = -600 - (index * 320);
        this.y = 3000 + (220 * (this.teamTop ? -1 : 1));
    }

    /**
     * A keeper can act only while standing. isCaught gets the team's second stat
     * (teamStat[team*3+1]). A catch plays GM_DEFENCE, and a miss plays GM_LOW_DEFENCE and leaves
     * the puck free.
     */
    private boolean catchPuck(CPuck cPuck) {
        if (this.moveMode != 0) {
            return false;
        }
        if (cPuck.isCaught(CGame.teamStat[(this.team * 3) + 1])) {
            setMove(GM_DEFENCE);
            return true;
        }
        setMove(GM_LOW_DEFENCE);
        return false;
    }

    public boolean inFoul() {
        return this.foulDone && this.aiState != (byte) AI_WAIT;
    }

    /**
     * The flipped set loads only once, guarded by its first slot, along with the referee sprites
     * and the gate and timer images. The normal set reloads on every call. The three sheets fill
     * slots 0-29, 30-59 and 60-73, recoloured by imageColorsChange with 0 for flipped and 1 for
     * normal. A failure is only logged, and cleanMem still runs.
     */
    public void loadImages(boolean flipped, int team, CCanvas canvas) {
        try {
            Image[] sprites;
            int j;
            if (flipped) {
                if (flippedImages[0] != null) {
                    return;
                }
                sprites = CCanvas.loadSprites(canvas.imageColorsChange(team, 0, "/img/player0.png"), 6, 5);
                for (j = 0; j < 30; j++) {
                    flippedImages[j] = sprites[j];
                }
                sprites = CCanvas.loadSprites(canvas.imageColorsChange(team, 0, "/img/player1.png"), 6, 5);
                for (j = 0; j < 30; j++) {
                    flippedImages[j + 30] = sprites[j];
                }
                sprites = CCanvas.loadSprites(canvas.imageColorsChange(team, 0, "/img/player2.png"), 5, 3);
                for (j = 0; j < 14; j++) {
                    flippedImages[j + 60] = sprites[j];
                }
                sprites = CCanvas.loadSprites(Image.createImage("/img/referee.png"), 6, 5);
                for (j = 0; j < 28; j++) {
                    refereeImages[j] = sprites[j];
                }
                openBorderImage = Image.createImage("/img/open_border.png");
                timeTableImage = Image.createImage("/img/time_table1.png");
            } else {
                sprites = CCanvas.loadSprites(canvas.imageColorsChange(team, 1, "/img/player0.png"), 6, 5);
                for (j = 0; j < 30; j++) {
                    normalImages[j] = sprites[j];
                }
                sprites = CCanvas.loadSprites(canvas.imageColorsChange(team, 1, "/img/player1.png"), 6, 5);
                for (j = 0; j < 30; j++) {
                    normalImages[j + 30] = sprites[j];
                }
                sprites = CCanvas.loadSprites(canvas.imageColorsChange(team, 1, "/img/player2.png"), 5, 3);
                for (j = 0; j < 14; j++) {
                    normalImages[j + 60] = sprites[j];
                }
            }
        } catch (Exception e) {
            System.err.println("CPlayer.loadImages() error: " + e.toString());
        }
        CCanvas.cleanMem();
    }

    /**
     * Within 240 of the aim (240² = 57600) the figure brakes by 6 per frame until below speed 10,
     * then drops the aim. Farther away it keeps steering with moveToward.
     */
    private void aimStep(CPuck cPuck) {
        if (this.aiTargeting) {
            if (CVector.dist2(this.x, this.y, this.aimX, this.aimY) <= 57600) {
                if (this.VSp.abs() < 10) {
                    this.aiTargeting = false;
                    return;
                } else {
                    this.VSp.setAbs(this.VSp.abs() - 6);
                    return;
                }
            }
            moveToward(this.aimX, this.aimY, cPuck);
        }
    }

    public boolean needDrawTime() {
        return this.foulDone && this.aiState == (byte) AI_ON_BORDER;
    }

    /**
     * Acts only in the band |x - 1500| <= 445 near either goal: y <= 750 at the top, y >= 5250 at
     * the bottom. In front of the goal line the figure is pushed back into the rink and sideways
     * away from x = 1500. Behind it (y < 400 or y > 5600) it is pushed further out, sideways in
     * the direction it already moves. Any push cancels the zone aim.
     */
    private boolean avoidBorder() {
        boolean avoided = false;
        if (Math.abs(this.x - 1500) <= 445) {
            int dvx;
            if (this.y <= 750) {
                dvx = this.x - 1500 > 0 ? 10 : -10;
                int dvy;
                if (this.y < 400) {
                    dvy = -10;
                    if (this.VSp.getVX(this.VSp.abs()) > 0) {
                        dvx = 10;
                    } else {
                        dvx = -10;
                    }
                } else {
                    dvy = 10;
                }
                addSpeed(dvx, dvy);
                avoided = true;
                this.aiTargeting = false;
            } else if (this.y >= 5250) {
                dvx = this.x - 1500 > 0 ? 10 : -10;
                int dvy;
                if (this.y > 5600) {
                    dvy = 10;
                    if (this.VSp.getVX(this.VSp.abs()) > 0) {
                        dvx = 10;
                    } else {
                        dvx = -10;
                    }
                } else {
                    dvy = -10;
                }
                addSpeed(dvx, dvy);
                avoided = true;
                this.aiTargeting = false;
            }
        }
        return avoided;
    }

    /**
     * Targets farther than 1000 (1000² = 1000000) are refused. Otherwise the opposing side's
     * skater slots are checked, 6..10 for the top side and 0..4 otherwise. Any of them within 330
     * of the lane, as measured by between, blocks the pass.
     */
    private boolean isPassClear(CPlayer[] cPlayerArr, CPlayer target) {
        int end = 5;
        if (CVector.dist2(this.x, this.y, target.x, target.y) > 1000000) {
            return false;
        }
        int start = 0;
        if (this.teamTop) {
            end = 11;
            start = 6;
        }
        boolean clear = true;
        for (int i = start; i < end; i++) {
            if (between(target, cPlayerArr[i]) <= 330) {
                clear = false;
                break;
            }
        }
        return clear;
    }

    /**
     * Prefers a mate ahead of the motion, then the nearest mate. Returns the slot passed to, or -1
     * when there is no mate and the puck is left alone.
     */
    public byte pass(CPlayer[] cPlayerArr, CPuck cPuck) {
        togate = -1;
        byte mate = findForwardMate(cPlayerArr);
        if (mate == -1) {
            mate = findNearestMate(cPlayerArr);
        }
        if (mate != -1) {
            passTo(cPlayerArr[mate], cPuck);
        }
        return mate;
    }

    public void passTo(CPlayer mate, CPuck cPuck) {
        togate = -1;
        int targetX = mate.x;
        int targetY = mate.y;
        int power = 100;
        // Lead time grows with distance: (200 * (dist / 100)) >> 8. For example, dist 1280 gives
        // (200*12) >> 8 = 9. The aim point is moved by the mate's velocity components times this
        // lead.
        int lead = (200 * (CVector.dist(this.x, this.y, targetX, targetY) / power)) >> 8;
        targetX += mate.VSp.getVX(this.VSp.abs()) * lead;
        kickPuck(cPuck, targetX - this.x, (mate.VSp.getVY(this.VSp.abs()) * lead) + targetY - this.y, power);
    }

    /**
     * Snapshots the remaining seconds and restarts the clock from now, so the bench time counts
     * from where it stopped. The first call after foul() also starts the countdown.
     */
    public void pause() {
        if (this.foulDone) {
            this.foulSeconds = this.foulTimeLeft;
            this.foulStartMillis = System.currentTimeMillis();
        }
    }

    /**
     * Drops the buffers and vectors. tact, setSpeed and the replay methods need them, so the
     * object is not used afterwards.
     */
    public void release() {
        this.replayX = null;
        this.replayY = null;
        this.replayFrames = null;
        this.VSp = null;
        this.shotDir = null;
    }

    /**
     * The normal sprite set is always dropped. With all set, the flipped set, referee sprites and
     * the gate and timer images go too, and loadImages will reload them.
     */
    public void releaseImages(boolean all) {
        int i = 0;
        if (all) {
            openBorderImage = null;
            for (byte b = 0; b < MAX_SIZE; b++) {
                flippedImages[b] = null;
            }
            for (byte b = 0; b < refereeImages.length; b++) {
                refereeImages[b] = null;
            }
            timeTableImage = null;
        }
        while (i < MAX_SIZE) {
            normalImages[i] = null;
            i++;
        }
    }

    public void resetAI() {
        this.aiState = (byte) 0;
    }

    /**
     * A player benched with AI_WAIT returns only on a full return; a player in a foul returns
     * either way.
     */
    public void returnToGame(boolean full) {
        if (full || this.aiState != (byte) AI_WAIT) {
            this.col = true;
            this.foulDone = false;
            this.ownAI = false;
        }
    }

    public void setDir(byte dir) {
        this.dir = dir;
    }

    /**
     * Restarts the animation, so each new pose plays from its first frame.
     */
    public void setMove(byte mode) {
        this.moveMode = mode;
        this.animTick = (byte) 0;
        this.animFrame = (byte) 0;
    }

    /**
     * Restores position and sprite; replayMode must be set so draw keeps this frameIndex.
     */
    public void setReplayValues(int index) {
        this.x = this.replayX[index];
        this.y = this.replayY[index];
        this.frameIndex = this.replayFrames[index];
    }

    /**
     * Shifts the figure 190 to the left for side 0 and to the right otherwise, relative to where
     * it stands.
     */
    public void setSide(int side) {
        this.side = (byte) side;
        this.x += 190 * (this.side == (byte) 0 ? -1 : 1);
    }

    /**
     * The speed limit is 80 for team -1, otherwise 60 plus twice the team's third stat; a stat of
     * 5 gives 70. A zero velocity leaves shotDir as it was, so a stopped figure keeps its facing.
     * Goalkeepers never change facing here.
     */
    public void setSpeed(int vx, int vy) {
        int maxSpeed = 80;
        if (this.team != -1) {
            maxSpeed = (80 - 20) + (CGame.teamStat[(this.team * 3) + 2] << 1);
        }
        this.VSp.setDir(vx, vy, maxSpeed);
        if (!(vx == 0 && vy == 0)) {
            this.shotDir.setDir(this.VSp.vx, this.VSp.vy, 1000);
            this.shotDir.setAbs(r);
        }
        if (this.type != TYPE_GOALKEEPER) {
            updateDir();
        }
    }

    public void setType(byte type) {
        this.type = type;
    }

    /**
     * Shoots along the facing, with power equal to the current speed plus 60.
     */
    public void shot(CPuck cPuck) {
        kickPuck(cPuck, this.shotDir.vx, this.shotDir.vy, this.VSp.abs() + 60);
    }

    /**
     * Records the shooter, cancels any shot target and puts the puck at the stick tip. Power gains
     * 3 times the team's first stat. When the puck holder is not CGame.plActive, power also gains
     * a random 20..39. The kicker then plays its kick pose, or PM_CAPTURED's value for a keeper.
     */
    private void kickPuck(CPuck cPuck, int dx, int dy, int power) {
        lastShooter = this;
        togate = -1;
        cPuck.x = this.x + this.shotDir.vx;
        cPuck.y = this.y + this.shotDir.vy;
        power += CGame.teamStat[this.team * 3] * 3;
        if (cPuck.user != CGame.plActive) {
            power += Math.abs(CGame.rand.nextInt() % 20) + 20;
        }
        cPuck.setSpeed(dx, dy, power, this);
        switch (this.type) {
            case TYPE_ATTACKER:
            case TYPE_DEFENDER:
                setMove(PM_KICK);
                return;
            case TYPE_GOALKEEPER:
                setMove(PM_CAPTURED);
                return;
            default:
                return;
        }
    }

    /**
     * Goal 0 is the top goal, defended from slot 5; goal 1 is the bottom goal, defended from slot
     * 11. The attacking side's mode becomes AI_ATTACK and the defending side's AI_DEFENCE. charge
     * adds to the base power of 100.
     */
    public void shotToGate(CPlayer[] cPlayerArr, CPuck cPuck, int goal, int charge) {
        CPlayer keeper;
        if (goal == 0) {
            gateY = 510;
            aimode0 = 2;
            aimode1 = 3;
            keeper = cPlayerArr[5];
        } else {
            gateY = 5490;
            aimode0 = 3;
            aimode1 = 2;
            keeper = cPlayerArr[11];
        }
        // aim away from the goalkeeper, giving up after 10 tries
        int tries = 0;
        do {
            // rand % 450 lies in -449..449, so gateX falls in 1275..1724, on the goal mouth. A
            // point within 160 of the keeper is redrawn, up to 10 times.
            gateX = (3000 + (CGame.rand.nextInt() % 450)) >> 1;
            tries++;
        } while (Math.abs(keeper.x - gateX) < 160 && tries < 10);
        if (goal == 0) {
            gateY = 400;
            aimode0 = 2;
            aimode1 = 3;
        } else {
            gateY = 5600;
            aimode0 = 3;
            aimode1 = 2;
        }
        // The kick aims at gateY = 400 or 5600, the value set just above.
        kickPuck(cPuck, gateX - this.x, gateY - this.y, 100 + charge);
        // togate is set after kickPuck because kickPuck resets it. It makes goalkeepers follow
        // gateX.
        if (goal == 0) {
            togate = 0;
        } else {
            togate = 1;
        }
    }

    /**
     * Gives the player a random 3..7 frame delay before its opening takeOff.
     */
    public void startMatch(byte startPlayer) {
        this.startPlayer = startPlayer;
        this.ownAI = true;
        this.aiState = (byte) AI_GAME_START;
        this.animTick = (byte) (Math.abs(CGame.rand.nextInt() % 5) + 3);
    }

    /**
     * Speed drops by 1 per frame before moving, so a figure coasts to a stop. The position is
     * clamped before the per-type animation update.
     */
    public void tact(byte index, CPlayer[] cPlayerArr, CPuck cPuck) {
        this.VSp.setAbs(this.VSp.abs() - 1);
        this.x += this.VSp.vx;
        this.y += this.VSp.vy;
        if (this.col) {
            keepInField();
        }
        switch (this.type) {
            case TYPE_ATTACKER:
            case TYPE_DEFENDER:
                updateFieldPlayer(cPuck);
                break;
            case TYPE_GOALKEEPER:
                updateGoalkeeper();
                break;
            case TYPE_REFEREE:
                updateReferee();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the carried puck in front of the figure, offset by facing: up (-30,-150), down
     * (30,150), left (-120,0), right (120,0).
     */
    public void tact(CPuck cPuck) {
        int dx = 0;
        int dy = 0;
        switch (this.dir) {
            case PD_UP:
                dx = -30;
                dy = -150;
                break;
            case PD_DOWN:
                dx = 30;
                dy = 150;
                break;
            case PD_LEFT:
                dx = -120;
                break;
            case PD_RIGHT:
                dx = 120;
                break;
        }
        cPuck.x = this.x + dx;
        cPuck.y = this.y + dy;
    }

    /**
     * Players under ownAI follow the scripted foul route; the referee always runs its own routine.
     */
    public void tactAI(byte index, CPlayer[] cPlayerArr, CPuck cPuck) {
        switch (this.type) {
            case TYPE_ATTACKER:
                if (this.ownAI) {
                    tactFoul(index, cPlayerArr, cPuck);
                } else {
                    tactAttacker(index, cPlayerArr, cPuck);
                }
                break;
            case TYPE_DEFENDER:
                if (this.ownAI) {
                    tactFoul(index, cPlayerArr, cPuck);
                } else {
                    tactDefender(index, cPlayerArr, cPuck);
                }
                break;
            case TYPE_GOALKEEPER:
                if (this.ownAI) {
                    tactFoul(index, cPlayerArr, cPuck);
                } else {
                    tactGoalkeeper(cPlayerArr, cPuck);
                }
                break;
            case TYPE_REFEREE:
                tactReferee(cPlayerArr, cPuck);
                break;
            default:
                break;
        }
    }

    /**
     * Pins the keeper to its goal line (510 or 5490) with x within 1302..1697. Every pose except
     * standing plays once and then returns to GM_STAY.
     */
    private void updateGoalkeeper() {
        if (this.teamTop) {
            this.y = 510;
        } else {
            this.y = 5490;
        }
        if (this.x < 1302) {
            this.x = 1302;
        } else if (this.x > 1697) {
            this.x = 1697;
        }
        switch (this.moveMode) {
            case GM_STAY:
                animation();
                break;
            case GM_KICK:
                if (animation()) {
                    this.moveMode = (byte) 0;
                }
                break;
            case GM_LOW_DEFENCE:
                if (animation()) {
                    this.moveMode = (byte) 0;
                }
                break;
            case GM_DEFENCE:
                if (animation()) {
                    this.moveMode = (byte) 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Idle and carrying poses animate only while moving. A kick returns to carrying if the puck is
     * still held. A fall plays once, holds frame 1 for 10 frames, then returns to mode 0, braking
     * by 4 per frame throughout.
     */
    private void updateFieldPlayer(CPuck cPuck) {
        switch (this.moveMode) {
            case PM_EMPTY:
            case PM_CAPTURED:
                if (this.VSp.abs() > 0) {
                    animation();
                } else {
                    this.animFrame = (byte) 0;
                }
                break;
            case PM_KICK:
                if (animation()) {
                    if (cPuck.user == this) {
                        setMove((byte) 1);
                    } else {
                        setMove((byte) 0);
                    }
                }
                break;
            case PM_WIN:
                animation();
                break;
            case PM_FALL:
                if (this.waitCounter <= (byte) 0) {
                    if (animation()) {
                        this.waitCounter = (byte) 10;
                        this.animFrame = (byte) 1;
                    }
                } else {
                    this.waitCounter = (byte) (this.waitCounter - 1);
                    if (this.waitCounter == (byte) 0) {
                        setMove((byte) 0);
                    }
                }
                this.VSp.setAbs(this.VSp.abs() - 4);
                break;
            default:
                break;
        }
    }

    /**
     * The puck pose plays once. The penalty pose plays, then holds frame 0 for 10 frames before
     * ending.
     */
    private void updateReferee() {
        switch (this.moveMode) {
            case RM_PUCK:
                if (animation()) {
                    setMove((byte) 0);
                }
                break;
            case RM_PENALTY:
                if (this.waitCounter <= (byte) 0) {
                    if (animation()) {
                        this.waitCounter = (byte) 10;
                        this.animFrame = (byte) 0;
                    }
                } else {
                    this.waitCounter = (byte) (this.waitCounter - 1);
                    if (this.waitCounter == (byte) 0) {
                        setMove((byte) 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A loose puck within 180 is passed on at once. From a carrier within 270 who is not a keeper,
     * the puck is won when |rand % 150| exceeds ten times the carrier's second stat; a stat of 5
     * needs more than 50. The tackler always plays the kick pose, or the value-1 pose for a
     * keeper.
     */
    public void takeOff(CPlayer[] cPlayerArr, CPuck cPuck) {
        if (cPuck.user == null) {
            if (CVector.dist(this.x, this.y, cPuck.x, cPuck.y) <= 180) {
                pass(cPlayerArr, cPuck);
            }
        } else if (cPuck.user.type != TYPE_GOALKEEPER && CVector.dist(this.x, this.y, cPuck.user.x, cPuck.user.y) <= 270) {
            if (Math.abs(CGame.rand.nextInt() % 150) > CGame.teamStat[(cPuck.user.team * 3) + 1] * 10) {
                // A tackle from behind the carrier's facing (negative cosAngle) trips it in 30 of
                // 100 draws; from the front, in 10 of 100. A trip marks foulDone on the tackler.
                if (cPuck.user.shotDir.cosAngle(this.x - cPuck.user.x, this.y - cPuck.user.y) < 0) {
                    if (Math.abs(CGame.rand.nextInt() % 100) < 30) {
                        cPuck.user.setMove(PM_FALL);
                        this.foulDone = true;
                    }
                } else if (Math.abs(CGame.rand.nextInt() % 100) < 10) {
                    cPuck.user.setMove(PM_FALL);
                    this.foulDone = true;
                }
                capturePuck(cPuck.user, cPuck);
            }
        }
        switch (this.type) {
            case TYPE_ATTACKER:
            case TYPE_DEFENDER:
                setMove(PM_KICK);
                break;
            case TYPE_GOALKEEPER:
                setMove(PM_CAPTURED);
                break;
            default:
                break;
        }
    }

    /**
     * A target within 240 (240² = 57600) is ignored, so a figure already near its zone does not
     * keep re-aiming.
     */
    private void setAim(int targetX, int targetY) {
        if (CVector.dist2(this.x, this.y, targetX, targetY) > 57600) {
            this.aimX = targetX;
            this.aimY = targetY;
            this.aiTargeting = true;
        }
    }

    /**
     * Steers one push of 5 per frame toward the target. When the target lies behind a goal line
     * near the goal mouth while the figure is in front of it, the target moves to x = 1945 or 1055
     * (1500 ± 445) and edgeAvoid is set so the figure goes round.
     */
    private void moveToward(int targetX, int targetY, CPuck cPuck) {
        int slope = 108;
        int shift = 8;
        this.edgeAvoid = false;
        if (!avoidBorder()) {
            if (Math.abs(targetX - 1500) < 225) {
                if (targetY < 400) {
                    if (this.y > 400 && this.y < 800) {
                        targetX = this.x > 1500 ? 1945 : 1055;
                        this.edgeAvoid = true;
                    }
                } else if (targetY > 5600 && this.y < 5600 && this.y > 5200) {
                    targetX = this.x > 1500 ? 1945 : 1055;
                    this.edgeAvoid = true;
                }
            }
            int dx = targetX - this.x;
            int dy = targetY - this.y;
            int absDx = Math.abs(dx);
            int absDy = Math.abs(dy);
            // 108/256 ≈ 0.42. Within about 23 degrees of the vertical the push is straight up or
            // down, within about 23 degrees of the horizontal it is straight sideways, and
            // otherwise it is diagonal.
            if (dy < 0) {
                if (absDx < ((slope * absDy) >> shift)) {
                    addSpeed(0, -5);
                } else if (((absDx * slope) >> shift) > absDy) {
                    if (dx > 0) {
                        addSpeed(5, 0);
                    } else {
                        addSpeed(-5, 0);
                    }
                } else if (dx > 0) {
                    addSpeed(5, -5);
                } else {
                    addSpeed(-5, -5);
                }
            } else if (absDx < ((slope * absDy) >> shift)) {
                addSpeed(0, 5);
            } else if (((absDx * slope) >> shift) > absDy) {
                if (dx > 0) {
                    addSpeed(5, 0);
                } else {
                    addSpeed(-5, 0);
                }
            } else if (dx > 0) {
                addSpeed(5, 5);
            } else {
                addSpeed(-5, 5);
            }
            // Close to a loose puck (within 330, 330² = 108900) and moving faster than 20, the
            // figure brakes by 6 so it does not overrun the puck.
            if (cPuck.user == null && ((dx * dx) + (dy * dy)) < 108900 && this.VSp.abs() > 20) {
                this.VSp.setAbs(this.VSp.abs() - 6);
            }
        }
    }
}
