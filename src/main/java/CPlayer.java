import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CPlayer {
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
    public static final byte TYPE_ATTACKER = 0;
    public static final byte TYPE_DEFENDER = 1;
    public static final byte TYPE_GOALKEEPER = 2;
    public static final byte TYPE_REFEREE = 3;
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
    private byte moveCounter;
    public static final int SIZE = 120;
    public static final int r = 110;
    public static final int rCap = 160;
    public static boolean replayMode = false;
    private short[] replayX;
    private short[] replayY;
    private byte[] replayFrames;
    public static int aimode0;
    public static int aimode1;
    private static final byte frameCount[] = {4, 4, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 4, 2, 1, 1, 1, 1};
    private static final byte frameBase[] = {0, 16, 32, 40, 48, 56, 64, 68, 70, 72, 72, 72, 0, 16, 24, 24, 24, 24};
    private static final byte frameDuration[] = {3, 3, 2, 2, 4, 3, 8, 4, 4, 8, 8, 4, 2, 4, 8, 1, 1, 1};
    public int x;
    public int y;
    public CVector VSp;
    private short foulTimeLeft;
    private CVector shotDir;
    public byte type;
    public byte dir;
    private byte moveMode;
    private byte typeStride;
    private byte frameIndex;
    private byte animTick;
    private byte animFrame;
    public byte team;
    private boolean flipSide;
    public boolean teamTop;
    public boolean col;
    private byte aiState;
    public byte side;
    private byte waitCounter;
    private int unusedInt;
    private int unusedInt2;
    private long foulStartMillis;
    private short foulSeconds;
    private boolean aiTargeting;
    private int aimX;
    private int aimY;
    private boolean edgeAvoid;
    public boolean ownAI;
    public boolean foulDone;
    public static int togate;
    private static int gateX;
    private static int gateY;
    private byte startPlayer;
    private int foulBarX;
    private int foulBarTarget;
    private static final int MAX_SIZE = 74;
    private static Image[] flippedImages = new Image[MAX_SIZE];
    private static Image[] normalImages = new Image[MAX_SIZE];
    private static Image[] refereeImages = new Image[28];
    private static Image timeTableImage = null;
    private static Image openBorderImage = null;
    private static CPlayer lastShooter;
    private static int defenderOffset = 0x1f4;
    private static int ballZoneWidth = 0x1f4;

    public CPlayer(boolean z) {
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
        this.teamTop = z;
        this.VSp = new CVector();
        this.shotDir = new CVector();
        this.x = 1500;
        this.y = 3000;
    }

    private void tactAttacker(byte b, CPlayer[] cPlayerArr, CPuck cPuck) {
        try {
            int abs = 0;
            if (cPuck.user == null) {
                if ((b == CGame.min0 || b == CGame.min1) && (Math.abs(cPuck.x - 1500) > 225 || (Math.abs(cPuck.y - 400) > 120 && Math.abs(cPuck.y - 5600) > 120))) {
                    moveToward(cPuck.x, cPuck.y, cPuck);
                    abs = 1;
                }
            } else if (cPuck.user != this && this.type != 2 && cPuck.user.type != 2 && this.moveMode == 0 && this.team != cPuck.user.team && CVector.dist(this.x, this.y, cPuck.user.x, cPuck.user.y) <= 270 && cPuck.capturecnt > 12) {
                takeOff(cPlayerArr, cPuck);
            }
            if (cPuck.user == this && CGame.enemymin != -1 && CGame.enemyS < 330 && cPuck.capturecnt > 5 && CGame.partnermin != -1 && lastShooter != cPlayerArr[CGame.partnermin]) {
                passTo(cPlayerArr[CGame.partnermin], cPuck);
            }
            if (!avoidBorder() && abs == 0) {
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
                        case AI_DEFENCE /*2*/:
                            if (b == CGame.min0 && cPuck.getUserType() != 2) {
                                if (cPuck.user != null) {
                                    if (CVector.dist(this.x, this.y, cPuck.user.x, cPuck.user.y) > 270) {
                                        moveToward(cPuck.user.x, cPuck.user.y, cPuck);
                                    }
                                    break;
                                }
                                moveToward(cPuck.x, cPuck.y, cPuck);
                                break;
                            }
                            setAim(CGame.zones[b << 1], CGame.zones[(b << 1) + 1] + CGame.zonesdy);
                            aimStep(cPuck);
                            break;
                        case AI_ATTACK /*3*/:
                            if (this.y >= 4500) {
                                aimode0 = 4;
                                break;
                            }
                            addSpeed(0, 5);
                            break;
                        case AI_ATTACKLINE /*4*/:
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
                    switch (aimode1) {
                        case AI_DEFENCE /*2*/:
                            if (b == CGame.min1 && cPuck.getUserType() != 2) {
                                if (cPuck.user != null) {
                                    if (CVector.dist(this.x, this.y, cPuck.user.x, cPuck.user.y) > 270) {
                                        moveToward(cPuck.user.x, cPuck.user.y, cPuck);
                                    }
                                    break;
                                }
                                moveToward(cPuck.x, cPuck.y, cPuck);
                                break;
                            }
                            setAim(CGame.zones[b << 1], CGame.zones[(b << 1) + 1] + CGame.zonesdy);
                            aimStep(cPuck);
                            break;
                        case AI_ATTACK /*3*/:
                            if (this.y <= 1500) {
                                aimode1 = 4;
                                break;
                            }
                            addSpeed(0, -5);
                            break;
                        case AI_ATTACKLINE /*4*/:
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
            System.err.println("CPlayer.tactAttacker(): " + e.toString());
        }
    }

    public boolean AICollision(CPlayer[] cPlayerArr) {
        for (byte b = (byte) 0; b < (byte) 13; b = (byte) (b + 1)) {
            if (this != cPlayerArr[b]) {
                int abs = CVector.abs(cPlayerArr[b].x - this.x, cPlayerArr[b].y - this.y);
                if (abs < 430) {
                    if (CVector.abs((cPlayerArr[b].x + cPlayerArr[b].VSp.vx) - (this.x + this.VSp.vx), (cPlayerArr[b].y + cPlayerArr[b].VSp.vy) - (this.y + this.VSp.vy)) <= abs) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void tactDefender(byte b, CPlayer[] cPlayerArr, CPuck cPuck) {
        try {
            int dist = 0;
            if (cPuck.user == null) {
                if ((b == CGame.min0 || b == CGame.min1) && (b == CGame.min0 || b == CGame.min1) && (Math.abs(cPuck.x - 1500) > 225 || (Math.abs(cPuck.y - 400) > 120 && Math.abs(cPuck.y - 5600) > 120))) {
                    moveToward(cPuck.x, cPuck.y, cPuck);
                    dist = 1;
                }
            } else if (cPuck.user != this && this.type != 2 && cPuck.user.type != 2 && this.moveMode == 0 && cPuck.user.team != this.team && CVector.dist(this.x, this.y, cPuck.user.x, cPuck.user.y) <= 280 && cPuck.capturecnt > 12) {
                takeOff(cPlayerArr, cPuck);
            }
            if (cPuck.user == this && CGame.enemymin != -1 && CGame.enemyS < 330 && cPuck.capturecnt > 5 && CGame.partnermin != -1 && lastShooter != cPlayerArr[CGame.partnermin]) {
                passTo(cPlayerArr[CGame.partnermin], cPuck);
            }
            if (!avoidBorder() && dist == 0) {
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
                        case AI_DEFENCE /*2*/: {
                            if (b == CGame.min0 && cPuck.getUserType() != 2) {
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
                            int dist2 = 3000;
                            int i = -1;
                            for (int i2 = 0; i2 < 5; i2++) {
                                if (!(cPlayerArr[i2].foulDone && cPlayerArr[i2].ownAI) && this.type == 1 && cPlayerArr[i2] != cPuck.user && cPlayerArr[i2].y > cPuck.y) {
                                    int abs = Math.abs(cPlayerArr[i2].x - cPuck.x);
                                    if (abs < dist2) {
                                        i = i2;
                                        dist2 = abs;
                                    }
                                }
                            }
                            if (b == i) {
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
                            setAim(CGame.zones[b << 1], CGame.zones[(b << 1) + 1] + CGame.zonesdy);
                            aimStep(cPuck);
                            break;
                        }
                        case AI_ATTACK /*3*/:
                            if (this.y >= 4500) {
                                aimode0 = 4;
                                break;
                            }
                            addSpeed(0, 5);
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
                        case AI_ATTACKLINE /*4*/: {
                            int abs = 2500;
                            if (this == cPlayerArr[0]) {
                                abs = 2500 + defenderOffset;
                            }
                            if (this.y > abs) {
                                this.VSp.setAbs(this.VSp.abs() - 6);
                            } else {
                                addSpeed(0, 5);
                            }
                            if (cPuck.user == this && this.VSp.abs() < 10 && cPuck.capturecnt > 5) {
                                if (CGame.gmin0 == b) {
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
                        case AI_DEFENCE /*2*/: {
                            if (b == CGame.min1 && cPuck.getUserType() != 2) {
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
                            int dist2 = 3000;
                            int i = -1;
                            for (int i2 = 6; i2 < 11; i2++) {
                                if (!(cPlayerArr[i2].foulDone && cPlayerArr[i2].ownAI) && this.type == 1 && cPlayerArr[i2] != cPuck.user && cPlayerArr[i2].y < cPuck.y) {
                                    int abs2 = Math.abs(cPlayerArr[i2].x - cPuck.x);
                                    if (abs2 < dist2) {
                                        i = i2;
                                        dist2 = abs2;
                                    }
                                }
                            }
                            if (b == i) {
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
                            setAim(CGame.zones[b << 1], CGame.zones[(b << 1) + 1] + CGame.zonesdy);
                            aimStep(cPuck);
                            break;
                        }
                        case AI_ATTACK /*3*/:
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
                        case AI_ATTACKLINE /*4*/: {
                            int abs = 3500;
                            if (this == cPlayerArr[6]) {
                                abs = 3500 - defenderOffset;
                            }
                            if (this.y < abs) {
                                this.VSp.setAbs(this.VSp.abs() - 6);
                            } else {
                                addSpeed(0, -5);
                            }
                            if (cPuck.user == this && this.VSp.abs() < 10 && cPuck.capturecnt > 5) {
                                if (CGame.gmin1 == b) {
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

    private void tactGoalkeeper(CPlayer[] cPlayerArr, CPuck cPuck) {
        if (this.moveMode != 0) {
            return;
        }
        if (cPuck.user != null && this.team != cPuck.user.team && CVector.dist(this.x, this.y, cPuck.user.x, cPuck.user.y) <= 270 && cPuck.capturecnt > 12) {
            CGame.foStart = System.currentTimeMillis();
            capturePuck(cPuck.user, cPuck);
        }
        byte b = (byte) 14;
        if (togate != -1) {
            if (Math.abs(gateX - this.x) < 55) {
                setSpeed(0, 0);
            } else if (gateX > this.x) {
                addSpeed(b, 0);
            } else {
                addSpeed(-b, 0);
            }
        } else if (Math.abs(cPuck.x - 1500) < ballZoneWidth) {
            if (Math.abs(this.x - 1500) < 55) {
                setSpeed(0, 0);
            } else if (this.x < 1500) {
                addSpeed(b, 0);
            } else {
                addSpeed(-b, 0);
            }
        } else if (cPuck.x < 1500) {
            addSpeed(-b, 0);
        } else {
            addSpeed(b, 0);
        }
        if (this.teamTop) {
            if (cPuck.user == this && cPuck.capturecnt > 5 && CGame.enemyS > 330 && CGame.partnermin != -1 && cPlayerArr[CGame.partnermin].y > 400) {
                passTo(cPlayerArr[CGame.partnermin], cPuck);
            }
            return;
        }
        if (cPuck.user == this && cPuck.capturecnt > 5 && CGame.enemyS > 330 && CGame.partnermin != -1 && cPlayerArr[CGame.partnermin].y < 5600) {
            passTo(cPlayerArr[CGame.partnermin], cPuck);
        }
    }

    private void tactFoul(byte b, CPlayer[] cPlayerArr, CPuck cPuck) {
        switch (this.aiState) {
            case AI_FROM_BORDER /*7*/:
                if (moveTo(50, 110, this.y)) {
                    this.aiState = (byte) AI_FOUL;
                    this.col = true;
                    this.ownAI = false;
                    this.foulDone = false;
                }
                break;
            case AI_FOUL /*5*/:
                if (moveTo(50, 110, 3000 + (220 * (this.flipSide ? -1 : 1)))) {
                    this.aiState = (byte) AI_TO_BORDER;
                    this.col = false;
                }
                break;
            case AI_TO_BORDER /*6*/:
                if (moveTo(50, -300, this.y)) {
                    if (this.foulSeconds > (short) 0) {
                        this.aiState = (byte) AI_ON_BORDER;
                        this.x = -600 - (b * 320);
                    } else {
                        this.aiState = (byte) AI_FROM_BORDER;
                    }
                }
                break;
            case AI_ON_BORDER /*8*/:
                if (this.foulStartMillis != -1) {
                    this.foulTimeLeft = (short) ((int) (((long) this.foulSeconds) - ((System.currentTimeMillis() - this.foulStartMillis) / 1000)));
                    if (this.foulTimeLeft <= (short) 0) {
                        this.aiState = (byte) AI_FROM_BORDER;
                        this.foulBarTarget = this.teamTop ? 0 : 240;
                        this.x = -300;
                        this.y = 3000 + (220 * (this.teamTop ? -1 : 1));
                    }
                }
                break;
            case AI_GAME_START /*9*/:
                this.animTick = (byte) (this.animTick - 1);
                if (this.animTick <= (byte) 0) {
                    if (cPlayerArr[this.startPlayer].moveMode == PM_CAPTURED) {
                        cPlayerArr[this.startPlayer].setMove((byte) 0);
                    }
                    takeOff(cPlayerArr, cPuck);
                    this.ownAI = false;
                }
                break;
            case AI_WAIT /*10*/:
                this.VSp.setAbs(this.VSp.abs() - 8);
                break;
            default:
                break;
        }
    }

    private void tactReferee(CPlayer[] cPlayerArr, CPuck cPuck) {
        switch (this.aiState) {
            case AI_BEGIN /*0*/:
                this.VSp.vx = this.side == (byte) 0 ? -30 : 30;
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
            case AI_ATSTART /*1*/:
                if (AICollision(cPlayerArr)) {
                    this.aiState = (byte) AI_TO_BORDER;
                    return;
                } else if (this.y != cPuck.y) {
                    int i = cPuck.y;
                    if (i < 2133) {
                        i = 2133;
                    }
                    if (i > 3867) {
                        i = 3867;
                    }
                    if (moveTo(30, this.x, i)) {
                        this.dir = (byte) (this.side == (byte) 0 ? 3 : 2);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case AI_TO_BORDER /*6*/:
                int i2 = this.side == (byte) 0 ? -50 : 3050;
                if (moveTo(60, i2, this.y)) {
                    this.aiState = (byte) AI_ON_BORDER;
                    this.dir = (byte) (this.side == (byte) 0 ? 3 : 2);
                    return;
                }
                return;
            case AI_FROM_BORDER /*7*/:
                i2 = this.side == (byte) 0 ? 111 : 2889;
                if (moveTo(60, i2, this.y)) {
                    this.aiState = (byte) AI_BEGIN;
                    this.dir = (byte) (this.side == (byte) 0 ? 3 : 2);
                    return;
                }
                return;
            case AI_ON_BORDER /*8*/:
                if (getMinDist(cPlayerArr) > 520) {
                    this.aiState = (byte) AI_FROM_BORDER;
                    return;
                }
                return;
            default:
        }
    }

    private boolean moveTo(int i, int i2, int i3) {
        int i4 = i2 - this.x;
        int i5 = i3 - this.y;
        if (CVector.abs(i4, i5) < i) {
            this.x = i2;
            this.y = i3;
            setSpeed(0, 0);
            return true;
        }
        if (this.VSp.vx == 0 && this.VSp.vy == 0) {
            this.moveCounter = (byte) 0;
            addSpeed(i4, i5);
            this.VSp.setAbs(i);
        } else {
            this.moveCounter = (byte) (this.moveCounter + 1);
            if (this.moveCounter >= (byte) 4) {
                this.moveCounter = (byte) 0;
                addSpeed(i4, i5);
                this.VSp.setAbs(i);
            }
        }
        return false;
    }

    public void addSpeed(int i, int i2) {
        setSpeed(this.VSp.vx + i, this.VSp.vy + i2);
    }

    public boolean animation() {
        boolean z = false;
        int i = this.type - (this.type > 0 ? 1 : 0);
        i = this.moveMode + (this.typeStride * i);
        this.animTick = (byte) (this.animTick + 1);
        if (this.animTick > frameDuration[i]) {
            this.animTick = (byte) 0;
            this.animFrame = (byte) (this.animFrame + 1);
            if (this.animFrame >= frameCount[i]) {
                this.animFrame = (byte) 0;
                z = true;
            }
        }
        return z;
    }

    public int between(CPlayer cPlayer, CPlayer cPlayer2) {
        int i = 100000;
        int i2 = cPlayer2.x - this.x;
        int i3 = cPlayer2.y - this.y;
        int i4 = cPlayer.x - this.x;
        int i5 = cPlayer.y - this.y;
        int i6 = cPlayer2.x - cPlayer.x;
        int i7 = cPlayer2.y - cPlayer.y;
        int i8 = this.x - cPlayer.x;
        int i9 = this.y - cPlayer.y;
        if (CVector.sMul(i2, i3, i4, i5) > 0 && CVector.sMul(i6, i7, i8, i9) > 0) {
            i = Math.abs(CVector.vMul(i2, i3, i4, i5) / CVector.sqrt((i4 * i4) + (i5 * i5)));
        }
        return i;
    }

    public void capturePuck(CPlayer cPlayer, CPuck cPuck) {
        if (cPlayer != null) {
            setMove(this.type == (byte) 2 ? PM_FIGHT : PM_KICK);
            if (cPlayer.moveMode == PM_CAPTURED) {
                cPlayer.setMove((byte) 0);
            }
        }
        cPuck.user = this;
        cPuck.capturecnt = 0;
        togate = -1;
    }

    public boolean captured(CPuck cPuck) {
        int i = cPuck.x - this.x;
        int i2 = cPuck.y - this.y;
        if ((i * i) + (i2 * i2) > 25600) {
            return false;
        }
        if (i == 0 && i2 == 0) {
            return true;
        }
        switch (this.type) {
            case TYPE_ATTACKER /*0*/:
            case TYPE_DEFENDER /*1*/:
                setMove(PM_CAPTURED);
                return true;
            case TYPE_GOALKEEPER /*2*/:
                return catchPuck(cPuck);
            default:
                return false;
        }
    }

    public boolean collision(CPlayer cPlayer) {
        int sqrt = CVector.sqrt(((this.x - cPlayer.x) * (this.x - cPlayer.x)) + ((this.y - cPlayer.y) * (this.y - cPlayer.y)));
        if (sqrt >= r + r) {
            return false;
        }
        int i = this.x - this.VSp.vx;
        int i2 = this.y - this.VSp.vy;
        int i3 = cPlayer.x - cPlayer.VSp.vx;
        int i4 = cPlayer.y - cPlayer.VSp.vy;
        byte b = (byte) 0;
        while (((byte) b) < (byte) 4) {
            int i5 = (this.x + i) >> 1;
            int i6 = (this.y + i2) >> 1;
            int i7 = (cPlayer.x + i3) >> 1;
            int i8 = (cPlayer.y + i4) >> 1;
            if (CVector.sqrt(((i5 - i7) * (i5 - i7)) + ((i6 - i8) * (i6 - i8))) > r + r) {
                i = i5;
                i2 = i6;
                i3 = i7;
                i4 = i8;
            } else {
                i = this.x;
                i2 = this.y;
                i3 = cPlayer.x;
                i4 = cPlayer.y;
            }
            b = (byte) (b + 1);
        }
        this.x = i;
        this.y = i2;
        cPlayer.x = i3;
        cPlayer.y = i4;
        i2 = (cPlayer.VSp.vx + this.VSp.vx) >> 1;
        i3 = (cPlayer.VSp.vy + this.VSp.vy) >> 1;
        cPlayer.setSpeed(i2, i3);
        setSpeed(i2, i3);
        return true;
    }

    private void keepInField() {
        int i4 = this.VSp.vx;
        int i5 = this.VSp.vy;
        if (this.x < 110) {
            this.x = 110;
            setSpeed(0, i5);
        }
        if (this.x > 2890) {
            this.x = 2890;
            setSpeed(0, i5);
        }
        if (this.y < 110) {
            this.y = 110;
            setSpeed(i4, 0);
        }
        if (this.y > 5890) {
            this.y = 5890;
            setSpeed(i4, 0);
        }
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
        byte b = (byte) -1;
        int i6 = r;
        byte b2 = (byte) 0;
        while (b2 < (byte) 12) {
            int i7 = CGame.line[b2 << 2];
            int i8 = CGame.line[(b2 << 2) + 1];
            int i9 = CGame.line[(b2 << 2) + 2];
            int i10 = CGame.line[(b2 << 2) + 3];
            if (i8 == i10) {
                if (this.x > i7 - 110 && this.x < i9 + 110) {
                    if (Math.abs(this.y - i8) < 110) {
                        int abs = Math.abs(this.y - i8);
                        if (this.x < i7) {
                            abs = CVector.dist(this.x, this.y, i7, i8);
                        } else if (this.x > i9) {
                            abs = CVector.dist(this.x, this.y, i9, i8);
                        }
                        if (abs < 110 && i6 > abs) {
                            b = b2;
                            i6 = abs;
                        }
                    }
                }
            } else if (this.y > i8 - 110 && this.y < i10 + 110 && Math.abs(this.x - i7) < 110) {
                int abs2 = Math.abs(this.x - i7);
                if (this.y < i8) {
                    abs2 = CVector.dist(this.x, this.y, i7, i8);
                } else if (this.y > i10) {
                    abs2 = CVector.dist(this.x, this.y, i7, i10);
                }
                if (abs2 < 110 && i6 > abs2) {
                    b = b2;
                    i6 = abs2;
                }
            }
            b2 = (byte) (b2 + 1);
        }
        if (b != (byte) -1) {
            b2 = b;
            int i7 = CGame.line[b2 << 2];
            int i8 = CGame.line[(b2 << 2) + 1];
            if (i8 == CGame.line[(b2 << 2) + 3]) {
                this.y += this.y > i8 ? 110 - i6 : -(110 - i6);
                setSpeed(this.VSp.vx, 0);
                return;
            }
            this.x += this.x > i7 ? 110 - i6 : -(110 - i6);
            setSpeed(0, this.VSp.vy);
        }
    }

    public void config(boolean z, byte b, byte b2) {
        this.flipSide = z;
        this.team = b;
        this.type = b2;
        if (this.type == (byte) 3) {
            this.col = false;
        }
    }

    private void pushOutOfCorner(int i, int i2, int i3) {
        int i4 = 1000;
        int i5 = this.x - i;
        int i6 = this.y - i2;
        int i7 = i3 - 110;
        int i8 = 0;
        this.x = i5;
        this.y = i6;
        while ((this.x * this.x) + (this.y * this.y) >= i7 * i7) {
            int i9 = ((i3 - i8) * i4) / i3;
            this.x = (i5 * i9) / i4;
            this.y = (i6 * i9) / i4;
            i8 += 5;
        }
        this.x += i;
        this.y += i2;
    }

    private void updateDir() {
        int abs = this.shotDir.cos < 0 ? -this.shotDir.cos : this.shotDir.cos;
        if (abs > 707) {
            this.dir = (byte) (this.shotDir.vx > 0 ? 3 : 2);
        } else {
            this.dir = (byte) (this.shotDir.vy > 0 ? 1 : 0);
        }
    }

    public void draw(int i, int i2, Graphics graphics, byte b) {
        int i3 = i + CGame.convert(this.x);
        int i4 = i2 + CGame.convert(this.y);
        if (i3 >= -32 && i3 <= 240 + 32 && i4 >= -32 && i4 <= 320 + 32) {
            if (!replayMode) {
                int i5 = this.type - (this.type > 0 ? 1 : 0);
                this.frameIndex = (byte) (frameBase[this.moveMode + (i5 * this.typeStride)] + (this.dir * frameCount[this.moveMode + (this.typeStride * i5)]) + this.animFrame);
            }
            Image image = null;
            switch (this.type) {
                case TYPE_ATTACKER /*0*/:
                case TYPE_DEFENDER /*1*/:
                case TYPE_GOALKEEPER /*2*/:
                    if (!this.flipSide) {
                        image = normalImages[this.frameIndex];
                        break;
                    } else {
                        image = flippedImages[this.frameIndex];
                        break;
                    }
                case TYPE_REFEREE /*3*/:
                    image = refereeImages[this.frameIndex];
                    break;
                default:
                    break;
            }
            if (this.ownAI) {
                switch (this.aiState) {
                    case AI_TO_BORDER /*6*/:
                    case AI_FROM_BORDER /*7*/:
                        if (this.type != (byte) 3) {
                            int convert = CGame.convert(3000 + (220 * (this.flipSide ? -1 : 1)));
                            graphics.drawImage(openBorderImage, i, i2 + convert, 10);
                        }
                        break;
                    default:
                        break;
                }
            }
            graphics.drawImage(image, i3, i4, 3);
        }
    }

    public void drawFoulTime(CCanvas cCanvas, int i) {
        int width = timeTableImage.getWidth();
        int height = timeTableImage.getHeight();
        this.foulBarX = (this.foulBarX + this.foulBarTarget) >> 1;
        cCanvas.chars[0] = (char) ((this.foulTimeLeft / 60) + 48);
        cCanvas.chars[1] = ':';
        int i2 = this.foulTimeLeft % 60;
        cCanvas.chars[2] = (char) ((i2 / 10) + 48);
        cCanvas.chars[3] = (char) ((i2 % 10) + 48);
        i2 = i * height;
        cCanvas.scrGrap.drawImage(timeTableImage, this.foulBarX, i2, 16 | (this.teamTop ? 8 : 4));
        cCanvas.drawChars(cCanvas.chars, 0, 4, this.foulBarX + (this.teamTop ? -(width >> 1) : width >> 1), i2 + 5, 17);
    }

    public void foul(int i, CPuck cPuck) {
        if (cPuck.user == this) {
            cPuck.user = null;
            setMove(PM_EMPTY);
        }
        int width = timeTableImage.getWidth();
        this.foulBarX = this.teamTop ? 0 : 240;
        this.foulBarTarget = this.teamTop ? width : 240 - width;
        this.aiState = (byte) AI_FOUL;
        this.foulStartMillis = -1;
        this.foulTimeLeft = (short) i;
        this.foulSeconds = this.foulTimeLeft;
        this.ownAI = true;
    }

    public void gameOff(int i) {
        this.foulDone = true;
        this.ownAI = true;
        this.aiState = (byte) AI_WAIT;
        if (i != -1) {
            this.col = false;
            this.x = -600 - (i * 320);
        }
    }

    public int getMinDist(CPlayer[] cPlayerArr) {
        int i = 6000;
        for (byte b = (byte) 0; b < (byte) 13; b = (byte) (b + 1)) {
            if (this != cPlayerArr[b]) {
                int abs = CVector.abs(cPlayerArr[b].x - this.x, cPlayerArr[b].y - this.y);
                if (abs < i) {
                    i = abs;
                }
            }
        }
        return i;
    }

    private byte findNearestMate(CPlayer[] cPlayerArr) {
        byte b;
        byte b2 = (byte) -1;
        int i = 9000;
        byte b3 = (byte) 0;
        while (((byte) b3) < (byte) 13) {
            if (this.team != cPlayerArr[b3].team || this == cPlayerArr[b3]) {
                b = b2;
            } else {
                int dist = CVector.dist(this.x, this.y, cPlayerArr[b3].x, cPlayerArr[b3].y);
                b = i > dist ? b3 : b2;
                if (i > dist) {
                    i = dist;
                }
            }
            b3 = (byte) (b3 + 1);
            b2 = b;
        }
        return b2;
    }

    private byte findForwardMate(CPlayer[] cPlayerArr) {
        int i = 3000;
        byte b = (byte) -1;
        byte b2 = (byte) 0;
        while (((byte) b2) < (byte) 13) {
            byte b3;
            if (this.team != cPlayerArr[b2].team || this == cPlayerArr[b2]) {
                b3 = b;
            } else {
                int i2 = cPlayerArr[b2].x - this.x;
                int i3 = cPlayerArr[b2].y - this.y;
                if (this.VSp.cosAngle(i2, i3) > 0) {
                    i2 = CVector.dist(this.x, this.y, cPlayerArr[b2].x, cPlayerArr[b2].y);
                    b3 = i > i2 ? b2 : b;
                    if (i > i2) {
                        i = i2;
                    }
                } else {
                    b3 = b;
                }
            }
            b2 = (byte) (b2 + 1);
            b = b3;
        }
        return b;
    }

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

    public void getTribunePlace(byte b) {
        this.ownAI = true;
        this.aiState = (byte) AI_ON_BORDER;
        this.col = false;
        this.x = -600 - (b * 320);
        this.y = 3000 + (220 * (this.teamTop ? -1 : 1));
    }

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

    public void loadImages(boolean z, int i, CCanvas cCanvas) {
        try {
            Image createImage;
            Image[] loadSprites;
            int i2;
            if (z) {
                if (flippedImages[0] != null) {
                    return;
                }
                loadSprites = CCanvas.loadSprites(cCanvas.imageColorsChange(i, 0, "/img/player0.png"), 6, (byte) 5);
                for (i2 = 0; i2 < 30; i2++) {
                    flippedImages[i2] = loadSprites[i2];
                }
                loadSprites = CCanvas.loadSprites(cCanvas.imageColorsChange(i, 0, "/img/player1.png"), 6, (byte) 5);
                for (i2 = 0; i2 < 30; i2++) {
                    flippedImages[i2 + 30] = loadSprites[i2];
                }
                loadSprites = CCanvas.loadSprites(cCanvas.imageColorsChange(i, 0, "/img/player2.png"), 5, (byte) 3);
                for (i2 = 0; i2 < 14; i2++) {
                    flippedImages[i2 + 60] = loadSprites[i2];
                }
                createImage = Image.createImage("/img/referee.png");
                loadSprites = CCanvas.loadSprites(createImage, 6, (byte) 5);
                for (i2 = 0; i2 < 28; i2++) {
                    refereeImages[i2] = loadSprites[i2];
                }
                openBorderImage = Image.createImage("/img/open_border.png");
                timeTableImage = Image.createImage("/img/time_table1.png");
            } else {
                Image[] loadSprites2 = CCanvas.loadSprites(cCanvas.imageColorsChange(i, 1, "/img/player0.png"), 6, (byte) 5);
                for (i2 = 0; i2 < 30; i2++) {
                    normalImages[i2] = loadSprites2[i2];
                }
                loadSprites2 = CCanvas.loadSprites(cCanvas.imageColorsChange(i, 1, "/img/player1.png"), 6, (byte) 5);
                for (i2 = 0; i2 < 30; i2++) {
                    normalImages[i2 + 30] = loadSprites2[i2];
                }
                loadSprites2 = CCanvas.loadSprites(cCanvas.imageColorsChange(i, 1, "/img/player2.png"), 5, (byte) 3);
                for (i2 = 0; i2 < 14; i2++) {
                    normalImages[i2 + 60] = loadSprites2[i2];
                }
            }
        } catch (Exception e) {
            System.err.println("CPlayer.loadImages() error: " + e.toString());
        }
        CCanvas.cleanMem();
    }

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

    private boolean avoidBorder() {
        boolean z = false;
        if (Math.abs(this.x - 1500) <= 445) {
            int i;
            if (this.y <= 750) {
                i = this.x - 1500 > 0 ? 10 : -10;
                int i2;
                if (this.y < 400) {
                    i2 = -10;
                    if (this.VSp.getVX(this.VSp.abs()) > 0) {
                        i = 10;
                    } else {
                        i = -10;
                    }
                } else {
                    i2 = 10;
                }
                addSpeed(i, i2);
                z = true;
                this.aiTargeting = false;
            } else if (this.y >= 5250) {
                i = this.x - 1500 > 0 ? 10 : -10;
                int i3;
                if (this.y > 5600) {
                    i3 = 10;
                    if (this.VSp.getVX(this.VSp.abs()) > 0) {
                        i = 10;
                    } else {
                        i = -10;
                    }
                } else {
                    i3 = -10;
                }
                addSpeed(i, i3);
                z = true;
                this.aiTargeting = false;
            }
        }
        return z;
    }

    private boolean isPassClear(CPlayer[] cPlayerArr, CPlayer cPlayer) {
        int i = 5;
        if (CVector.dist2(this.x, this.y, cPlayer.x, cPlayer.y) > 1000000) {
            return false;
        }
        int i2 = 0;
        if (this.teamTop) {
            i = 11;
            i2 = 6;
        }
        boolean z = true;
        for (int i3 = i2; i3 < i; i3++) {
            if (between(cPlayer, cPlayerArr[i3]) <= 330) {
                z = false;
                break;
            }
        }
        return z;
    }

    public byte pass(CPlayer[] cPlayerArr, CPuck cPuck) {
        togate = -1;
        byte findForwardMate = findForwardMate(cPlayerArr);
        if (findForwardMate == (byte) -1) {
            findForwardMate = findNearestMate(cPlayerArr);
        }
        if (findForwardMate != (byte) -1) {
            passTo(cPlayerArr[findForwardMate], cPuck);
        }
        return findForwardMate;
    }

    public void passTo(CPlayer cPlayer, CPuck cPuck) {
        togate = -1;
        int i = cPlayer.x;
        int i2 = cPlayer.y;
        int i3 = 100;
        int dist = (200 * (CVector.dist(this.x, this.y, i, i2) / i3)) >> 8;
        i += cPlayer.VSp.getVX(this.VSp.abs()) * dist;
        kickPuck(cPuck, i - this.x, (cPlayer.VSp.getVY(this.VSp.abs()) * dist) + i2 - this.y, i3);
    }

    public void pause() {
        if (this.foulDone) {
            this.foulSeconds = this.foulTimeLeft;
            this.foulStartMillis = System.currentTimeMillis();
        }
    }

    public void release() {
        this.replayX = null;
        this.replayY = null;
        this.replayFrames = null;
        this.VSp = null;
        this.shotDir = null;
    }

    public void releaseImages(boolean z) {
        int i = 0;
        if (z) {
            openBorderImage = null;
            for (byte b = (byte) 0; b < (byte) 74; b = (byte) (b + 1)) {
                flippedImages[b] = null;
            }
            for (byte b2 = (byte) 0; b2 < (byte) 28; b2 = (byte) (b2 + 1)) {
                refereeImages[b2] = null;
            }
            timeTableImage = null;
        }
        while (((byte) i) < (byte) 74) {
            normalImages[i] = null;
            i = (byte) (i + 1);
        }
    }

    public void resetAI() {
        this.aiState = (byte) 0;
    }

    public void returnToGame(boolean z) {
        if (z || this.aiState != (byte) AI_WAIT) {
            this.col = true;
            this.foulDone = false;
            this.ownAI = false;
        }
    }

    public void setDir(byte b) {
        this.dir = b;
    }

    public void setMove(byte b) {
        this.moveMode = b;
        this.animTick = (byte) 0;
        this.animFrame = (byte) 0;
    }

    public void setReplayValues(int index) {
        this.x = this.replayX[index];
        this.y = this.replayY[index];
        this.frameIndex = this.replayFrames[index];
    }

    public void setSide(int i) {
        this.side = (byte) i;
        this.x += 190 * (this.side == (byte) 0 ? -1 : 1);
    }

    public void setSpeed(int i, int i2) {
        int i3 = 80;
        if (this.team != -1) {
            i3 = (80 - 20) + (CGame.teamStat[(this.team * 3) + 2] << 1);
        }
        this.VSp.setDir(i, i2, i3);
        if (!(i == 0 && i2 == 0)) {
            this.shotDir.setDir(this.VSp.vx, this.VSp.vy, 1000);
            this.shotDir.setAbs(r);
        }
        if (this.type != (byte) 2) {
            updateDir();
        }
    }

    public void setType(byte b) {
        this.type = b;
    }

    public void shot(CPuck cPuck) {
        kickPuck(cPuck, this.shotDir.vx, this.shotDir.vy, this.VSp.abs() + 60);
    }

    private void kickPuck(CPuck cPuck, int i, int i2, int i3) {
        lastShooter = this;
        togate = -1;
        cPuck.x = this.x + this.shotDir.vx;
        cPuck.y = this.y + this.shotDir.vy;
        i3 += CGame.teamStat[this.team * 3] * 3;
        if (cPuck.user != CGame.plActive) {
            i3 += Math.abs(CGame.rand.nextInt() % 20) + 20;
        }
        cPuck.setSpeed(i, i2, i3, this);
        switch (this.type) {
            case TYPE_ATTACKER /*0*/:
            case TYPE_DEFENDER /*1*/:
                setMove(PM_KICK);
                return;
            case TYPE_GOALKEEPER /*2*/:
                setMove(PM_CAPTURED);
                return;
            default:
                return;
        }
    }

    public void shotToGate(CPlayer[] cPlayerArr, CPuck cPuck, int i, int i2) {
        CPlayer cPlayer;
        if (i == 0) {
            gateY = 510;
            aimode0 = 2;
            aimode1 = 3;
            cPlayer = cPlayerArr[5];
        } else {
            gateY = 5490;
            aimode0 = 3;
            aimode1 = 2;
            cPlayer = cPlayerArr[11];
        }
        // aim away from the goalkeeper, giving up after 10 tries
        int tries = 0;
        do {
            gateX = (3000 + (CGame.rand.nextInt() % 450)) >> 1;
            tries++;
        } while (Math.abs(cPlayer.x - gateX) < 160 && tries < 10);
        if (i == 0) {
            gateY = 400;
            aimode0 = 2;
            aimode1 = 3;
        } else {
            gateY = 5600;
            aimode0 = 3;
            aimode1 = 2;
        }
        kickPuck(cPuck, gateX - this.x, gateY - this.y, 100 + i2);
        if (i == 0) {
            togate = 0;
        } else {
            togate = 1;
        }
    }

    public void startMatch(byte b) {
        this.startPlayer = b;
        this.ownAI = true;
        this.aiState = (byte) AI_GAME_START;
        this.animTick = (byte) (Math.abs(CGame.rand.nextInt() % 5) + 3);
    }

    public void tact(byte b, CPlayer[] cPlayerArr, CPuck cPuck) {
        this.VSp.setAbs(this.VSp.abs() - 1);
        this.x += this.VSp.vx;
        this.y += this.VSp.vy;
        if (this.col) {
            keepInField();
        }
        switch (this.type) {
            case TYPE_ATTACKER /*0*/:
            case TYPE_DEFENDER /*1*/:
                updateFieldPlayer(cPuck);
                break;
            case TYPE_GOALKEEPER /*2*/:
                updateGoalkeeper();
                break;
            case TYPE_REFEREE /*3*/:
                updateReferee();
                break;
            default:
                break;
        }
    }

    public void tact(CPuck cPuck) {
        int i = 0;
        int i2 = 0;
        switch (this.dir) {
            case PD_UP /*0*/:
                i = -30;
                i2 = -150;
                break;
            case PD_DOWN /*1*/:
                i = 30;
                i2 = 150;
                break;
            case PD_LEFT /*2*/:
                i = -120;
                break;
            case PD_RIGHT /*3*/:
                i = 120;
                break;
        }
        cPuck.x = this.x + i;
        cPuck.y = this.y + i2;
    }

    public void tactAI(byte b, CPlayer[] cPlayerArr, CPuck cPuck) {
        switch (this.type) {
            case TYPE_ATTACKER /*0*/:
                if (this.ownAI) {
                    tactFoul(b, cPlayerArr, cPuck);
                } else {
                    tactAttacker(b, cPlayerArr, cPuck);
                }
                break;
            case TYPE_DEFENDER /*1*/:
                if (this.ownAI) {
                    tactFoul(b, cPlayerArr, cPuck);
                } else {
                    tactDefender(b, cPlayerArr, cPuck);
                }
                break;
            case TYPE_GOALKEEPER /*2*/:
                if (this.ownAI) {
                    tactFoul(b, cPlayerArr, cPuck);
                } else {
                    tactGoalkeeper(cPlayerArr, cPuck);
                }
                break;
            case TYPE_REFEREE /*3*/:
                tactReferee(cPlayerArr, cPuck);
                break;
            default:
                break;
        }
    }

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
            case GM_STAY /*0*/:
                animation();
                break;
            case GM_KICK /*1*/:
                if (animation()) {
                    this.moveMode = (byte) 0;
                }
                break;
            case GM_LOW_DEFENCE /*2*/:
                if (animation()) {
                    this.moveMode = (byte) 0;
                }
                break;
            case GM_DEFENCE /*3*/:
                if (animation()) {
                    this.moveMode = (byte) 0;
                }
                break;
            default:
                break;
        }
    }

    private void updateFieldPlayer(CPuck cPuck) {
        switch (this.moveMode) {
            case PM_EMPTY /*0*/:
            case PM_CAPTURED /*1*/:
                if (this.VSp.abs() > 0) {
                    animation();
                } else {
                    this.animFrame = (byte) 0;
                }
                break;
            case PM_KICK /*2*/:
                if (animation()) {
                    if (cPuck.user == this) {
                        setMove((byte) 1);
                    } else {
                        setMove((byte) 0);
                    }
                }
                break;
            case PM_WIN /*4*/:
                animation();
                break;
            case PM_FALL /*5*/:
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

    private void updateReferee() {
        switch (this.moveMode) {
            case RM_PUCK:
                if (animation()) {
                    setMove((byte) 0);
                }
                break;
            case RM_PENALTY /*2*/:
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

    public void takeOff(CPlayer[] cPlayerArr, CPuck cPuck) {
        if (cPuck.user == null) {
            if (CVector.dist(this.x, this.y, cPuck.x, cPuck.y) <= 180) {
                pass(cPlayerArr, cPuck);
            }
        } else if (cPuck.user.type != (byte) 2 && CVector.dist(this.x, this.y, cPuck.user.x, cPuck.user.y) <= 270) {
            if (Math.abs(CGame.rand.nextInt() % 150) > CGame.teamStat[(cPuck.user.team * 3) + 1] * 10) {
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
            case TYPE_ATTACKER /*0*/:
            case TYPE_DEFENDER /*1*/:
                setMove(PM_KICK);
                break;
            case TYPE_GOALKEEPER /*2*/:
                setMove(PM_CAPTURED);
                break;
            default:
                break;
        }
    }

    private void setAim(int i, int i2) {
        if (CVector.dist2(this.x, this.y, i, i2) > 57600) {
            this.aimX = i;
            this.aimY = i2;
            this.aiTargeting = true;
        }
    }

    private void moveToward(int i, int i2, CPuck cPuck) {
        int i3 = 108;
        int i4 = 8;
        this.edgeAvoid = false;
        if (!avoidBorder()) {
            if (Math.abs(i - 1500) < 225) {
                if (i2 < 400) {
                    if (this.y > 400 && this.y < 800) {
                        i = this.x > 1500 ? 1945 : 1055;
                        this.edgeAvoid = true;
                    }
                } else if (i2 > 5600 && this.y < 5600 && this.y > 5200) {
                    i = this.x > 1500 ? 1945 : 1055;
                    this.edgeAvoid = true;
                }
            }
            int i5 = i - this.x;
            int i6 = i2 - this.y;
            int abs = Math.abs(i5);
            int abs2 = Math.abs(i6);
            if (i6 < 0) {
                if (abs < ((i3 * abs2) >> i4)) {
                    addSpeed(0, -5);
                } else if (((abs * i3) >> i4) > abs2) {
                    if (i5 > 0) {
                        addSpeed(5, 0);
                    } else {
                        addSpeed(-5, 0);
                    }
                } else if (i5 > 0) {
                    addSpeed(5, -5);
                } else {
                    addSpeed(-5, -5);
                }
            } else if (abs < ((i3 * abs2) >> i4)) {
                addSpeed(0, 5);
            } else if (((abs * i3) >> i4) > abs2) {
                if (i5 > 0) {
                    addSpeed(5, 0);
                } else {
                    addSpeed(-5, 0);
                }
            } else if (i5 > 0) {
                addSpeed(5, 5);
            } else {
                addSpeed(-5, 5);
            }
            if (cPuck.user == null && ((i5 * i5) + (i6 * i6)) < 108900 && this.VSp.abs() > 20) {
                this.VSp.setAbs(this.VSp.abs() - 6);
            }
        }
    }
}
