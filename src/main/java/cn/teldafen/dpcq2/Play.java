/*
 * Runs the in-game screen: update and render each switch on the static playState. Entering
 * STATE_LOAD_SCENE makes update build the scene one step per call, then hand control to the script
 * state; STATE_SCENE advances sprites, hero, camera, combo and bullets, while the other states
 * route input to menus, dialogs, shops and choice prompts. Rendering paints the map, merges
 * depth-sorted sprites with bullets, then layers the HUD, weather effects, darkening masks,
 * messages and command overlays. The static mySprite and fightSprite arrays are a shared registry
 * kept by addSprite and removeSprite and re-ordered by spriteSort, and viewX/viewY is the camera
 * every draw subtracts. Touches become key codes in pointerPressedNoKeyBoard.
 */
package cn.teldafen.dpcq2;

import android.text.format.Time;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * getInstance creates the single instance on first use and newPlay replaces it; most scene state
 * is static, so it survives a replacement instance.
 */
public final class Play implements Screen {
    /**
     * Set by freshBg and cleared by render after it draws the pointer commands once over a pause
     * choice menu.
     */
    private static boolean freshKeyBoard = false;
    private static Play play;
    /**
     * Warning blink counters read by drawState; starting at 4, the first warning frame appears on
     * the fifth draw call spent below the threshold.
     */
    public static byte lowHpBlink = 4;
    public static byte fullSpBlink = 4;
    byte len;
    public boolean isBossExist;
    private boolean isChargedBox;
    private boolean isChooseBox;
    private boolean isChooseMenu;
    public boolean isDrawDark;
    private boolean isDrawHurtNum;
    public boolean isDrawPet;
    protected boolean isLow;
    private boolean isMap;
    private boolean isSms_box;
    public static final byte STATE_GAME_OVER = 4;
    public static final byte STATE_LOAD_SCENE = 0;
    public static final byte STATE_PAUSE = 3;
    public static final byte STATE_PAUSE_MENU = 2;
    public static final byte STATE_RIGHTSOFT_MENU = 7;
    public static final byte STATE_SCENE = 1;
    public static final byte STATE_SCRIPT = 6;
    /**
     * Rows are handed to Draw.drawFonts by drawMessage, selected by the type code in a message's
     * first element.
     */
    private static final short[][] WORD_INFO = {
        {179, 18, 152, 153, 165},
        {4, 5, 154, 155, 156, 165},
        {157, 158, 159, 160},
        {66, 14},
        {161, 77},
        {161, 77, 162, 163},
        {164, 89, 152, 153, 165},
        {166, 167, 168, 152, 5, 96, 38, 4, 5},
        {24, 14, 224, 225}
    };
    public static int changeTime;
    /**
     * tipIndex, chosen at random each time a scene load starts, indexes this array.
     */
    public static final char[][] tips = {
        "\u60a8\u53ef\u4ee5\u70b9\u51fb\u5c4f\u5e55\u5de6\u8fb9\u7684\u201c\u836f\u201d\u56fe\u6807\u8fdb\u884c\u5feb\u901f\u8865\u7ed9\uff0c\u5feb\u901f\u8865\u7ed9\u9ed8\u8ba4\u6d88\u8017\u60a8\u80cc\u5305\u4e2d\u6062\u590d\u751f\u547d\u6700\u9ad8\u7684\u4e39\u836f\u3002".toCharArray(),
        "\u5c06\u7384\u91cd\u5c3a\u5f3a\u5316\u5230\u5341\u7ea7\u4e4b\u540e\uff0c\u76f4\u63a5\u8715\u53d8\u4e3a\u5f02\u706b\u6052\u53e4\u5c3a!\u62e5\u6709\u6050\u6016\u7684\u5a01\u80fd!".toCharArray(),
        "\u4e2d\u5dde\u5f3a\u8005\u5982\u4e91\uff0c\u4ec5\u4ec5\u4f9d\u9760\u81ea\u52a8\u52a0\u8840\u662f\u4e0d\u80fd\u591f\u751f\u5b58\u7684\u3002".toCharArray(),
        "\u7ecf\u5e38\u4f7f\u7528\u5f3a\u5927\u7684\u5f02\u706b\u53d8\u8eab\u6280\u80fd\uff0c\u60a8\u4f1a\u53d1\u73b0\u60a8\u5f88\u5f3a\u529b\u3002".toCharArray(),
        "\u5347\u7ea7\u5f02\u706b\u7b49\u7ea7\uff0c\u53ef\u4ee5\u83b7\u5f97\u4e0e\u5f02\u706b\u76f8\u5bf9\u5e94\u7684\u7279\u6b8a\u5c5e\u6027\u3002".toCharArray(),
        "\u70bc\u836f\u662f\u91cd\u4e2d\u4e4b\u91cd\uff0c\u5feb\u901f\u63d0\u5347\u5b9e\u529b\u7684\u4e0d\u4e8c\u6cd5\u95e8\u3002".toCharArray(),
        "\u4f7f\u7528\u4e39\u836f\u63d0\u5347\u81ea\u8eab\u7b49\u7ea7\u6548\u679c\u975e\u5e38\u4e0d\u9519\u3002".toCharArray(),
        "\u70bc\u836f\u5373\u4f7f\u5931\u8d25\u4e5f\u53ef\u4ee5\u5f97\u5230\u836f\u6e23\uff0c\u836f\u6e23\u662f\u5582\u517b\u5f02\u706b\u7684\u597d\u6750\u6599\u3002".toCharArray(),
        "\u673a\u7f18\u503c\u5f71\u54cd\u5230\u60a8\u6700\u540e\u8fdb\u9636\u6597\u5e1d\u6210\u529f\u7684\u51e0\u7387\uff0c\u5b8c\u6210\u652f\u7ebf\u4efb\u52a1\u548c\u670d\u98df\u673a\u7f18\u4e39\u90fd\u80fd\u591f\u589e\u52a0\u673a\u7f18\u503c\u3002".toCharArray(),
        "\u5929\u5317\u57ce\u7684\u5546\u94fa\u6709\u65f6\u4f1a\u96c6\u4f53\u6253\u6298\uff0c\u5e76\u51fa\u552e\u4e00\u4e9b\u7f55\u89c1\u836f\u6750\u3002".toCharArray(),
        "\u52b2\u821e\u56e2\uff1f\u4e0d\uff0c\u4e0d\uff0c\u4e0d\uff0c\u780d\u4ef7\u6765\u5f97\u66f4\u5b9e\u60e0\u3002".toCharArray(),
        "\u5f88\u591a\u7684\u9690\u85cf\u4e39\u65b9\u9700\u8981\u60a8\u81ea\u5df1\u53bb\u53d1\u73b0\uff0c\u8fd9\u6837\u60a8\u624d\u80fd\u5236\u4f5c\u4e39\u65b9\u4e0a\u6240\u8bb0\u8f7d\u7684\u4e39\u836f\u3002".toCharArray(),
        "\u53ea\u6709\u7b49\u7ea7\u8fbe\u5230\u6597\u5723\u5dc5\u5cf0\u624d\u80fd\u53bb\u53c2\u609f\u5c1d\u8bd5\u8fdb\u9636\u6597\u5e1d\u3002".toCharArray(),
        "\u6597\u5b97\uff0c\u6597\u5c0a\uff0c\u6597\u5723\uff0c\u6597\u5e1d\uff0c\u7b49\u7ea7\u6bcf\u8fc7\u4e00\u9636\u81ea\u8eab\u5b9e\u529b\u90fd\u4f1a\u6709\u5f88\u5927\u98de\u8dc3\u3002".toCharArray(),
        "\u70bc\u836f\u5e08\u7b49\u7ea7\u4f1a\u5f71\u54cd\u5230\u70bc\u5236\u4e39\u836f\u65f6\u7684\u6210\u529f\u51e0\u7387\u3002".toCharArray(),
        "\u5e1d\u54c1\u4e39\u836f\uff0c\u7edd\u975e\u6d6a\u5f97\u865a\u540d\uff01\u5236\u4f5c\u5e1d\u54c1\u4e39\u836f\u540c\u65f6\u4f1a\u5f97\u5230\u5927\u91cf\u7684\u70bc\u836f\u7ecf\u9a8c\u3002".toCharArray(),
        "\u5e1d\u708e\uff0c\u5f02\u706b\u4e4b\u9996\uff0c\u4e07\u7269\u4e4b\u7075\uff0c\u4e00\u65e6\u62e5\u6709\uff0c\u522b\u65e0\u6240\u6c42\u3002".toCharArray()
    };
    public static byte tipIndex;
    private World world;
    public int bgColor;
    /**
     * Shared state selector for update, render, stateChange and pointer handling; it starts at
     * STATE_LOAD_SCENE.
     */
    public static byte playState = 0;
    /**
     * Step counter of the load sequence in update, also passed to drawLoading so the loading
     * screen can follow progress.
     */
    private byte loadTimeCount;
    /**
     * Shared by render and update while isLow is set: both advance it, and update only does work
     * on the call that finds it at 3 and resets it.
     */
    protected int lowTime;
    /**
     * Per-message display budget that drawMessage subtracts from each frame.
     */
    private static final byte MESSAGE_DURATION_MX = 25;
    public static boolean isFly = false;
    public static int fightSprite_len;
    public static int fightSprite_vs_len;
    /**
     * Registry of fighting sprites, 300 slots to start and grown by 5 when full; fightSprite_vs
     * lists the indices of the visible ones and is rebuilt by spriteSort.
     */
    public static S_FightSprite[] fightSprite = new S_FightSprite[300];
    public static short[] fightSprite_vs = new short[300];
    private static boolean freshBg = false;
    public S_Effect_Large ui2;
    public static boolean isGetGoods = false;
    public static boolean isUpdate = false;
    private S_Box box;
    private int boxCost;
    private byte chooseRow;
    private String[] chooseInfo;
    private char[][] chooseIntro;
    private byte choosePoint;
    public static boolean isDrawDialog = false;
    private static final byte hitNum_ttl = 38;
    public static boolean isOpenShop = false;
    public static boolean isOpenView = false;
    public static boolean isSmsShop = false;
    public static boolean isOpenTip = false;
    public static boolean isOpenRelive = false;
    public static boolean isOpenSmallGame = false;
    public static boolean isScriptMenu = false;
    public static int scriptMenuIndex;
    public static boolean isDrawRGB = false;
    public static boolean isDrawFace = false;
    public static boolean isWorldmap = false;
    public static boolean isNoDrawCmd = false;
    public static boolean isScriptDrawCmd = false;
    public static boolean isNight = false;
    public static boolean reduceHp = false;
    public static boolean isCover = false;
    private byte messageIndex_start;
    private byte messageIndex_end;
    private int messageLen;
    private byte messageDuration;
    /**
     * Ring buffer of queued messages between messageIndex_start (head shown) and messageIndex_end
     * (next free slot).
     */
    private short[][] messageInfo;
    public static boolean isTip = false;
    /**
     * -1 while the sign-in panel waits for its confirm key; from 0 it counts update calls until
     * the reward dialog closes.
     */
    public int timeGoods = -1;
    /**
     * 0 turns the weather effect off, a positive value counts down frames, and -1 keeps it running
     * with no end.
     */
    private int drawEffectTime = 0;
    private int bossHp;
    private int bossHpMx;
    private int hitNum;
    private int hitNum_count;
    private short statePy;
    /**
     * -1 paints the tile map in drawMain; any value of 0 or more fills the screen with that colour
     * instead.
     */
    public int screenColor = -1;
    public int coverColor = 0;
    private int spMoveX;
    private short shortcutsPy;
    private int[] shortcuts_cd_cover;
    /**
     * Element 0 is the remaining countdown in ticks, element 1 the script sign run when it
     * expires.
     */
    public static int timeCount[] = new int[2];
    public static boolean isSetViewPoint;
    public static int viewPointX;
    public static int viewPointY;
    public static int viewX;
    public static int viewY;
    Image bufferImage = null;
    /**
     * Frames of screen shake left; render jitters viewX/viewY while it is positive.
     */
    public int shakeTime = 0;
    public int shakeX;
    public int shakeY;
    private S_Effect s_money;
    /**
     * Black ARGB levels for the fade masks: row 0 runs from opaque to clear and is walked forward
     * by fade mode 1, row 1 runs from opaque to clear and is walked backward by mode 2, so that
     * mode darkens the screen.
     */
    private int[][] alphaData = {
        {
            0xFF000000,
            0xD6000000,
            0xAB000000,
            0x98000000,
            0x84000000,
            0x70000000,
            0x5A000000,
            0x46000000,
            0x32000000,
            0x28000000,
            0x14000000,
            0
        },
        {
            0xFF000000,
            0xFC000000,
            0xF9000000,
            0xF3000000,
            0xF0000000,
            0xEC000000,
            0xE9000000,
            0xE6000000,
            0xE3000000,
            0xE0000000,
            0xDC000000,
            0xD9000000,
            0xD6000000,
            0xD3000000,
            0xD0000000,
            0xCC000000,
            0xBC000000,
            0xB9000000,
            0xB6000000,
            0xB3000000,
            0xB0000000,
            0xAC000000,
            0xA9000000,
            0xA6000000,
            0x96000000,
            0x93000000,
            0x90000000,
            0x8C000000,
            0x89000000,
            0x86000000,
            0x83000000,
            0x80000000,
            0x79000000,
            0x73000000,
            0x6C000000,
            0x66000000,
            0,
            0
        }
    };
    private int alphaIndex;
    private int isDrawAlphaRect;
    private boolean isDrawBossBlood;
    private int effectArg1;
    private byte effectType;
    /**
     * All live sprites; spriteSort holds their indices in drawing order and spriteSort_vs the
     * visible subset, both sized with mySprite.
     */
    public static S_MySprite mySprite[];
    public static int mySprite_len;
    public static int spriteSort_vs_len;
    public short spriteSort[];
    public short spriteSort_vs[];
    /**
     * Per-particle state of the current weather effect, rows of 4 or 5 shorts depending on
     * effectType.
     */
    private short effectArg[][];
    /**
     * Floating number slots, 8 ints each: remaining frames, type, value, world x, world y,
     * per-frame dx, dy, and the starting frame count.
     */
    private int hurtNum[][] = new int[10][8];
    Image rgbImage;
    int[] rgbData;
    /**
     * Touch buttons as rows of key code, x, y, width, height; pointerPressedNoKeyBoard returns the
     * code of the first row containing the touch.
     */
    private short P_KEY[][] = {
        {
            2048,
            519,
            0,
            59,
            69
        },
        {
            1024,
            0,
            104,
            69,
            69
        },
        {
            32,
            576,
            165,
            65,
            70
        },
        {
            64,
            507,
            169,
            65,
            65
        },
        {
            128,
            455,
            221,
            65,
            65
        },
        {
            256,
            442,
            293,
            73,
            69
        },
        {
            512,
            568,
            88,
            71,
            71
        },
        {
            4096,
            0,
            0,
            72,
            72
        },
        {
            8192,
            568,
            0,
            72,
            72
        },
        {
            16,
            523,
            243,
            117,
            117
        }
    };
    public static short worldMapTip[][] = new short[5][4];
    
    private Play()
    {
        isDrawHurtNum = false;
        isBossExist = false;
        isDrawBossBlood = false;
        hitNum = 0;
        hitNum_count = 0;
        // 48 is the fully shown position of the status panel that drawState slides.
        statePy = 48;
        len = 0;
        spMoveX = 58;
        shortcutsPy = 360;
        isSms_box = false;
        isChargedBox = false;
        isMap = false;
        chooseRow = 0;
        isChooseMenu = false;
        isChooseBox = false;
        chooseIntro = new char[5][];
        chooseInfo = new String[2];
        messageIndex_start = 0;
        messageIndex_end = 0;
        messageLen = 0;
        messageDuration = MESSAGE_DURATION_MX;
        // 40 slots hold at most 39 messages, because one slot stays empty so a full queue differs
        // from an empty one.
        messageInfo = new short[40][];
        world = World.getInstance();
    }

    public static Play getInstance()
    {
        if(play == null)
            play = new Play();
        return play;
    }

    /**
     * Frees the old instance's world and map before creating a fresh one; static fields keep their
     * values.
     */
    public static Play newPlay()
    {
        if(play != null)
        {
            play.free();
            play = null;
        }
        play = new Play();
        return play;
    }

    @Override
    public void free()
    {
        // Releases the cover buffer and the world and map data, which init and the load sequence
        // rebuild.
        shortcuts_cd_cover = null;
        World.getInstance().freeWorld();
        Map.getInstance().free();
    }

    @Override
    public void init()
    {
        // One 24x24 tile of translucent black, allocated here and dropped in free.
        shortcuts_cd_cover = new int[576];
        for(int i = 0; i < shortcuts_cd_cover.length; i++)
            shortcuts_cd_cover[i] = 0x99000000;

        // Every init starts the step-by-step scene load in update.
        stateChange(STATE_LOAD_SCENE);
    }

	/**
	 * Converts t into ticks at 1500 per displayed unit; for t = 2 the count is 3*1500-1 = 4499,
	 * which drawMain shows as 4499/1500 = 2. A t of 0 disables the countdown.
	 */
	public void setTimeCount(int t, int sign) {
		if (t == 0)
			timeCount[0] = 0;
		else
			timeCount[0] = (t + 1) * 25 * 60 - 1;
		timeCount[1] = sign;
	}

	/**
	 * Any count under 1500 is forced to 0, so with t = 2 the display reads 2, then 1 from 2999,
	 * and the timer ends when it drops to 1499.
	 */
	public boolean isStopTime() {
		if (timeCount[0] < 1500)
			timeCount[0] = 0;
		if (timeCount[0] == 0)
			return true;
		return false;
	}

    /**
     * Paints the backdrop and the depth-ordered scene, then advances the countdown by one tick.
     */
    private void drawMain(Graphics gra)
    {
        if(screenColor >= 0)
        {
            Draw.fillRect(gra, screenColor, 0, 0, 640, 360);
        } else
        {
            Draw.fillRect(gra, 0, 0, 0, 640, 360);
            // The map must be scrolled to the camera before painting so tiles line up with sprite
            // positions.
            Map.getInstance().scroll(viewX, viewY);
            Map.getInstance().paint(gra, 0, 0);
        }
        int m = 0;
        int n = 0;
        int len = S_BulletManager.getInstance().len;
        S_BulletManager sbm = S_BulletManager.getInstance();
        // Merges the sorted sprite and bullet lists; a sprite's key is py plus pri*1024, a
        // bullet's is py plus pri, and the smaller key is painted first so lower items overlap
        // higher ones.
        while(m < spriteSort_vs_len && n < len) 
        {
            if(mySprite[spriteSort_vs[m]].py + (mySprite[spriteSort_vs[m]].pri << 10) < sbm.bullets[sbm.bulletSort[n]].py + sbm.bullets[sbm.bulletSort[n]].pri)
                mySprite[spriteSort_vs[m++]].paint(gra);
            else
                sbm.bullets[sbm.bulletSort[n++]].paint(gra);
        }
        // Whichever list is left over after the merge is painted in its own order.
        for(; m < spriteSort_vs_len; m++)
            mySprite[spriteSort_vs[m]].paint(gra);

        for(; n < len; n++)
            sbm.bullets[sbm.bulletSort[n]].paint(gra);

        // Draws the remaining count at the right edge, decrements it, and when isStopTime reports
        // expiry switches to the script state and runs the stored sign.
        if(timeCount[0] > 0)
        {
            Draw.drawNum(gra, timeCount[0] / 25 / 60, 620, 180, 0, 40, 0, 0);
            timeCount[0]--;
			if (isStopTime()) {
				Play.getInstance().stateChange(STATE_SCRIPT);
				Script.getInstance().runScriptSign(timeCount[1]);
			}
        }
    }

    /**
     * Repaints only sprites and bullets with pri of 100 or more, so they stay visible above masks
     * drawn after the scene.
     */
    private void drawSpriteUp(Graphics gra)
    {
        int i;
        for(i = 0; i < spriteSort_vs_len; i++)
            if(mySprite[spriteSort_vs[i]].pri >= 100)
                mySprite[spriteSort_vs[i]].paint(gra);

        for(i = 0; i < S_BulletManager.getInstance().len; i++)
            if(S_BulletManager.getInstance().bullets[S_BulletManager.getInstance().bulletSort[i]].pri >= 100)
                S_BulletManager.getInstance().bullets[S_BulletManager.getInstance().bulletSort[i]].paint(gra);

    }

    /**
     * Requests a repaint of the background and one redraw of the pointer commands in the pause
     * choice menu.
     */
    public static void freshBg()
    {
        freshBg = true;
        freshKeyBoard = true;
    }

    @Override
    public void render(Graphics gra)
    {
        // Advances the shared low-rate counter that update uses to skip calls.
        if(isLow)
            if(lowTime < 3)
                lowTime++;
            else
                lowTime = 0;
        switch(playState)
        {
        case STATE_LOAD_SCENE:
            // Loading screen, driven by the step counter that update advances.
            Menu_Role.getInstance().drawLoading(gra, loadTimeCount);
            break;

        case STATE_SCENE:
        case STATE_SCRIPT:
            // The scene is painted first so any menu or overlay below draws over it.
            drawMain(gra);
            freshBg = false;
            // A script menu replaces the rest of the frame; index 1 uses the medicine-making view.
            if (isScriptMenu) {
                if (scriptMenuIndex == 1) {
                    Menu_Role.getInstance().drawMakeMedicineScript(gra);
                    break;
                }
                Menu_Role.getInstance().render(gra);
                break;
            }
            if(!isWorldmap)
            {
                // Removes last frame's offset, picks a new random offset on even ticks and mirrors
                // it on odd ticks, then reapplies it; the camera thus jumps back and forth around
                // its true position.
                if(shakeTime > 0)
                {
                    viewX -= shakeX;
                    viewY -= shakeY;
                    if((GameMain.timeCount & 1) == 0)
                    {
                        shakeX = Tools.getRandom(-2, 2);
                        shakeY = Tools.getRandom(3, 4);
                    } else
                    {
                        shakeX = -shakeX;
                        shakeY = -shakeY;
                    }
                    viewX += shakeX;
                    viewY += shakeY;
                    shakeTime--;
                }
                // A titles screen takes over the frame and skips the HUD and overlays.
                if(Menu_Role.isDrawTitles)
                {
                    Menu_Role.getInstance().drawTitles(gra);
                    break;
                }
                if(isOpenView)
                {
                    Menu_Role.getInstance().drawView(gra);
                } else
                {
                    // The scene is painted again here so the shaken camera position is what ends
                    // up on screen.
                    Draw.fillRect(gra, 0, 0, 640, 360, 0);
                    drawMain(gra);
                    drawHurtNum(gra);
                    // drawEffectTime of -1 means an endless effect, so it is drawn as well as any
                    // positive countdown.
                    if(drawEffectTime > 0 || drawEffectTime == -1)
                        drawEffect(gra);
                }
                // Only the free-play state shows boss bar, status panel and shortcuts; the script
                // state draws its key prompts instead.
                switch(playState)
                {
                case STATE_SCENE:
                    drawBossBlood(gra);
                    drawState(gra);
                    drawShortcuts(gra);
                    break;

                case STATE_SCRIPT:
                    Script.getInstance().drawKeyFunction(gra);
                    break;

                default:
                    break;
                }
                // Overlays stack in this order: tip, solid cover, choice menu, choice box, shop,
                // darkening mask with high-priority sprites, messages, fade mask.
                if(isTip)
                    Dialog.getInstance().drawTip(gra);
                if(isCover)
                    Draw.fillRect(gra, coverColor, 0, 0, 640, 360);
                if(isChooseMenu)
                    drawChooseMenu(gra);
                if(isChooseBox)
                    drawChooseBox(gra);
                if(isOpenShop)
                    Menu_Role.getInstance().drawShop(gra, true);
                if(isDrawRGB)
                {
                    drawRGB(gra, 0, 0, 0, 640, 360);
                    drawSpriteUp(gra);
                }
                drawMessage(gra);
                drawAlpha(gra);
            }
            break;

        case STATE_PAUSE_MENU:
            drawMain(gra);
            freshBg = false;
            Menu_Role.getInstance().render(gra);
            break;

        case STATE_PAUSE:
            // Paused play keeps the boss bar and status panel, then shows either the choice prompt
            // or the map menu.
            drawMain(gra);
			drawBossBlood(gra);
			drawState(gra);
            freshBg = false;
            if(isChooseMenu)
                drawChooseMenu(gra);
            else if(isMap)
                Menu_Role.getInstance().render(gra);
            break;

        case STATE_GAME_OVER:
            drawMain(gra);
            freshBg = false;
            break;

        case STATE_RIGHTSOFT_MENU:
            drawMain(gra);
            drawState(gra);
            drawShortcuts(gra);
            // The darkening mask is kept under the right-soft menu so the look matches the scene
            // state.
            if(isDrawRGB)
            {
                drawRGB(gra, 0, 0, 0, 640, 360);
                drawSpriteUp(gra);
            }
            freshBg = false;
            Menu_Role.getInstance().drawRightsoftMenu(gra);
            break;

        default:
            break;
        }
        // The update-notice panel loads its graphics on first use; update drops ui2 when the panel
        // is dismissed without a reward.
        if(isUpdate)
        {
            if(ui2 == null)
                ui2 = S_Effect_Large.loadEffect_large("u/UI2");
            ui2.drawFrame(gra, 0, 180, 180);
            ui2.drawFrame(gra, 1, 450, 180);
            ui2.drawFrame(gra, 16, 320, 42);
            ui2.drawFrame(gra, 15, 320, 312);
            gra.setColor(0xf9da90);
            gra.drawString("\u6211\u77e5\u9053\u4e86", 320, 305, 17);
            gra.setColor(0xf9da90);
            gra.drawString("\u672c\u66f4\u65b0\u5305\u62ec\u4ee5\u4e0b\u529f\u80fd\u6539\u8fdb\u53ca\u4fee\u590d", 70, 80, 20);
            gra.drawString("- \u65b0\u589e\u7b7e\u5230\u7cfb\u7edf\uff0c\u8fde\u7eed\u767b\u9646\u53ef\u83b7\u5f97\u989d\u5916\u5956\u52b1\uff0c\u597d\u793c\u4e0d\u65ad\u7b49\u4f60\u62ff\uff01", 70, 105, 20);
            gra.drawString("- \u4e2d\u5dde\u897f\u5317\u57df\u65b0\u5f00\u653e\u300a\u63a8\u8fdb\u57ce\u300b\u526f\u672c\uff0c\u5168\u65b0\u73a9\u6cd5\u6311\u6218\u6781\u9650\u3002", 70, 130, 20);
            gra.drawString("- \u4f18\u5316\u4e86\u6e38\u620f\u5f15\u64ce\uff0c\u4f7f\u6e38\u620f\u8fd0\u884c\u66f4\u52a0\u6d41\u7545", 70, 155, 20);
            gra.drawString("- \u5bf9\u6e38\u620f\u754c\u9762\u8fdb\u884c\u4e86\u518d\u6b21\u4f18\u5316", 70, 180, 20);
            gra.drawString("\u611f\u8c22\u60a8\u5bf9\u624b\u673a\u6e38\u620f\u300a\u6597\u7834\u82cd\u7a792\u300b\u7684\u652f\u6301\u548c\u539a\u7231\uff0c\u795d\u60a8\u6e38\u620f\u6109\u5feb\u3002", 70, 230, 20);
        }
        // The sign-in panel: of the four day slots, the one equal to the streak in taskInfo[360]
        // is drawn with frame 5, the rest with frame 4.
        if(isGetGoods)
        {
            if(ui2 == null)
                ui2 = S_Effect_Large.loadEffect_large("u/UI2");
            ui2.drawFrame(gra, 0, 180, 180);
            ui2.drawFrame(gra, 1, 450, 180);
            ui2.drawFrame(gra, 2, 320, 312);
            ui2.drawFrame(gra, 3, 320, 42);
            ui2.drawFrame(gra, 14, 428, 165);
            ui2.drawFrame(gra, 14, 187, 165);
            for(int i = 0; i < 4; i++)
            {
                if(i + 1 == World.taskInfo[360])
                    ui2.drawFrame(gra, 5, 160 + i * 110, 230);
                else
                    ui2.drawFrame(gra, 4, 160 + i * 110, 230);
            }

            for(int i = 0; i < 3; i++)
                ui2.drawFrame(gra, 6 + i, 160 + i * 110, 262);

            for(int i = 0; i < 4; i++)
                ui2.drawFrame(gra, 10 + i, 162 + i * 110, 198);

            Menu_Role.itemPic.drawFrame(gra, 9, 182, 255);
            Menu_Role.itemPic.drawFrame(gra, 12, 292, 255);
            Menu_Role.itemPic.drawFrame(gra, 16, 403, 255);
            ui2.drawFrame(gra, 9, 488, 233);
            gra.setColor(0xf9da90);
            gra.drawString("1.\u8fde\u7eed\u7b7e\u5230\u53ef\u4ee5\u83b7\u5f97\u5bf9\u5e94\u7684\u5956\u52b1\uff0c\u5982\u679c\u7b7e\u5230\u4e2d\u65ad\uff0c\u5219\u91cd\u590d\u6b21\u6570\u3002", 70, 80, 20);
            gra.drawString("2.\u8fde\u7eed\u7b7e\u5230\u56db\u5929\u6216\u56db\u5929\u4ee5\u4e0a\u53ef\u4ee5\u968f\u673a\u62bd\u53d6\u6e38\u620f\u4e2d\u7684\u9ad8\u7ea7\u7269\u54c1\u3002", 70, 105, 20);
            gra.drawString("3.\u968f\u673a\u83b7\u53d6\u56de\u6c14\u4e39\u3001\u673a\u7f18\u4e39\u3001\u8840\u83b2\u4e39\u3001\u751f\u9aa8\u4e39\u3001\u708e\u661f\u77f3\u3001\u711a\u8840\u6563\u3002", 70, 130, 20);
        }
        // The dialog and the SMS shop draw after every state-specific layer so they stay on top.
        if(isDrawDialog)
            Dialog.getInstance().render(gra);
        if(isSmsShop)
            Sms.getInstance().drawSmsShop(gra);
        // Command buttons are chosen by state; isNoDrawCmd suppresses all of them.
        if(!isNoDrawCmd)
        {
            if(playState == STATE_LOAD_SCENE || playState == STATE_SCRIPT || playState == STATE_PAUSE_MENU || playState == STATE_RIGHTSOFT_MENU)
            {
                // With no choice UI up and outside the scene-specific script case, commands appear
                // only when a script asked for them.
                if(!isChooseBox && !isChooseMenu && !isScriptMenu && !((World.worldIndex == 86 || World.worldIndex == 41) && playState == STATE_SCRIPT && !isDrawDialog))
                {
                    if(isScriptDrawCmd && playState == STATE_SCRIPT)
                    {
                        GameMain.getInstance().drawPointerCmd(gra);
                        GameMain.getInstance().drawCmd(gra, false);
                    }
                } else
                if(scriptMenuIndex != 1 || !isScriptMenu)
                {
                    GameMain.getInstance().drawPointerCmd(gra);
                    if(isScriptMenu)
                        GameMain.getInstance().drawCmd(gra, true);
                    if(World.initScene == 41 && playState == STATE_SCRIPT && !isDrawDialog)
                        GameMain.getInstance().drawCmd(gra, false);
                }
            } else
            if(Play.playState == Play.STATE_PAUSE_MENU || playState == STATE_PAUSE && isChooseMenu)
            {
                if(freshKeyBoard)
                {
                    GameMain.getInstance().drawPointerCmd(gra);
                    GameMain.getInstance().drawCmd(gra, true);
                    freshKeyBoard = false;
                }
            } else
            if(!isOpenTip && !isSmsShop)
            {
                GameMain.getInstance().drawPointerCmd(gra);
                GameMain.getInstance().drawCmd(gra, false);
            }
        }
    }

    /**
     * Without a spotlight image, tiles rgbData in 96x96 blocks; with one, blacks out all but a
     * square around a fight sprite.
     */
    private void drawRGB(Graphics gra, int x, int y, int rgb, int w, int h)
    {
        if(rgbImage == null)
        {
            // 7 by 4 blocks of 96 pixels cover 672x384, enough for the 640x360 screen.
            for(int i = 0; i < 7; i++)
            {
                for(int j = 0; j < 4; j++)
                    gra.drawRGB(rgbData, 0, 0, i * 96, j * 96, 96, 96, true);

            }

        } else
        {
            // The image height sets one quadrant's size, so the lit square is twice that on each
            // side.
            int width = rgbImage.getHeight();
            gra.setColor(0);
            // Centres on fight sprite type 10 index 0; getSpriteId returns -1 when none exists,
            // and the array access then throws.
            int id = getSpriteId(10, 0);
            int offsetX = (fightSprite[id].px - viewX) - width;
            int offsetY = ((fightSprite[id].py - viewY) - width) - 25;
            int startY = offsetY / 96;
            int remY = (offsetY - startY * 96) - 96;
            // Two horizontal and two vertical black bands cover everything outside the lit square.
            gra.fillRect(0, 0, 640, offsetY);
            gra.fillRect(0, offsetY + width * 2, 640, 360 - offsetY - width * 2);
            int startX = offsetX / 96;
            int remX = (offsetX - startX * 96) - 96;
            gra.fillRect(0, 0, offsetX, 360);
            gra.fillRect(offsetX + width * 2, 0, 640 - offsetX - width * 2, 360);
            // The same region is drawn into the four quadrants with transform codes 0 to 3 so a
            // single quarter image forms the full shape.
            Draw.drawRegion(gra, rgbImage, 0, 0, width, width, 0, offsetX, offsetY);
            Draw.drawRegion(gra, rgbImage, 0, 0, width, width, 1, offsetX + width, offsetY);
            Draw.drawRegion(gra, rgbImage, 0, 0, width, width, 2, offsetX, offsetY + width);
            Draw.drawRegion(gra, rgbImage, 0, 0, width, width, 3, offsetX + width, offsetY + width);
        }
    }

    /**
     * Draws the part of rgbImage right of its first height-wide square, as a (w-h) square repeated
     * in four quadrants around the same fight sprite; it does nothing without the image.
     */
    public void drawGuang(Graphics gra)
    {
        if(rgbImage != null)
        {
            int h = rgbImage.getHeight();
            int w = rgbImage.getWidth();
            int id = getSpriteId(10, 0);
            int x = (fightSprite[id].px - viewX) - (w - h);
            int y = ((fightSprite[id].py - viewY) - (w - h)) - 25;
            Draw.drawRegion(gra, rgbImage, h, 0, w - h, w - h, 0, x + (w - h), y);
            Draw.drawRegion(gra, rgbImage, h, 0, w - h, w - h, 1, x, y);
            Draw.drawRegion(gra, rgbImage, h, 0, w - h, w - h, 2, x + (w - h), y + (w - h));
            Draw.drawRegion(gra, rgbImage, h, 0, w - h, w - h, 3, x, y + (w - h));
        }
    }

	/**
	 * Fade modes: 1 walks alphaData row 0 forward, 2 walks row 1 backward; the index moves 2 per
	 * frame and the table step is index/5.
	 */
	private void drawAlpha(Graphics gra) {
		if (isDrawAlphaRect == 1) {
			fillAlphaRect(gra, 0, 0, 0, 640, 360, alphaIndex / 5);
			alphaIndex++;
			alphaIndex++;
			// Mode 1 draws steps 0 to 11 while the index runs 0 to 58, so it finishes after 30
			// frames and turns itself off.
			if (alphaIndex / 5 >= alphaData[0].length) {
				alphaIndex = alphaData[0].length * 5 - 1;
				isDrawAlphaRect = 0;
			}
			drawSpriteUp(gra);
		} else if (isDrawAlphaRect == 2) {
			fillAlphaRect(gra, 0, 0, 0, 640, 360, alphaIndex / 5);
			alphaIndex--;
			alphaIndex--;
			// Mode 2 starts at index 189 (step 37) and stays at step 0, fully opaque, until
			// setAlphaRect changes the mode.
			if (alphaIndex / 5 <= 0)
				alphaIndex = 0;
			drawSpriteUp(gra);
		}
	}

    /**
     * Fills a 96x96 mask with a darkness chosen by index; index 4 also loads the spotlight image,
     * and 0 clears the image and stops mask drawing.
     */
    public void setRGB(int index)
    {
        rgbData = new int[9216];
        int tempColor = 0x99000000;
        switch(index)
        {
        case 1:
            tempColor = 0x55000000;
            break;

        case 2:
            tempColor = 0xaa000000;
            break;

        case 3:
            tempColor = 0xff000000;
            break;

        case 4:
            // A failed image load is ignored and leaves rgbImage null, so drawRGB falls back to
            // plain tiling.
            if(rgbImage == null)
                try
                {
                    rgbImage = Image.createImage("/u/guang.png");
                }
                catch(Exception e) { }
            tempColor = 0x99000000;
            break;
        }
        for(int i = 0; i < rgbData.length; i++)
            rgbData[i] = tempColor;

        if(index > 0)
        {
            isDrawRGB = true;
        } else
        {
            rgbImage = null;
            isDrawRGB = false;
        }
    }

    /**
     * Values 3 and above map to setRGB(value-3), so 3 turns the mask off and 4 to 7 pick a
     * darkness; 0 to 2 set the fade mode.
     */
    public void setAlphaRect(int isDrawAlpha)
    {
        if(isDrawAlpha >= 3)
        {
            setRGB(isDrawAlpha - 3);
        } else
        {
            switch(isDrawAlpha)
            {
            case 0:
            case 1:
                alphaIndex = 0;
                break;

            case 2:
                // Mode 2 starts at the last step of row 1 because drawAlpha walks it backward.
                alphaIndex = alphaData[1].length * 5 - 1;
                break;
            }
            isDrawAlphaRect = isDrawAlpha;
        }
    }

    /**
     * Fills with 24x24 tiles of the colour ORed with the fade level; width/24+1 by height/24+1
     * tiles, 27 by 16 for the full screen, cover 648x384.
     */
    private void fillAlphaRect(Graphics g, int color, int x, int y, int width, int height, int index)
    {
        int rgbData[] = new int[576];
        // The table row is picked by the current fade mode, so this is only valid while
        // isDrawAlphaRect is 1 or 2.
        int tempColor = color | alphaData[isDrawAlphaRect - 1][index];
        int i = 0;
        for(; i < rgbData.length; i++)
            rgbData[i] = tempColor;

        for(i = 0; i < width / 24 + 1; i++)
        {
            for(int j = 0; j < height / 24 + 1; j++)
                g.drawRGB(rgbData, 0, 24, i * 24, j * 24, 24, 24, true);

        }

    }

	/**
	 * Daily sign-in check: taskInfo[359] keeps the last day of month signed and taskInfo[360] the
	 * streak from 1 to 4. Returns false when the stored day equals today; it compares day of month
	 * only.
	 */
	public boolean time() {
		Time t = new Time();
		t.setToNow();
		int today = t.monthDay;
		// month (1-12) of the previous sign-in when today is the 1st
		int lastMonth = t.month == 0 ? 12 : t.month;
		// A stored day of 0 means no previous sign-in, so the streak starts at 1.
		if (World.taskInfo[359] == 0)
			World.taskInfo[360] = 1;
		else if (World.taskInfo[359] == today)
			return false;
		else if ((today - World.taskInfo[359]) == 1
				|| ((((lastMonth == 1 || lastMonth == 3 || lastMonth == 5
						|| lastMonth == 7 || lastMonth == 8
						|| lastMonth == 10 || lastMonth == 12)
						&& World.taskInfo[359] == 31 && today == 1)
						|| (lastMonth == 2 && World.taskInfo[359] == 28 && today == 1) || ((lastMonth == 4
						|| lastMonth == 6 || lastMonth == 9
						|| lastMonth == 11) && World.taskInfo[359] == 30 && today == 1)))) {
			// Yesterday counts either as today minus 1, or as the last day of the previous month
			// when today is the 1st; a February 28 to March 1 step continues the streak, and the
			// streak caps at 4.
			World.taskInfo[360]++;
			if (World.taskInfo[360] > 4)
				World.taskInfo[360] = 4;
		} else {
			World.taskInfo[360] = 1;
		}
		// The day is stored on every path that returns true.
		World.taskInfo[359] = today;

		return true;
	}

    /**
     * One game tick; under isLow only every fourth call gets past the shared counter.
     */
    @Override
    public void update()
    {
        if(isLow)
        {
            if(lowTime < 3)
            {
                lowTime++;
                return;
            }
            lowTime = 0;
        }
        switch(playState)
        {
        case STATE_LOAD_SCENE:
            // Each call runs one load step and increments loadTimeCount, spreading the load over
            // 11 calls so the loading screen can repaint between them.
            switch(loadTimeCount)
            {
            // Step 0 clears effects, sound notice, the previous scene's data, the pending key and
            // any shake.
            case 0:
                GameMain.setSuperMode(true);
                setEffect((byte)-1, 0);
                Sound.hideSoundNotify();
                world.freeSceneFightData();
                world.freeWorld();
                GameMain.key = 0;
                shakeTime = 0;
                break;

            case 1:
                GameMain.getInstance().gc();
                break;

            case 2:
                // screenColor is reset to -1 so the new scene paints its map.
                world.createWorld(World.initScene);
                world.loadMainData();
                screenColor = -1;
                break;

            case 3:
                world.loadSpriteRecords(World.initScene);
                break;

            case 4:
                world.createSprites(World.initScene);
                // The sort arrays are sized to mySprite and start as the identity order;
                // spriteSort fixes the depth order on its next odd tick.
                spriteSort_vs_len = mySprite_len;
                spriteSort = new short[mySprite.length];
                spriteSort_vs = new short[mySprite.length];
                for(short i = 0; i < mySprite_len; i++)
                    spriteSort[i] = i;

                world.loadEffect();
                world.loadStateUI();
                world.loadNumberEff();
                break;

            case 5:
                // The hero is placed and the camera snapped to it before the scene script
                // initialises.
                HeroControl.hero.setPosition(World.initX, World.initY);
                HeroControl.hero.setDirection((byte)World.initAction);
                HeroControl.hero.setActionOnce(HeroControl.hero.getActionId(0));
                viewPointUpdate(World.initX, World.initY);
                HeroControl.hero.getInfo();
                // A pet is created only when the first pet slot is not -1.
                if(HeroControl.petInfo != null && HeroControl.petInfo[0][0] != -1)
                {
                    S_MyPet pet = new S_MyPet();
                    pet.init(HeroControl.petInfo[0][0]);
                }
                break;

            case 6:
                Script.getInstance().checkSceneInit();
                break;

            case 7:
                // The whole map is prerendered at the new camera before play starts.
                Map.getInstance().blackAll();
                Map.getInstance().drawFullMap(viewX, viewY);
                break;

            case 8:
                HeroControl.getInstance().loadAI(HeroControl.currHeroIndex[0]);
                S_BulletManager.getInstance().cleanBullet();
                break;

            case 9:
                cleanHurtNum();
                hitNum = 0;
                GameMain.getInstance().gc();
                HeroControl.controlState = 0;
                break;

            // The last step ends loading directly in the script state and runs one script update
            // before the first frame.
            case 10:
                GameMain.setSuperMode(false);
                Sound.setSound(World.musicId);
                loadTimeCount = 0;
                Dialog.getInstance().setTip(World.sceneName, World.sceneName1, 40, 1);
                stateChange(STATE_SCRIPT);
                Script.getInstance().update();
                spriteSort();
                loadTimeCount = 0;
                // Until taskInfo[361] is set, the update notice shows first and the sign-in check
                // waits until it is dismissed.
                if(World.taskInfo[361] == 0)
                {
                    isUpdate = true;
                    return;
                }
				// A new sign-in opens the reward panel with timeGoods at -1, waiting for the
				// confirm key.
				if(time())
                {
                    timeGoods = -1;
                    isGetGoods = true;
                }
                return;

            default:
                break;
            }
            loadTimeCount++;
            break;

        case STATE_SCENE:
            // Every sprite updates and advances its animation before the hero, so the hero reacts
            // to this tick's positions.
            for(int i = 0; i < mySprite_len; i++)
            {
                mySprite[i].update();
                mySprite[i].frameUpdate();
            }

            HeroControl.getInstance().update();
            // The camera follows the hero after it moves, before bullets and sorting use
            // viewX/viewY.
            viewPointUpdate(HeroControl.hero.px, HeroControl.hero.py);
            if(Script.isSceneScript)
                Script.getInstance().update();
            // Converts a finished combo into SP; see updateHitNum.
            updateHitNum();
            S_BulletManager.getInstance().update();
            S_BulletManager.getInstance().update_bulletXY();
            spriteSort();
            break;

        case STATE_PAUSE_MENU:
            Menu_Role.getInstance().update();
            break;

        case STATE_PAUSE:
            int tempIndex;
            // The revive prompt: choice 0 uses one item (category 3, id 22), refills SP and HP and
            // adds a buff before resuming; choice 1 clears buffs and lets the hero die.
            if(isOpenRelive)
            {
                tempIndex = keyChooseMenu();
                if(tempIndex == 0)
                {
                    HeroControl.getInstance().isKeyAction = false;
                    HeroControl.getInstance().deleteNormalItem(3, 22, 1);
                    HeroControl.hero.getInfo();
                    HeroControl.addSp(HeroControl.SP_MX);
                    HeroControl.hero.setBuff(0, 0, 125);
                    HeroControl.hero.addHp(99999);
                    isOpenRelive = false;
                    stateChange(STATE_SCENE);
                } else
                if(tempIndex == 1)
                {
                    HeroControl.getInstance().isKeyAction = false;
                    isOpenRelive = false;
                    HeroControl.hero.cleanBuff();
                    stateChange(STATE_SCENE);
                    HeroControl.hero.die();
                }
            } else
            if(isOpenTip)
            {
                // Once the tip dialog closes, the revive SMS shop opens in its place.
                Dialog.getInstance().keyUpdate();
                if(!isDrawDialog)
                {
                    isOpenTip = false;
                    Sms.getInstance().setSmsShop(Sms.smsArrayRelive, 2);
                    isSmsShop = true;
                    System.out.println(" smsrelive : ");
                }
            } else
            if(isSmsShop)
            {
                // keySmsShop returning false means the shop has closed; result 3 with the hero at
                // 0 HP restores HP and reloads, any other result resumes play.
                if(!Sms.getInstance().keySmsShop())
                {
                    isSmsShop = false;
                    switch(Sms.getInstance().getCurSmsInfo())
                    {
                    case 3:
                        if(HeroControl.hero.hp <= 0)
                        {
                            HeroControl.hero.hp = HeroControl.hero.getInfo((byte)3);
                            // A slot whose first record is 0 starts a new game, otherwise slot 0
                            // or 1 reloads its stored save, and either way a fresh scene load
                            // follows.
                            if(World.rmsLoaderInfo[World.curRmsIndex][0] == 0)
                            {
                                World.getInstance().init();
                                HeroControl.getInstance().isKeyAction = false;
                                HeroControl.newHeroControl();
                                GameMain.getInstance().stateChange(Play.getInstance());
                                Play.getInstance().stateChange(Play.STATE_LOAD_SCENE);
                            } else
                            {
                                switch(World.curRmsIndex)
                                {
                                case 0:
                                    World.getInstance().loadRMS("dpcq2_1");
                                    break;

                                case 1:
                                    World.getInstance().loadRMS("dpcq2_2");
                                    break;
                                }
                                HeroControl.getInstance().isKeyAction = false;
                                Play.getInstance().stateChange(STATE_LOAD_SCENE);
                            }
                        } else
                        {
                            stateChange(STATE_SCENE);
                        }
                        break;

                    default:
                        stateChange(STATE_SCENE);
                        break;
                    }
                }
            } else
            if(isChargedBox)
                keyChargedBox();
            else
            if(isMap)
            {
                // The map menu returns to play when Menu_Role reports menuState 0.
                if(Menu_Role.getInstance().menuState == 0)
                {
                    isMap = false;
                    stateChange(STATE_SCENE);
                } else
                {
                    Menu_Role.getInstance().update();
                }
            } else
            if(isDrawDialog)
            {
                // A plain dialog resumes play once it reports closed.
                Dialog.getInstance().keyUpdate();
                if(!isDrawDialog)
                    stateChange(STATE_SCENE);
            }
            break;

        case STATE_GAME_OVER:
            // Only a game-over dialog and the code-12304 key return to the start menu.
            if(isDrawDialog && GameMain.isKeyPressed(12304))
            {
                isDrawDialog = false;
                GameMain.getInstance().stateChange(Menu.getInstance());
                Menu.isSpecialInit = true;
                Menu.getInstance().isFreshBg = true;
                Menu.getInstance().stateChange(Menu.STATE_START);
            }
            break;

        case STATE_SCRIPT:
            if(isUpdate)
            {
                // Dismissing the update notice also runs the sign-in check and sets taskInfo[361],
                // so the notice shows only once per save.
                if(GameMain.isKeyPressed(2048))
                {
                    if(time())
                    {
                        timeGoods = -1;
                        isGetGoods = true;
                    } else
                    {
                        ui2 = null;
                    }
                    isUpdate = false;
                    World.taskInfo[361] = 1;
                }
            } else
            if(isGetGoods)
            {
                // After a reward is granted, timeGoods counts up; past 20 the panel and its dialog
                // close.
                if(timeGoods >= 0)
                    timeGoods++;
                if(timeGoods > 20)
                {
                    timeGoods = -1;
                    isDrawDialog = false;
                    ui2 = null;
                    isGetGoods = false;
                }
                if(timeGoods < 0 && GameMain.isKeyPressed(2048))
                {
                    // Reward ids by streak: rows 1 to 3 give one fixed item, row 4 a random pick
                    // from six.
                    byte[][] goodId = {
                        {
                            3
                        }, {
                            7
                        }, {
                            12
                        }, {
                            11, 19, 22, 20, 8, 0
                        }
                    };
                    // Streaks 1 to 3 take the row's single id from item category 3.
                    if(World.taskInfo[360] < 4)
                    {
                        HeroControl.getInstance().addItem(Item.getNewItemInfo(3, goodId[World.taskInfo[360] - 1][0], 1));
                        Dialog.getInstance().setDialog("\u83b7\u5f97".toCharArray(), Item.ITEM_NAME[3][goodId[World.taskInfo[360] - 1][0] << 1], "x1".toCharArray(), Item.getItemColor(3, goodId[World.taskInfo[360] - 1][0]));
                    } else
                    {
                        // A draw of 5 takes the last id from category 4; other draws take that id
                        // from category 3.
                        int temp = Tools.getRandom(0, 5);
                        if(temp == 5)
                        {
                            HeroControl.getInstance().addItem(Item.getNewItemInfo(4, goodId[World.taskInfo[360] - 1][temp], 1));
                            Dialog.getInstance().setDialog("\u83b7\u5f97".toCharArray(), Item.ITEM_NAME[4][goodId[World.taskInfo[360] - 1][temp] << 1], "x1".toCharArray(), Item.getItemColor(4, goodId[World.taskInfo[360] - 1][temp]));
                        } else
                        {
                            HeroControl.getInstance().addItem(Item.getNewItemInfo(3, goodId[World.taskInfo[360] - 1][temp], 1));
                            Dialog.getInstance().setDialog("\u83b7\u5f97".toCharArray(), Item.ITEM_NAME[3][goodId[World.taskInfo[360] - 1][temp] << 1], "x1".toCharArray(), Item.getItemColor(3, goodId[World.taskInfo[360] - 1][temp]));
                        }
                    }
                    // Starting the count locks out a second claim, and the save makes the reward
                    // and the sign-in day persistent.
                    timeGoods = 0;
                    World.getInstance().saveRMS(World.curRmsIndex != 0 ? "dpcq2_2" : "dpcq2_1");
                }
            } else
            {
                Script.getInstance().update();
            }
            // Sprites of type 11 keep updating during scripts.
            for(int i = 0; i < mySprite_len; i++)
                if(mySprite[i].spriteType == 11)
                {
                    mySprite[i].update();
                    mySprite[i].frameUpdate();
                }

            // While the money SMS prompt is open, dialog keys, script keys, bullet positions and
            // sorting all pause.
            if(!Menu_Role.getInstance().isSmsMoney)
            {
                if(isDrawDialog)
                    Dialog.getInstance().keyUpdate();
                Script.getInstance().keyKeyFunction();
                S_BulletManager.getInstance().update_bulletXY();
                spriteSort();
                for(int i = 0; i < mySprite_len; i++)
                    mySprite[i].frameUpdate();

            }
            break;

        case STATE_RIGHTSOFT_MENU:
            Menu_Role.getInstance().keyRightsoftMenu();
            break;
        }
    }

    /**
     * An x of 120 is replaced by 312; any other x is the left and right margin used by
     * viewPointUpdate.
     */
    public static void setViewPoint(int x, int y, boolean isSet)
    {
        isSetViewPoint = isSet;
        if(x == 120)
            viewPointX = 312;
        else
        	viewPointX = x;
        viewPointY = y;
    }

    /**
     * Moves the camera only when the target leaves a margin, then clamps it to the map.
     */
    public static void viewPointUpdate(int x, int y)
    {
        if(isSetViewPoint)
        {
            // Custom margins: the target is kept at least viewPointX from both horizontal edges
            // and viewPointY from both vertical edges.
            if(x - viewX < viewPointX)
                viewX = x - viewPointX;
            else
            if(x - viewX > 640 - viewPointX)
                viewX = x - (640 - viewPointX);
            if(y - viewY < viewPointY)
                viewY = y - viewPointY;
            else
            if(y - viewY > 360 - viewPointY)
                viewY = y - (360 - viewPointY);
        } else
        {
            // Default mode keeps the target's screen x between 312 and 328; a hero at screen x 300
            // shifts the camera so it lands at 312.
            if(x - viewX < 312)
                viewX = x + 8 - 320;
            else
            if(x - viewX > 328)
                viewX = (x - 8) - 320;
            // Vertically, a screen y below 172 is moved to 172 and any y above 172 to 188; a hero
            // at screen y 180 ends at 188.
            if(y - viewY < 172)
                viewY = y + 8 - 180;
            else
            if(y - viewY > 172)
                viewY = (y - 8) - 180;
        }
		// The camera is clamped to 0..mapWidth-640 and 0..mapHeight-360; a map smaller than the
		// screen, say 600 wide, pins viewX at 0.
		viewX = viewX >= 0 ? viewX : 0;
		viewX = viewX <= Map.getInstance().mapWidth - 640 ? viewX
				: (Map.getInstance().mapWidth - 640 > 0 ? Map.getInstance().mapWidth - 640
						: 0);
		viewY = viewY >= 0 ? viewY : 0;
		viewY = (viewY <= Map.getInstance().mapHeight - 360 ? viewY
				: (Map.getInstance().mapHeight - 360 > 0 ? Map.getInstance().mapHeight - 360
						: 0));
    }

    /**
     * Applies side effects of entering a state, clears the pending key and stores the new state.
     */
    @Override
    public void stateChange(int playState)
    {
        switch(playState)
        {
        case STATE_LOAD_SCENE:
            isBossExist = false;
            loadTimeCount = 0;
            // The tip index is picked for each load.
            tipIndex = (byte)Tools.getRandom(0, tips.length - 1);
            break;

        case STATE_PAUSE_MENU:
            Play.freshBg();
            Menu_Role.getInstance().setMenu();
            break;

        case STATE_SCRIPT:
            // Hero control states 1 and 3 are reset to 0 before scripts run.
            switch(HeroControl.controlState)
            {
            case 1:
            case 3:
                HeroControl.getInstance().stateChange((byte)0);
                break;
            }
            GameMain.key = 0;
            Play.playState = (byte)playState;
            return;

        default:
            break;
        }
        GameMain.key = 0;
        Play.playState = (byte)playState;
    }

    /**
     * Keeps spriteSort ordered by py + pri*1024, so priority outweighs any y under 1024; a pri 1
     * sprite at y 50 (key 1074) draws after a pri 0 sprite at y 300.
     */
    private void spriteSort()
    {
        // Runs on odd ticks only, so sorting and visibility lists refresh every other tick.
        if((GameMain.timeCount & 1) != 0)
        {
            // Insertion pass: for each adjacent out-of-order pair, the later index is moved back
            // to just after the last element whose key is not greater; frame-to-frame order
            // changes little, so few moves occur.
            for(short i = 0; i < mySprite_len - 1; i++)
                if(mySprite[spriteSort[i]].py + (mySprite[spriteSort[i]].pri << 10) > mySprite[spriteSort[i + 1]].py + (mySprite[spriteSort[i + 1]].pri << 10))
                {
                    short fw = spriteSort[i + 1];
                    for(int j = i; j >= 0; j--)
                    {
                        if(mySprite[fw].py + (mySprite[fw].pri << 10) >= mySprite[spriteSort[j]].py + (mySprite[spriteSort[j]].pri << 10))
                        {
                            // Shifts the elements between the insertion point and the pair one
                            // place right to open a slot for fw.
                            System.arraycopy(spriteSort, j + 1, spriteSort, j + 2, i - j);
                            spriteSort[j + 1] = fw;
                            break;
                        }
                        if(j != 0)
                            continue;
                        // No smaller key was found, so fw goes to the front.
                        System.arraycopy(spriteSort, j, spriteSort, j + 1, (i - j) + 1);
                        spriteSort[j] = fw;
                    }

                }

            // The visible lists are rebuilt from the sorted order, so drawMain paints visible
            // sprites by depth.
            spriteSort_vs_len = 0;
            for(short i = 0; i < mySprite_len; i++)
                if(mySprite[spriteSort[i]].checkVisible())
                {
                    spriteSort_vs[spriteSort_vs_len] = spriteSort[i];
                    spriteSort_vs_len++;
                }

            fightSprite_vs_len = 0;
            for(short i = 0; i < fightSprite_len; i++)
                if(fightSprite[i].checkVisible())
                {
                    fightSprite_vs[fightSprite_vs_len] = i;
                    fightSprite_vs_len++;
                }

        }
    }

    /**
     * Effect type -1 stops the effect; otherwise particle buffers are allocated for types 0 to 2,
     * and type 4 needs none.
     */
    public void setEffect(byte effectType, int effectTime)
    {
        if(effectType == -1)
        {
            drawEffectTime = 0;
            effectArg = null;
        } else
        {
            drawEffectTime = effectTime;
            this.effectType = effectType;
            switch(effectType)
            {
            case 1:
                // Type 1 starts with all zero rows, so every particle is seeded on the first draw.
                effectArg = new short[160][5];
                break;

            case 0:
                effectArg = new short[160][4];
                // effectArg1 is the slant factor type 0 uses for its streaks.
                effectArg1 = 6;
                break;

            case 2:
                effectArg = new short[160][5];
                effectArg1 = 6;
                for(int i = 0; i < effectArg.length; i++)
                {
                    // Type 2 is pre-seeded with life 300-500, size 1-5 and a start point on the
                    // top or right edge, jittered by 30 pixels.
                    effectArg[i][0] = (short)Tools.getRandom(300, 500);
                    effectArg[i][1] = (short)Tools.getRandom(1, 5);
                    effectArg[i][2] = (short)Tools.getRandom(0, 1000);
                    // A draw of 0-1000 is split so up to 640 lies along the top and the excess
                    // runs down the right edge: 900 starts at x 640, y 260.
                    effectArg[i][3] = (short)(effectArg[i][2] < 640 ? 0 : effectArg[i][2] - 640);
                    effectArg[i][2] = (short)(effectArg[i][2] <= 640 ? effectArg[i][2] : 640);
                    effectArg[i][3] += Tools.getRandom(-30, 30);
                    effectArg[i][2] += Tools.getRandom(-30, 30);
                    effectArg[i][4] = effectArg[i][1];
                }

                break;

            default:
                break;
            }
        }
    }

    /**
     * Advances and draws each particle; a particle whose life reaches 0 is reseeded on the next
     * frame.
     */
    private void drawEffect(Graphics gra)
    {
        switch(effectType)
        {
        case 1:
            for(int i = 0; i < effectArg.length; i++)
                if(effectArg[i][0] == 0)
                {
                    // Type 1 reseeds with life 45, size 4-8 and a start above the screen, spanning
                    // x -80 to 720.
                    effectArg[i][0] = 45;
                    effectArg[i][1] = (short)Tools.getRandom(4, 8);
                    effectArg[i][2] = (short)Tools.getRandom(-80, 720);
                    effectArg[i][3] = (short)Tools.getRandom(-90, 0);
                    effectArg[i][4] = effectArg[i][1];
                } else
                {
                    // Falls by its size each frame and every fourth frame shifts sideways by up to
                    // twice its size.
                    effectArg[i][3] += effectArg[i][1];
                    if(effectArg[i][4] > 2)
                    {
                        effectArg[i][2] += Tools.getRandom(-effectArg[i][1] << 1, effectArg[i][1] << 1);
                        effectArg[i][4] = 0;
                    } else
                    {
                        effectArg[i][4]++;
                    }
                    gra.setColor(0x5555ff);
                    gra.fillArc(effectArg[i][2] - (effectArg[i][1] >> 1), effectArg[i][3] - (effectArg[i][1] >> 1), effectArg[i][1], effectArg[i][1], 0, 360);
                    gra.setColor(0xffffff);
                    // Inner disc size is size-2-size/8, so a size 8 particle has a 5-pixel white
                    // core inside its blue disc.
                    effectArg1 = (effectArg[i][1] - 2) - (effectArg[i][1] >> 3);
                    gra.fillArc(effectArg[i][2] - (effectArg1 >> 1), effectArg[i][3] - (effectArg1 >> 1), effectArg1, effectArg1, 0, 360);
                    effectArg[i][0]--;
                    // Particles off the bottom or sides are reseeded early.
                    if(effectArg[i][3] > 360 || effectArg[i][2] < 0 || effectArg[i][2] > 640)
                        effectArg[i][0] = 0;
                }

            break;

        case 0:
            gra.setColor(0xffffff);
            for(int i = 0; i < effectArg.length; i++)
                if(effectArg[i][0] == 0)
                {
                    // Type 0 reseeds with life 13-17, a start on the top or right edge, and a
                    // length of 4-20.
                    effectArg[i][0] = (short)Tools.getRandom(13, 17);
                    effectArg[i][1] = (short)Tools.getRandom(0, 1000);
                    effectArg[i][2] = (short)(effectArg[i][1] - 640);
                    effectArg[i][2] = effectArg[i][2] >= 0 ? effectArg[i][2] : 0;
                    effectArg[i][1] -= effectArg[i][2];
                    effectArg[i][3] = (short)Tools.getRandom(4, 20);
                } else
                if(effectArg[i][2] > 360 || effectArg[i][1] < 0)
                {
                    effectArg[i][0] = 0;
                } else
                {
                    // In its last four frames a streak becomes a widening ellipse: for length 16
                    // it is 2x1 at life 4 and 16x8 at life 1.
                    if(effectArg[i][0] < 5)
                    {
                        gra.drawArc(effectArg[i][1] - (effectArg[i][3] >> effectArg[i][0]), effectArg[i][2] - ((effectArg[i][3] >> effectArg[i][0]) >> 1), (effectArg[i][3] >> effectArg[i][0]) << 1, effectArg[i][3] >> effectArg[i][0], 0, 360);
                    } else
                    {
                        // Otherwise it draws a slanted line and moves left by length*6/8 and down
                        // by twice the length.
                        gra.drawLine(effectArg[i][1], effectArg[i][2], effectArg[i][1] + ((effectArg[i][3] * effectArg1) >> 4), effectArg[i][2] - effectArg[i][3]);
                        effectArg[i][1] -= (effectArg[i][3] * effectArg1) >> 3;
                        effectArg[i][2] += effectArg[i][3] << 1;
                    }
                    effectArg[i][0]--;
                }

            break;

        case 2:
            for(int i = 0; i < effectArg.length; i++)
            {
                if(effectArg[i][0] == 0)
                {
                    // Type 2 reseeds like setEffect but without the 30-pixel jitter.
                    effectArg[i][0] = (short)Tools.getRandom(300, 500);
                    effectArg[i][1] = (short)Tools.getRandom(1, 5);
                    effectArg[i][2] = (short)Tools.getRandom(0, 1000);
                    effectArg[i][3] = (short)(effectArg[i][2] < 640 ? 0 : effectArg[i][2] - 640);
                    effectArg[i][2] = (short)(effectArg[i][2] <= 640 ? effectArg[i][2] : 640);
                    effectArg[i][4] = effectArg[i][1];
                    continue;
                }
                // After the first three frames it jitters sideways by up to size*6/8 each frame.
                if(effectArg[i][4] > 2)
                {
                    effectArg[i][2] += Tools.getRandom(-((effectArg[i][1] * 6) >> 3), (effectArg[i][1] * 6) >> 3);
                } else
                {
                    effectArg[i][4]++;
                }
                // Drifts left by size*3/8 and down by size/2 per frame.
                effectArg[i][2] -= (effectArg[i][1] * 3) >> 3;
                effectArg[i][3] += effectArg[i][1] >> 1;
                effectArg[i][0]--;
                switch(Tools.getRandom(0, 2))
                {
                case 0:
                    gra.setColor(0xc178c5);
                    break;

                case 1:
                    gra.setColor(0x6b5895);
                    break;

                case 2:
                    gra.setColor(0x8965b7);
                    break;
                }
                // Two rects form a small cross in one of three random colours.
                gra.fillRect(effectArg[i][2] + (effectArg[i][1] >> 2), effectArg[i][3], effectArg[i][1] >> 1, effectArg[i][1]);
                gra.fillRect(effectArg[i][2], effectArg[i][3] + (effectArg[i][1] >> 2), effectArg[i][1], effectArg[i][1] >> 1);
                // Particles past x -20 or y 375 are reseeded.
                if(effectArg[i][2] < -20 || effectArg[i][3] > 375)
                    effectArg[i][0] = 0;
            }

            break;

        case 4:
            // Type 4 is a full black screen.
            gra.setColor(0);
            gra.fillRect(0, 0, 640, 360);
            break;

        default:
            break;
        }
        // A positive countdown ends the effect when it reaches 0; -1 never changes here.
        if(drawEffectTime > 0 && --drawEffectTime == 0)
            effectArg = null;
    }

    /**
     * Draws active floating numbers relative to the camera and counts them down.
     */
    private void drawHurtNum(Graphics gra)
    {
        if(isDrawHurtNum)
        {
            // The flag is cleared first and set again by any live slot, so drawing stops once all
            // slots have expired.
            isDrawHurtNum = false;
            for(int i = 0; i < hurtNum.length; i++)
                if(hurtNum[i][0] > 0)
                {
                    // The elapsed frame count, start frames minus remaining, drives each number's
                    // animation.
                    Draw.drawHurtNum(gra, hurtNum[i][1], hurtNum[i][2], hurtNum[i][3] - viewX, hurtNum[i][4] - viewY, hurtNum[i][7] - hurtNum[i][0], i);
                    // Type 1 numbers stay put; the others drift by dx, dy each frame.
                    if(hurtNum[i][1] != 1)
                    {
                        hurtNum[i][3] += hurtNum[i][5];
                        hurtNum[i][4] += hurtNum[i][6];
                    }
                    hurtNum[i][0]--;
                    isDrawHurtNum = true;
                }

        }
    }

    /**
     * Stores a floating number in the first free slot; a full table grows by 5 and the new entry
     * takes the first new slot.
     */
    public void addHurtNum(int time, int type, int num, int x, int y, int dx, int dy)
    {
        isDrawHurtNum = true;
        for(int i = 0; i < hurtNum.length; i++)
        {
            if(hurtNum[i][0] <= 0)
            {
                hurtNum[i][7] = hurtNum[i][0] = time;
                hurtNum[i][1] = type;
                hurtNum[i][2] = num;
                hurtNum[i][3] = x;
                hurtNum[i][4] = y;
                hurtNum[i][5] = dx;
                hurtNum[i][6] = dy;
                // Type 1 ignores time and lives 3 frames per digit plus 12: 1234 lasts 24 frames,
                // 0 lasts 15.
                if(type != 1)
                    break;
                int tempNumCount = 0;
                int tempNum = hurtNum[i][2];
                do
                {
                    tempNumCount++;
                } while((tempNum /= 10) > 0);
                hurtNum[i][7] = hurtNum[i][0] = tempNumCount * 3 + 12;
                break;
            }
            if(i == hurtNum.length - 1)
            {
                // Existing rows are reused by reference and the new rows start zeroed, so they
                // count as free.
                int hurtNum_new[][] = new int[hurtNum.length + 5][8];
                for(int j = 0; j < hurtNum.length; j++)
                    hurtNum_new[j] = hurtNum[j];

                hurtNum = hurtNum_new;
                hurtNum[++i][7] = hurtNum[i][0] = time;
                hurtNum[i][1] = type;
                hurtNum[i][2] = num;
                hurtNum[i][3] = x;
                hurtNum[i][4] = y;
                hurtNum[i][5] = dx;
                hurtNum[i][6] = dy;
                if(type == 1)
                {
                    int tempNumCount = 0;
                    int tempNum = hurtNum[i][2];
                    do
                    {
                        tempNumCount++;
                    } while((tempNum /= 10) > 0);
                    hurtNum[i][7] = hurtNum[i][0] = tempNumCount * 3 + 12;
                }
                break;
            }
        }
    }

    /**
     * Marks every slot expired, used when a scene loads.
     */
    private void cleanHurtNum()
    {
        isDrawHurtNum = false;
        for(int i = 0; i < hurtNum.length; i++)
            hurtNum[i][0] = 0;

    }

    /**
     * Shows the boss bar on the next frame; isBossExist stays true until a new load starts.
     */
    public void setDrawBossBlood(int hp, int hp_mx)
    {
        bossHp = hp;
        bossHpMx = hp_mx;
        isDrawBossBlood = true;
        if(!isBossExist)
            isBossExist = true;
    }

	private void drawBossBlood(Graphics gra) {
		if (isDrawBossBlood) {
			// The flag is cleared after drawing, so callers must set the bar again every frame to
			// keep it visible.
			isDrawBossBlood = false;
			gra.setColor(0);
			gra.drawRect(210, 312, 220, 8);
			gra.setColor(0x444444);
			gra.fillRect(211, 313, 220, 7);
			// Above half health the red layer is full and green covers the excess: 750 of 1000
			// gives green (1500-1000)*220/1000 = 110 pixels.
			if (bossHp > bossHpMx / 2) {
				gra.setColor(0xf23a1f);
				gra.fillRect(211, 313, 220, 3);
				gra.setColor(0x9d2719);
				gra.fillRect(211, 316, 220, 4);
			} else {
				gra.setColor(0xf23a1f);
				// At or below half only red shrinks: 250 of 1000 gives 250*440/1000 = 110 pixels.
				gra.fillRect(211, 313, bossHp * 220 * 2 / bossHpMx, 3);
				gra.setColor(0x9d2719);
				gra.fillRect(211, 316, bossHp * 220 * 2 / bossHpMx, 4);
			}
			if (bossHp > bossHpMx / 2) {
				gra.setColor(0x00ff00);
				gra.fillRect(211, 313, (bossHp * 2 - bossHpMx) * 220 / bossHpMx,
						7);
			}
		}
	}

    /**
     * Each hit extends the combo window to 38 ticks.
     */
    public void addHitNum()
    {
        hitNum++;
        hitNum_count = hitNum_ttl;
    }

    /**
     * Called every scene tick, so the window counts down and then pays out.
     */
    private void updateHitNum()
    {
        if(hitNum_count > 0)
        {
            hitNum_count--;
        } else
        {
            // A boss fight pays 3 SP per hit, otherwise 2/3 per hit rounded down: 5 hits give 10/3
            // = 3.
            HeroControl.addSp(isBossExist ? hitNum * 3 : (hitNum * 2) / 3);
            hitNum = 0;
        }
    }

    public void drawHeroBuff(Graphics gra, int x, int y)
    {
        len = 0;
    }

	/**
	 * Draws the status panel with HP and SP bars clipped to their share of 192 pixels, plus
	 * warning frames.
	 */
	private void drawState(Graphics gra) {
		// With the hero near the top left of the screen the panel slides up 6 pixels a frame to
		// -48.
		if (HeroControl.hero.py - viewY < 90
				&& HeroControl.hero.px - viewX < 285) {
			// Returning, it climbs by 6 until it passes 0 and then jumps to 48; from -48 it steps
			// to 0, then to 48.
			statePy = (statePy -= 6) >= -48 ? statePy : -48;
		} else
			statePy = (statePy += 6) > 0 ? 48 : statePy;
		// The UI sheet is loaded on first use.
		if (GameMain.getInstance().ui5800 == null) {
			GameMain.getInstance().initUi_5800();
		}
		GameMain.getInstance().ui5800.drawFrame(gra, 25, 127, statePy);
		Draw.setClipRect(true);
		// HP clip width is hp*192/max; 50 of 200 shows 48 pixels.
		Draw.setClipRect(72, 0, HeroControl.hero.getHp() * 192
				/ HeroControl.hero.getInfo((byte) 3), 360);
		GameMain.getInstance().ui5800.drawFrame(gra, 26, 127, statePy);
		Draw.setClipRect(false);
		// Below 30% HP, the warning frame shows whenever lowHpBlink is a multiple of 20, once per
		// countdown from 20. Full SP does the same with a count from 40, so its frame shows at 40,
		// 20 and 0.
		if (HeroControl.hero.getHp() < HeroControl.hero.getInfo((byte) 3)
				* 30 / 100) {
			if (lowHpBlink % 20 == 0)
				GameMain.getInstance().ui5800.drawFrame(gra, 28, 127, statePy);
			if (lowHpBlink > 0)
				lowHpBlink--;
			else if (lowHpBlink <= 0)
				lowHpBlink = 20;
		}
		Draw.setClipRect(true);
		// SP uses the same 192-pixel scale against SP_MX.
		Draw.setClipRect(72, 0, HeroControl.sp * 192 / HeroControl.SP_MX,
				360);
		GameMain.getInstance().ui5800.drawFrame(gra, 27, 127, statePy);
		Draw.setClipRect(false);
		if (HeroControl.sp >= HeroControl.SP_MX) {
			if (fullSpBlink % 20 == 0)
				GameMain.getInstance().ui5800.drawFrame(gra, 29, 127, statePy);
			if (fullSpBlink > 0)
				fullSpBlink--;
			else if (fullSpBlink <= 0)
				fullSpBlink = 40;
		}
	}

    private void drawShortcuts(Graphics gra)
    {
    }

    /**
     * Prices a charged box from its prize list, opens a yes/no prompt and pauses play; update then
     * routes keys to keyChargedBox.
     */
    public void setOpenChargedBox(S_Box box)
    {
        isChargedBox = true;
        this.box = box;
        boxCost = 0;
        // Cost adds column 2 of each prize item times 20 times its count; one entry priced 15 with
        // count 2 adds 600.
        for(int i = 0; i < World.priseList[box.priseId].length; i++)
            boxCost += Item.ITEM_LIST[World.priseList[box.priseId][i][0]][World.priseList[box.priseId][i][1]][2] * 20 * World.priseList[box.priseId][i][2];

        setChooseMenu("\u662f\u5426\u82b1\u8d39" + boxCost + "\u91d1\u94b1\u5f00\u542f\u795e\u79d8\u5b9d\u7bb1\uff0c\u83b7\u53d6\u5f3a\u529b\u9690\u85cf\u88c5\u5907", new String[] {
            "\u662f", "\u5426"
        });
        stateChange(STATE_PAUSE);
    }

	/**
	 * Handles the box prompt and its follow-up dialog.
	 */
	private void keyChargedBox() {
		if (isDrawDialog) {
			// Closing the dialog after a shortfall opens the money SMS shop only when isSms_box
			// was set by the shortfall branch.
			if (GameMain.isKeyPressed(12304)) {
				isChargedBox = false;
				isDrawDialog = false;
				isChooseMenu = false;
				if (HeroControl.money < boxCost) {
					if (isSms_box) {
						Sms.getInstance().setSmsShop(Sms.smsArrayMoney, 2);
						isSmsShop = true;
					} else
						stateChange(STATE_SCENE);
				} else {
					stateChange(STATE_SCENE);
				}
			}
		} else if (GameMain.isKeyPressed(8192)) {
			// Key 8192 cancels the box without a dialog.
			stateChange(STATE_SCENE);
			isChargedBox = false;
			isChooseMenu = false;
		} else {
			switch (keyChooseMenu()) {
			case 0:
				// A paid box deducts money, grants the prize, plays effect 6 and records the box
				// as open so it stays opened.
				if (HeroControl.money >= boxCost) {
					HeroControl.getInstance().addMoney(-boxCost);
					Item.getPrise(box.priseId, box);
					S_BulletManager.getInstance().addEffectBullet(box, 6);
					World.isBoxOpen[box.spriteId] = true;
					stateChange(STATE_SCENE);
					isChargedBox = false;
				} else {
					// Not enough money leaves isChargedBox set, so the next keys go to the dialog
					// branch above.
					Dialog.getInstance().setDialog(5,
							"\u91d1\u94b1\u4e0d\u8db3!".toCharArray());
					isSms_box = true;
				}
				break;
			case 1:
				// Declining shows the box's own dialog; isSms_box false makes its close return to
				// play.
				Dialog.getInstance().setDialog_noOpenChargedBox(box.priseId);
				isSms_box = false;
				break;
			
			}
		}
	}

    /**
     * Opens the map page of Menu_Role inside the pause state; update leaves the pause when the
     * menu returns to state 0.
     */
    public void openMap()
    {
        isMap = true;
        Menu_Role.getInstance().setMenu();
        Menu_Role.getInstance().point = 9;
        Menu_Role.getInstance().menuUpdate(10);
        Menu_Role.getInstance().menuStateChange(10);
        stateChange(STATE_PAUSE);
    }

    /**
     * Moves a cursor over five slots: 0 and 1 on the top row, 2 in the middle, 3 and 4 on the
     * bottom. Returns the slot on confirm and -1 otherwise.
     */
    public int keyChooseBox()
    {
        if(GameMain.isKeyPressed(1))
        {
            // Codes 1 and 2 step through slots 0 to 4, clamped at both ends.
            choosePoint = ++choosePoint > 4 ? 4 : choosePoint;
        } else
        if(GameMain.isKeyPressed(2))
        {
            choosePoint = --choosePoint < 0 ? 0 : choosePoint;
        } else
        if(GameMain.isKeyPressed(4))
        {
            // Code 4 moves from the top row to slot 2 and from slot 2 to slot 3; code 8 moves back
            // up.
            if(choosePoint <= 1)
                choosePoint = 2;
            else
            if(choosePoint == 2)
                choosePoint = 3;
        } else
        if(GameMain.isKeyPressed(8))
        {
            if(choosePoint >= 3)
                choosePoint = 2;
            else
            if(choosePoint == 2)
                choosePoint = 0;
        } else
        if(GameMain.isKeyPressed(4112))
        {
            isChooseBox = false;
            return choosePoint;
        }
        return -1;
    }

    public void setChooseBox()
    {
        choosePoint = 0;
        isChooseBox = true;
    }

    private void drawChooseBox(Graphics gra)
    {
        // Slot positions match keyChooseBox: top row at y 89, slot 2 at y 150, bottom row at y
        // 209, columns 109 apart.
        if(choosePoint <= 1)
            Menu_Role.getInstance().drawChooseBox(gra, 0, 45, 60, choosePoint * 109 + 243, 89);
        else
        if(choosePoint == 2)
            Menu_Role.getInstance().drawChooseBox(gra, 0, 45, 60, 298, 150);
        else
            Menu_Role.getInstance().drawChooseBox(gra, 0, 45, 60, (choosePoint - 3) * 109 + 243, 209);
    }

    /**
     * Returns the chosen option on confirm and -1 otherwise; the cursor is clamped to
     * 0..chooseInfo.length-1.
     */
    public int keyChooseMenu()
    {
        if(GameMain.isKeyPressed(8))
        {
            choosePoint = --choosePoint > 0 ? choosePoint : 0;
        } else
        if(GameMain.isKeyPressed(4))
        {
            choosePoint = (byte)(++choosePoint >= chooseInfo.length ? chooseInfo.length - 1 : choosePoint);
        } else
        if(GameMain.isKeyPressed(4112))
        {
            isChooseMenu = false;
            return choosePoint;
        }
        return -1;
    }

    /**
     * Wraps intro into rows of at most 152 pixels of FONT_SMALL text and stores a copy of the
     * options.
     */
    public void setChooseMenu(String intro, String chooseInfo[])
    {
        try
        {
            char c[] = intro.toCharArray();
            int len = 0;
            int index = 0;
            chooseRow = 0;
            int i;
            // When adding a char passes 152 pixels, the row ends before it and the char starts the
            // next row; with 12-pixel chars a row holds 12.
            for(i = 0; i < c.length; i++)
            {
                len += Data.FONT_SMALL.charWidth(c[i]);
                if(len > 152)
                {
                    chooseIntro[chooseRow] = new char[i - index];
                    for(int j = 0; j < chooseIntro[chooseRow].length; j++)
                        chooseIntro[chooseRow][j] = c[index + j];

                    len = Data.FONT_SMALL.charWidth(c[i]);
                    index = i;
                    chooseRow++;
                } else
                if(i == c.length - 1)
                {
                    // The last char closes the final row.
                    chooseIntro[chooseRow] = new char[(i - index) + 1];
                    for(int j = 0; j < chooseIntro[chooseRow].length; j++)
                        chooseIntro[chooseRow][j] = c[index + j];

                    chooseRow++;
                }
            }
            this.chooseInfo = new String[chooseInfo.length];
            for(i = 0; i < chooseInfo.length; i++)
                this.chooseInfo[i] = chooseInfo[i];

            // Menu state is set only after wrapping succeeds; more than five rows overflow
            // chooseIntro, the exception is swallowed and the menu is not opened.
            choosePoint = 0;
            isChooseMenu = true;
        }
        catch(Exception e) { }
    }

    /**
     * Draws the prompt panel with the options stacked above its bottom edge.
     */
    private void drawChooseMenu(Graphics gra)
    {
        Menu_Role.getInstance().drawUI(gra, 7, 232, 30, 176, 300);
        gra.setColor(0x22242c);
        // The text box shrinks by 32 per option beyond 4; two options give a height of 164.
        gra.fillRect(240, 40, 160, 100 - (chooseInfo.length - 4) * 32);
        gra.setColor(0x801b3f);
        gra.drawRect(240, 40, 160, 100 - (chooseInfo.length - 4) * 32);
        gra.setColor(0xffffff);
        byte i;
        for(i = 0; i < chooseRow; i++)
            gra.drawChars(chooseIntro[i], 0, chooseIntro[i].length, 320, (Data.FONT_SIZE_H + 2) * i + 42, 17);

        for(i = 0; i < chooseInfo.length; i++)
        {
            if(i == choosePoint)
                Menu_Role.getInstance().drawChooseBox(gra, 2, 126, 18, 257, i * 32 + (316 - chooseInfo.length * 32));
            gra.setColor(0xffffff);
            gra.drawString(chooseInfo[i], 320, (326 - chooseInfo.length * 32 - Data.FONT_SIZE_H_MID) + i * 32, 17);
        }

    }

    /**
     * Appends to the ring unless it already holds 39 messages, in which case the message is
     * dropped.
     */
    public void addMessage(short[] message)
    {
        // When end equals start, the count comes out as 40, not 39, so an empty queue still
        // accepts.
        if(messageIndex_end > messageIndex_start)
            messageLen = messageIndex_end - messageIndex_start;
        else
            messageLen = (messageIndex_end + messageInfo.length) - messageIndex_start;
        if(messageLen != messageInfo.length - 1)
        {
            messageInfo[messageIndex_end] = message;
            messageIndex_end = ++messageIndex_end >= messageInfo.length ? 0 : messageIndex_end;
        }
    }

    /**
     * Shows the head message and retires it when its budget runs out.
     */
    private void drawMessage(Graphics gra)
    {
        if(messageIndex_start != messageIndex_end)
        {
            Menu_Role.getInstance().drawUI(gra, 7, 220, 299, 200, 30);
            // The first element picks the layout: 0-3, 6 and 7 print a fixed text row, 4 an item
            // name and count, 5 a text row and a number; other codes draw only the background.
            switch(messageInfo[messageIndex_start][0])
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
                Draw.drawFonts(gra, WORD_INFO[messageInfo[messageIndex_start][0]], 5, 320, 314, 2);
                break;

            case 4:
                Draw.drawFonts(gra, WORD_INFO[4], 0, 240, 314, 1);
                Menu_Role.getInstance().drawItemName(gra, messageInfo[messageIndex_start][1], messageInfo[messageIndex_start][2], 296, 314, 1);
                // Item names are measured at 12 pixels per char to place the count after them.
                Draw.drawMathSymbol(gra, 3, Item.ITEM_NAME[messageInfo[messageIndex_start][1]][messageInfo[messageIndex_start][2] << 1].length * 12 + 329, 314, 1, 6);
                Draw.drawNum(gra, messageInfo[messageIndex_start][3], Item.ITEM_NAME[messageInfo[messageIndex_start][1]][messageInfo[messageIndex_start][2] << 1].length * 12 + 336, 314, 1, 6);
                break;

            case 5:
                Draw.drawFonts(gra, WORD_INFO[5], 0, 240, 314, 1);
                Draw.drawNum(gra, messageInfo[messageIndex_start][1], 330, 314, 1, 6);
                break;
            }
            if(messageIndex_end > messageIndex_start)
                messageLen = messageIndex_end - messageIndex_start;
            else
                messageLen = (messageIndex_end + messageInfo.length) - messageIndex_start;
            // The budget drops by the queue length, capped at 25: a lone message lasts 26 frames,
            // a queue of 5 moves on every 6 frames, 25 or more every 2.
            messageDuration -= messageLen > 25 ? 25 : messageLen;
            if(messageDuration < 0)
            {
                messageIndex_start = ++messageIndex_start >= messageInfo.length ? 0 : messageIndex_start;
                messageDuration = MESSAGE_DURATION_MX;
            }
        }
    }

    /**
     * Adding the same sprite twice does nothing. mySprite and its sort lists grow by 5 when full. A
     * fight sprite is also appended to fightSprite and gets its slot as fightSpriteId.
     */
    public void addSprite(S_MySprite ms)
    {
        // Duplicates are found by reference.
        for(short i = 0; i < mySprite_len; i++)
            if(ms == mySprite[i])
                return;

        mySprite_len++;
        if(mySprite_len > mySprite.length)
        {
            S_MySprite mySprite_n[] = new S_MySprite[mySprite.length + 5];
            System.arraycopy(mySprite, 0, mySprite_n, 0, mySprite.length);
            mySprite = mySprite_n;
            short spriteSort_n[] = new short[spriteSort.length + 5];
            System.arraycopy(spriteSort, 0, spriteSort_n, 0, spriteSort.length);
            spriteSort = spriteSort_n;
            short spriteSort_vs_n[] = new short[spriteSort.length];
            System.arraycopy(spriteSort_vs, 0, spriteSort_vs_n, 0, spriteSort_vs.length);
            spriteSort_vs = spriteSort_vs_n;
        }
        mySprite[mySprite_len - 1] = ms;
        // A new sprite is placed last in drawing order until the next spriteSort pass.
        spriteSort[mySprite_len - 1] = (short)(mySprite_len - 1);
        if(ms.isFightSprite)
        {
            fightSprite_len++;
            if(fightSprite_len > fightSprite.length)
            {
                S_FightSprite fightSprite_n[] = new S_FightSprite[fightSprite.length + 5];
                System.arraycopy(fightSprite, 0, fightSprite_n, 0, fightSprite.length);
                fightSprite = fightSprite_n;
                short fightSprite_vs_n[] = new short[fightSprite.length];
                System.arraycopy(fightSprite_vs, 0, fightSprite_vs_n, 0, fightSprite_vs.length);
                fightSprite_vs = fightSprite_vs_n;
            }
            fightSprite[fightSprite_len - 1] = (S_FightSprite)ms;
            fightSprite[fightSprite_len - 1].fightSpriteId = fightSprite_len - 1;
            fightSprite_vs[fightSprite_len - 1] = (short)(fightSprite_len - 1);
        }
    }

    /**
     * Removes a sprite from both registries and frees it.
     */
    public void removeSprite(S_MySprite ms)
    {
        if(ms.isFightSprite)
        {
            for(short i = 0; i < fightSprite_len; i++)
                if(fightSprite[i] == ms)
                {
                    // Later fight sprites shift down one slot.
                    System.arraycopy(fightSprite, i + 1, fightSprite, i, (fightSprite_len - i) - 1);
                    fightSprite_len--;
                    fightSprite[fightSprite_len] = null;
                    break;
                }

        }
        for(short i = 0; i < mySprite_len; i++)
            if(ms == mySprite[i])
            {
                ms.free();
                System.arraycopy(mySprite, i + 1, mySprite, i, (mySprite_len - i) - 1);
                mySprite_len--;
                mySprite[mySprite_len] = null;
                // Indices into mySprite have shifted, so the sort order is rebuilt as identity and
                // re-sorted; on an even tick spriteSort does nothing and the identity order stands
                // until the next odd tick.
                for(short k = 0; k < mySprite_len; k++)
                    spriteSort[k] = k;

                spriteSort();
                return;
            }

    }

    /**
     * Index of the first living fight sprite of type 8, or -1.
     */
    public static int getBossId()
    {
        for(int i = 0; i < fightSprite_len; i++)
            if(fightSprite[i].spriteType == 8 && fightSprite[i].hp > 0)
                return i;
        return -1;
    }

    /**
     * Index of the first fight sprite with the given type and spriteId, or -1.
     */
    public static int getSpriteId(int type, int index)
    {
        for(int i = 0; i < fightSprite_len; i++)
            if(fightSprite[i].spriteType == type && fightSprite[i].spriteId == index)
                return i;
        return -1;
    }

    /**
     * Heroes get the nearest hostile hurtable sprite closer than 30000; enemies get the hero's
     * fightSpriteId when it is within that range; other teams get -1.
     */
    public static int getNearbyEnemyId(S_FightSprite fs)
    {
        int distance_min = 30000;
        int id = -1;
        int i;
        switch(fs.team)
        {
        case S_FightSprite.TEAM_HERO:
            for(i = 0; i < fightSprite_len; i++)
                if(S_FightSprite.checkHostile(S_FightSprite.TEAM_HERO, fightSprite[i].team) && fightSprite[i].checkHurtable())
                {
                    int distance = fs.getDistance(fightSprite[i]);
                    if(distance < distance_min)
                    {
                        distance_min = distance;
                        id = i;
                    }
                }

            break;

        case S_FightSprite.TEAM_ENEMY:
            if(fs.getDistance(HeroControl.hero) < distance_min)
                id = HeroControl.hero.fightSpriteId;
            break;
        }
        return id;
    }

    /**
     * Maps a touch to a key code for the current state; 0 means no key.
     */
    @Override
    public int pointerPressedNoKeyBoard(int x, int y)
    {	
        switch(playState)
        {
        case STATE_PAUSE_MENU:
            return Menu_Role.getInstance().pointerPressedNoKeyBoard(x, y);

        case STATE_SCRIPT:
            // During scripts any touch returns 16 unless a choice UI is open; while the notice or
            // sign-in panel shows, only the 60x60 button at (290, 272) answers, with the 2048 code
            // update waits for.
            if(!isGetGoods && !isUpdate)
            {
                if(!isChooseBox && !isChooseMenu && !Menu_Role.isDrawTitles && !isOpenShop && (!isScriptMenu || scriptMenuIndex == 1) && !isSmsShop && GameMain.inRect(x, y, 0, 0, 640, 360))
                    return 16;
            } else
            if(GameMain.inRect(x, y, 290, 272, 60, 60))
                return 2048;
            break;

        case STATE_RIGHTSOFT_MENU:
            // SMS menu states 2 and 3 accept only the bottom-left corner; in other menu states the
            // four 100x97 tiles first select an entry and return 16 when touched again.
            if(Sms.getInstance().menuState == 2 || Sms.getInstance().menuState == 3)
            {
                if(GameMain.inRect(x, y, 0, 280, 60, 80))
                    return 8192;
            } else
            if(Sms.getInstance().menuState == 4 || Sms.getInstance().menuState == 1)
            {
                if(GameMain.inRect(170, 269, 100, 100))
                    return 4096;
                if(GameMain.inRect(370, 269, 100, 100))
                    return 8192;
            } else
            {
                if(GameMain.inRect(x, y, 220, 64, 100, 97))
                {
                    if(Sms.smsIndex == 0)
                        return 16;
                    Sms.smsIndex = 0;
                } else
                if(GameMain.inRect(x, y, 320, 64, 100, 97))
                {
                    if(Sms.smsIndex == 1)
                        return 16;
                    Sms.smsIndex = 1;
                } else
                if(GameMain.inRect(x, y, 220, 161, 100, 97))
                {
                    if(Sms.smsIndex == 2)
                        return 16;
                    Sms.smsIndex = 2;
                } else
                if(GameMain.inRect(x, y, 320, 161, 100, 97))
                {
                    if(Sms.smsIndex == 3)
                        return 16;
                    Sms.smsIndex = 3;
                } else
                if(GameMain.inRect(x, y, 183, 252, 60, 60))
                    return 4096;
                else
                if(GameMain.inRect(x, y, 398, 252, 60, 60))
                    return 8192;
            }
            break;

        default:
            break;
        }
        // These overlays are checked after the state branches and take any touch that fell
        // through.
        if(isOpenTip && GameMain.inRect(x, y, 0, 0, 640, 360))
            return 16;
        if(Menu_Role.isDrawTitles)
        {
            if(GameMain.inRect(x, y, 580, 300, 60, 60))
                return 8192;
            if(GameMain.inRect(x, y, 0, 0, 640, 360))
                return 16;
        }
        if(isSmsShop)
        {
            if(Sms.getInstance().menuState == 2 || Sms.getInstance().menuState == 3)
            {
                if(GameMain.inRect(x, y, 0, 280, 60, 80))
                    return 8192;
                else
                    return 0;
            }
            if(Sms.getInstance().menuState == 4 || Sms.getInstance().menuState == 1)
            {
                if(GameMain.inRect(170, 269, 100, 100))
                    return 4096;
                if(GameMain.inRect(370, 269, 100, 100))
                    return 8192;
                else
                    return 0;
            }
        }
        // An open shop hands touches to its own handler.
        if(isOpenShop)
            return Menu_Role.getInstance().pointerMenuShop(x, y);
        // SMS pages and the right-soft menu swallow other touches so they cannot reach the play
        // buttons.
        if((isSmsShop || playState == STATE_RIGHTSOFT_MENU || Menu_Role.getInstance().menuState == 7 && Menu_Role.getInstance().subState == 5) && (Sms.getInstance().menuState == 4 || Sms.getInstance().menuState == 1 || Sms.getInstance().menuState == 2 || Sms.getInstance().menuState == 3))
            return 0;
        if(playState == STATE_RIGHTSOFT_MENU)
            return 0;
        // Buttons are tested before the joystick.
        for(int i = 0; i < P_KEY.length; i++)
            if(GameMain.inRect(x, y, P_KEY[i][1], P_KEY[i][2], P_KEY[i][3], P_KEY[i][4]))
                return P_KEY[i][0];

        // virtual joystick centred at (90, 270), radius 90
        if(playState != STATE_PAUSE_MENU && Math.abs(x - 90) * Math.abs(x - 90) + Math.abs(y - 270) * Math.abs(y - 270) <= 8100)
        {
            // Stores the angle for analogue use, then maps it to one of eight codes in 45-degree
            // sectors with bounds at 23, 68, 113, 158, 203, 248, 293 and 338.
            int degree = Tools.getDegree(x - 90, y - 270);
            GameMain.getInstance().dirDegree = degree;
            if(degree >= 338 || degree < 23)
                return 1;
            if(degree >= 23 && degree < 68)
                return 5;
            if(degree >= 68 && degree < 113)
                return 4;
            if(degree >= 113 && degree < 158)
                return 6;
            if(degree >= 158 && degree < 203)
                return 2;
            if(degree >= 203 && degree < 248)
                return 10;
            if(degree >= 248 && degree < 293)
                return 8;
            if(degree >= 293 && degree < 338)
                return 9;
        }
        return 0;
    }

}
