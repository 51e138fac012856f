/*
 * A single full-screen canvas drives the game in a fixed-step loop. Each frame runs update, then
 * paints, then sleeps so the frame lasts 80 ms. Key and touch input is folded into the static bit
 * mask key, which screens read through isKeyHold and isKeyPressed. Screen changes are deferred:
 * stateChange stores the next screen, and the next update frees the current one and initialises
 * the new one. While a pause or SMS send is in progress the loop stops updating. The canvas also
 * draws the touch controls and a tiled fade transition, and it handles billing results.
 */
package cn.teldafen.dpcq2;

import android.view.KeyEvent;
import android.widget.Toast;

import java.util.HashMap;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mm.purchasesdk.OnPurchaseListener;

public final class GameMain extends Canvas implements Runnable, OnPurchaseListener {
  /**
   * The one instance, created lazily by getInstance.
   */
  private static GameMain gm;
  /**
   * The loop runs while this is true. quit clears it, and run then destroys the midlet.
   */
  private volatile boolean isGame;
  /**
   * Bit mask of held buttons. 1 is right, 2 left, 4 down, 8 up and 16 fire. 32 through 2048 are
   * the digit, star and hash keys, 4096 and 8192 are the soft keys, and 0x4000 is the delayed-fire
   * flag.
   */
  public static int key;
  /**
   * Angle used by drawPointerCmd to push the joystick knob off its centre.
   */
  public int dirDegree;
  /** 游戏暂停 */
  public static volatile boolean isPauseGame = false;
  /** 暂停界面 */
  private static boolean isPauseMenu = false;

  /**
   * When true, gameLoop neither paces frames nor adds to runtime.
   */
  private static boolean superMode = false;
  public static boolean isSmsReal = true;

  /**
   * curS is updated and rendered each frame. nextS is a pending screen that waits for the next
   * update to be swapped in.
   */
  private Screen curS, nextS;
  /** 游戏运行总时间 */
  private long runtime;

  int dragX, dragY;
  int tempDragX, tempDragY;

  /** 当前触摸点坐标 */
  private static int curPointerX = -1;
  /**
   * A value of -1 on either axis means no touch is active, so keyPointer and clean_key skip it.
   */
  private static int curPointerY = -1;

  public S_Effect_Large ui5800;

  /** 屏幕变色 */
  public boolean isScreenDark, isDrawScreenDark;
  /**
   * Index 0 is the tile size, 1 the number of rows, 2 the fade type, 3 the sweep pattern (0 to 7),
   * and 4 a progress counter that grows by 4 each drawn frame.
   */
  private int[] screenDarkArg = new int[5];

  /** 游戏运行时间 */
  public static int timeCount;

  /**
   * Number of keyFireDelay calls for which the fire flag is kept after the fire key is released.
   */
  private static final byte KEY_FIRE_DELAY_MX = 4;
  /** 按钮控制延时造成的攻击延时 */
  private byte keyFireDelayCount;
  public static final int LEFT_SOFT = -6;
  public static final int RIGHT_SOFT = -7;
  /** 每帧的运行时间 */
  public static final int RUN_TIME = 80;

  private int curKeyAction = -1;
  // 触屏物理按钮
  private static final short[][] P_KEY = new short[][] {};
  /**
   * The volume keys only change the level while this is true.
   */
  public static boolean isPlaySound = false;

  private GameMain() {
    /** 设置游戏是否全屏. */
    setFullScreenMode(true);
  }

  /**
   * The first call also runs init, so Logo becomes the current screen and World.loadRMS_sms runs
   * once.
   */
  public static GameMain getInstance() {
    if (gm == null) {
      gm = new GameMain();

      gm.init();
    }
    return gm;
  }

  public static void setSuperMode(boolean isSuperMode) {
    superMode = isSuperMode;
  }

  private void init() {
    // Set before setCurS so the loop started later by run will iterate.
    isGame = true;
    setCurS(Logo.getInstance());

    World.loadRMS_sms();
  }

  /** 切到后台时暂停游戏 */
  @Override
  protected void hideNotify() {
    // 发短信时不显示暂停界面
    if (!Sms.isSendMessage) {
      // Pausing stops the loop from updating. isPauseMenu keeps the pause screen up even after
      // showNotify resumes the loop.
      isPauseGame = true;
      isPauseMenu = true;
    }
    Sound.hideSoundNotify();
    // Clearing key means no button stays held across the switch to the background.
    GameMain.key = 0;
  }

  @Override
  protected void showNotify() {
    isPauseGame = false;
    GameMain.key = 0;
  }

  /** 打开链接，成功则退出游戏 */
  public void platformRequest(String url) {
    try {
      // If the platform request returns true the game quits. If it returns false the game pauses
      // as if hidden. Exceptions are swallowed.
      if (Midlet.s_midlet.platformRequest(url))
        quit();
      else
        hideNotify();
    } catch (Exception x) {
    }
  }

  /** 游戏退出 */
  public void quit() {
    Sound.hideSoundNotify();
    isGame = false;
  }

  /** 游戏主循环 */
  public void gameLoop() {
    while (isGame) {
      if (!isPauseGame) {
        long time_old = System.currentTimeMillis();
        {
          update();
          // 绘图
          repaint();
          // serviceRepaints blocks until paint finishes, so rendering never overlaps the next
          // update.
          serviceRepaints();
        }
        if (!superMode) {
          long elapsed = System.currentTimeMillis() - time_old;
          // At least RUN_TIME is counted per frame. A 30 ms frame adds 80 and sleeps 50. A 120 ms
          // frame adds 120 and does not sleep.
          runtime += elapsed > RUN_TIME ? elapsed : RUN_TIME;
          if (elapsed < RUN_TIME) {
            try {
              Thread.sleep(RUN_TIME - elapsed);
            } catch (Exception e) {
            }
          }
        }
      }
    }
  }

  /** 游戏逻辑 */
  private void update() {
    if (isPauseMenu) {
      // Any touch inside the 640x360 screen counts as pressing fire (16). Any nonzero key
      // dismisses the pause screen, redraws the menu and background, and restarts the current
      // sound. Without a key, update returns before timeCount advances.
      if (inRect(curPointerX, curPointerY, 0, 0, 640, 360)) {
        key = 16;
      }
      if (key != 0) {
        isPauseMenu = false;
        Menu_Role.isDraw = true;
        Play.freshBg();
        Sound.setSound(Sound.nCurrentSoundIndex);
        key = 0;
      } else {
        return;
      }
    }
    timeCount++;
    /* 状态转换 */
    if (nextS != null) {
      // The old screen is freed before the new one is initialised, so its resources are released
      // first.
      if (curS != null) {
        curS.free();
        curS = null;
      }
      curS = nextS;
      nextS = null;
      curS.init();
    }
    curS.update();
  }

  /**
   * Must be called once per frame. While fire is held the counter resets to 4. After release, the
   * next 4 calls set 0x4000 and the fifth clears it, so a short tap still reads as an attack for
   * several frames.
   */
  public void keyFireDelay() {
    // 16 为攻击键，0x4000 为延时攻击标记
    if (isKeyHold(16)) {
      keyFireDelayCount = KEY_FIRE_DELAY_MX;
    } else {
      if (keyFireDelayCount > 0) {
        keyFireDelayCount--;
        GameMain.key |= 0x4000;
      } else {
        GameMain.key &= ~0x4000;
      }
    }
  }

  /** 攻击键已用于对话或开箱时，取消延时攻击 */
  public void clearKeyFire() {
    keyFireDelayCount = 0;
    // Clears both the fire bit and the delay flag, so a press already used elsewhere cannot
    // trigger an attack.
    GameMain.key &= ~(16 | 0x4000);
  }

  /** 绘图 */
  private void render(Graphics gra) {
    // The pause screen draws a black fill and two centred lines around y 180 instead of the
    // current screen.
    if (isPauseMenu) {
      if (isGame) {
        /* 暂停背景 */
        Draw.fillRect(gra, 0, 0, 0, 640, 360);
        /* 暂停文字 */
        Draw.drawString(gra, "游戏暂停", 320, 180 - Data.FONT_SIZE_H, Graphics.HCENTER
            | Graphics.TOP, 0xffffff);
        Draw.drawString(gra, "按任意键继续", 320, 180, Graphics.HCENTER | Graphics.TOP, 0xffffff);
      }
    } else {
      curS.render(gra);
      /* 变黑 */
      if (isScreenDark || isDrawScreenDark) {
        drawScreenDark(gra);
      }
    }
  }

  /**
   * Draws an 8 by 5 grid of 80-pixel tiles covering 640x360. Each tile gets a black square centred
   * in it, and the square's width is clamped to 0 to 80. Type 1 starts the width at 80 and shrinks
   * it. Type -1 starts it at 0 and grows it, giving width = progress - order. The pattern sets
   * each tile's order: rows, columns, either direction, or diagonals. For example, with type -1,
   * pattern 2 and progress 40, column 3 gets width 37, offset (80-37)>>1 = 21 inside its tile.
   */
  private void drawScreenDark(Graphics g) {
    g.setClip(0, 0, 640, 360);
    g.setColor(0x000000);
    int width = 0;
    for (int i = 0; i < 8; i++) {
      for (int j = 0; j < screenDarkArg[1]; j++) {
        switch (screenDarkArg[2]) {
        case 1:
          width = screenDarkArg[0];
          break;
        case -1:
          width = 0;
          break;
        }
        switch (screenDarkArg[3]) {
        case 0:
          width += (j - screenDarkArg[4]) * screenDarkArg[2];
          if (width < 0) {
            width = 0;
          } else if (width > screenDarkArg[0]) {
            width = screenDarkArg[0];
          }
          break;
        case 1:
          width += (screenDarkArg[1] - j - screenDarkArg[4]) * screenDarkArg[2];
          if (width < 0) {
            width = 0;
          } else if (width > screenDarkArg[0]) {
            width = screenDarkArg[0];
          }
          break;
        case 2:
          width += (i - screenDarkArg[4]) * screenDarkArg[2];
          if (width < 0) {
            width = 0;
          } else if (width > screenDarkArg[0]) {
            width = screenDarkArg[0];
          }
          break;
        case 3:
          width += (8 - i - screenDarkArg[4]) * screenDarkArg[2];
          if (width < 0) {
            width = 0;
          } else if (width > screenDarkArg[0]) {
            width = screenDarkArg[0];
          }
          break;
        case 4:
          width += ((i + j >> 1) - screenDarkArg[4]) * screenDarkArg[2];
          if (width < 0) {
            width = 0;
          } else if (width > screenDarkArg[0]) {
            width = screenDarkArg[0];
          }
          break;
        case 5:
          width += ((8 - i + j >> 1) - screenDarkArg[4]) * screenDarkArg[2];
          if (width < 0) {
            width = 0;
          } else if (width > screenDarkArg[0]) {
            width = screenDarkArg[0];
          }
          break;
        case 6:
          width += ((screenDarkArg[1] + i - j >> 1) - screenDarkArg[4]) * screenDarkArg[2];
          if (width < 0) {
            width = 0;
          } else if (width > screenDarkArg[0]) {
            width = screenDarkArg[0];
          }
          break;
        case 7:
          width += ((8 - i + screenDarkArg[1] -j>> 1) - screenDarkArg[4]) * screenDarkArg[2];
          if (width < 0) {
            width = 0;
          } else if (width > screenDarkArg[0]) {
            width = screenDarkArg[0];
          }
          break;
        }
        g.fillRect(screenDarkArg[0] * i + (screenDarkArg[0] - width >> 1)
            , screenDarkArg[0] * j+(screenDarkArg[0] - width >> 1)
            , width, width);
      }
    }
    // Once progress passes 80, isScreenDark clears. Type -1 keeps drawing because of
    // isDrawScreenDark.
    screenDarkArg[4] += 4;
    if (screenDarkArg[4] > 80) {
      isScreenDark = false;
    }
    // Widens the clip again so later drawing is not clipped.
    g.setClip(0, 0, 30000, 30000);
  }
  

  /** 数字键、软键、#、* 保留原键值，其余转为游戏动作 */
  private int convertKey(int keyCode) {
    // Soft keys are matched by absolute value, so either sign is accepted. Every other key that is
    // not a digit, star or hash is turned into a game action.
    if ((keyCode >= '0' && keyCode <= '9') || (Math.abs(keyCode) == Math.abs(LEFT_SOFT)) || (Math.abs(keyCode) == Math.abs(RIGHT_SOFT))
        || keyCode == '#' || keyCode == '*')
      return keyCode;
    else
      return getGameAction(keyCode);
  }

  /** 改变状态 */
  public void setCurS(Screen screen) {
    // The screen is initialised immediately and the previous screen is not freed, unlike the
    // deferred swap in update.
    curS = screen;
    curS.init();
  }

  public void stateChange(Screen s) {
    nextS = s;
    // Clearing key stops the press that caused the change from acting on the new screen.
    GameMain.key = 0;
  }

  /** 清垃圾 */
  public void gc() {
    System.gc();
    // Resets the accumulated frame time.
    runtime = 0;
  }

  /** 设置屏幕变色参数 */
  public void setScreenDark(int type) {
     screenDarkArg[0] = 80;
    // 359 / 80 + 1 gives 5 rows, enough to cover 360 pixels with 80-pixel tiles.
    screenDarkArg[1] = 359 / screenDarkArg[0] + 1;
    screenDarkArg[2] = type;
    screenDarkArg[3] = Tools.getRandom(0, 7);
    screenDarkArg[4] = 0;
    isScreenDark = true;
    // Only type -1 keeps drawing after the animation ends, which leaves the screen dark.
    if(screenDarkArg[2] == -1) {
      isDrawScreenDark = true;
    } else {
      isDrawScreenDark = false;
    }
  }

  /** 键值转为按键位标记 */
  private static int keyTrans(int key) {
    // A digit key and its matching direction action share one bit. For example, '2' and UP both
    // map to 8, so the number pad and the direction pad act the same.
    int keyInfo = 0;
    switch (key) {

    case '1':
      keyInfo = 32;
      break;
    case '2':
    case Canvas.UP:
      keyInfo = 8;
      break;
    case '3':
      keyInfo = 64;
      break;
    case '4':
    case Canvas.LEFT:
      keyInfo = 2;
      break;
    case '5':
    case Canvas.FIRE:
      keyInfo = 16;
      break;
    case '6':
    case Canvas.RIGHT:
      keyInfo = 1;
      break;
    case '7':
      keyInfo = 128;
      break;
    case '8':
    case Canvas.DOWN:
      keyInfo = 4;
      break;
    case '9':
      keyInfo = 256;
      break;
    case '0':
      keyInfo = 512;
      break;
    case '*':
      keyInfo = 1024;
      break;
    case '#':
      keyInfo = 2048;
      break;
    default:
      if (Math.abs(key) == Math.abs(LEFT_SOFT)) {
        keyInfo = 4096;
      } else if (Math.abs(key) == Math.abs(RIGHT_SOFT)) {
        keyInfo = 8192;
      } else {
        keyInfo = 0;
      }
      break;
    }

    return keyInfo;
  }

  @Override
  public void keyReleased(int keyCode) {
    // Only the released key's bit is cleared. Other held keys stay set.
    key &= ~keyTrans(convertKey(keyCode));
  }

  /** 判断键盘按键是否长按 */
  public static boolean isKeyHold(int keyCode) {
    if ((key & keyCode) != 0) {
      return true;
    }
    return false;
  }

  /** 判断键盘按键是否单击 */
  public static boolean isKeyPressed(int keyCode) {
    if (isKeyHold(keyCode)) {
      // The bit is consumed, so a second isKeyPressed call for the same key returns false until
      // the key is set again.
      key &= ~keyCode;
      return true;
    }
    return false;
  }

  @Override
  public void run() {
    gameLoop();
    // Runs after the loop exits, on the loop's own thread.
    Midlet.s_midlet.destroyApp(true);
    Midlet.s_midlet = null;
  }

  @Override
  protected void paint(Graphics gra) {
    // Each paint renders into a new 640x360 offscreen image with the small font, then copies it to
    // the screen in one draw.
    Image image = Image.createImage(640, 360);
    Graphics graBuffer = image.getGraphics();
    graBuffer.setFont(Data.FONT_SMALL);
    render(graBuffer);
    gra.drawImage(image, 0, 0, 0);
  }

  /** 画其他东西 */
  public void drawOther(Graphics graphics) { }

  public void keyPointerOther() { }

  public void initUi_5800() {
    ui5800 = S_Effect_Large.loadEffect_large("u/vk");
    ui5800.setPosition(320, 360);
  }

  /** 触屏键抬起时参数设为0 */
  @Override
  protected void pointerReleasedAll() {
    // Any touch release clears every key bit and marks that no touch is active.
    key = 0;
    curPointerX = -1;
    curPointerY = -1;
  }

  private void clean_key(int x, int y) {
    // Clears only the bits the current screen maps to the release point.
    if (x != -1 && y != -1)
      key &= ~curS.pointerPressedNoKeyBoard(x, y);
  }

  /** 判断坐标是否在矩形内 */
  public static boolean inRect(int x, int y, int rectX, int rectY, int rectWidth,
      int rectHeight) {
    // The edges are inclusive: a rectangle at x 0 with width 640 accepts x = 640.
    if (x - rectX >= 0 && x - rectX <= rectWidth && y - rectY >= 0
        && y - rectY <= rectHeight) {
      return true;
    }
    return false;
  }

  /** 判断触屏是否在矩形内 */
  public static boolean inRect(int rectX, int rectY, int rectWidth, int rectHeight) {
    if (curPointerX - rectX >= 0 && curPointerX - rectX <= rectWidth
        && curPointerY - rectY >= 0 && curPointerY - rectY <= rectHeight) {
      return true;
    }
    return false;
  }

  @Override
  public void pointerPressed(int x, int y) {
    System.out.println(" curPointerX : " + x);
    // The press point is also stored as the drag origin before it is converted to keys.
    curPointerX = x;
    dragX = curPointerX;
    curPointerY = y;
    dragY = curPointerY;
    keyPointer();
  }


  /** 触屏抬起 */
  @Override
  public void pointerReleased(int x, int y) { clean_key(x, y); }

  /** 按下事件 */
  @Override
  protected void pointerPressed(int x, int y, boolean second) {
    // Second-pointer presses are used only during scene play. They are forwarded unless the screen
    // maps that point to fire.
    if (Play.playState == Play.STATE_SCENE)
      if ((curS.pointerPressedNoKeyBoard(x, y) & 16) == 0) {
        pointerPressed(x, y);
      }
  }

  private void keyPointer() {
    if (curPointerX != -1 && curPointerY != -1) {
      // Values 1, 2, 4 and 8, and the diagonals 5, 6, 9 and 10 (for example 9 = right + up), clear
      // all four direction bits first so the old direction is released. Other values are simply
      // ORed in.
      int tempKey = curS.pointerPressedNoKeyBoard(curPointerX, curPointerY);
      // 方向键（含斜向）按下时先清除原有方向
      switch (tempKey) {
      case 1:
      case 2:
      case 4:
      case 5:
      case 6:
      case 8:
      case 9:
      case 10:
        GameMain.key &= ~4;
        GameMain.key &= ~8;
        GameMain.key &= ~2;
        GameMain.key &= ~1;
        break;
      }
      GameMain.key |= tempKey;
    }
  }

  /** 按下时判断按下的键是否为触屏键，并触发相关按键的事件 */
  private boolean pointerPressed_check(short[][] keyInfo) {
    // Each row is {bits, x, y, width, height}. The first matching row wins.
    for (byte i = 0; i < keyInfo.length; i++) {
      if (inRect(curPointerX, curPointerY, keyInfo[i][1], keyInfo[i][2], keyInfo[i][3],
          keyInfo[i][4])) {
        GameMain.key |= keyInfo[i][0];
        return true;
      }
    }
    return false;
  }

  /** 抬起时判断抬起的键是否为触屏键，并触发相关按键的事件 */
  private boolean pointerReleased_check(short[][] keyInfo) {
    for (byte i = 0; i < keyInfo.length; i++) {
      if (inRect(curPointerX, curPointerY, keyInfo[i][1], keyInfo[i][2], keyInfo[i][3],
          keyInfo[i][4])) {
        GameMain.key &= ~keyInfo[i][0];
        return true;
      }
    }
    return false;
  }

  public void drawPointerUpDown(Graphics gra) {
    if (ui5800 == null) {
      initUi_5800();
    }
    
    // Both button images are loaded lazily on first draw. The second copy is mirrored and drawn
    // 304 pixels lower.
    if(Logo.button == null) {
      Logo.button = Tools.createImage("l/button");
    }
    gra.drawImage(Logo.button, 504, 0, 0);
    // 2 为水平镜像
    Draw.drawRegion(gra, Logo.button, 0, 0, Logo.button.getWidth(), Logo.button.getHeight(), 2, 504, 304);
  }


  public void drawUpDownLeftRight(Graphics gra) {
    // Only one direction frame is drawn, chosen in the order up, right, down, left. Frame 0 is the
    // idle pad.
    if ((key & 8) != 0) {
      ui5800.drawFrame(gra, 1, 90, 270);
    } else if ((key & 1) != 0) {
      ui5800.drawFrame(gra, 4, 90, 270);
    } else if ((key & 4) != 0) {
      ui5800.drawFrame(gra, 2, 90, 270);
    } else if ((key & 2) != 0) {
      ui5800.drawFrame(gra, 3, 90, 270);
    } else {
      ui5800.drawFrame(gra, 0, 90, 270);
    }
  }

  public void drawPointerCmd(Graphics gra) {
    if (ui5800 == null) {
      initUi_5800();
    }
    // With any direction held, base frame 38 is drawn at (90,270). Knob frame 39 is placed 64
    // times the cos or sin of dirDegree, divided by 1024, away from that point.
    if ((key & 8) != 0) {
      ui5800.drawFrame(gra, 38, 90, 270);
      ui5800.drawFrame(gra, 39, 90 + (64 * Tools.cos(dirDegree)) / 1024, 
         270 + (64 * Tools.sin(dirDegree)) / 1024);
    } else if ((key & 1) != 0) {
      ui5800.drawFrame(gra, 38, 90, 270);
      ui5800.drawFrame(gra, 39, 90 + (64 * Tools.cos(dirDegree)) / 1024, 
         270 + (64 * Tools.sin(dirDegree)) / 1024);
    } else if ((key & 4) != 0) {
      ui5800.drawFrame(gra, 38, 90, 270);
      ui5800.drawFrame(gra, 39, 90 + (64 * Tools.cos(dirDegree)) / 1024, 
         270 + (64 * Tools.sin(dirDegree)) / 1024);
    } else if ((key & 2) != 0) {
      ui5800.drawFrame(gra, 38, 90, 270);
      ui5800.drawFrame(gra, 39, 90 + (64 * Tools.cos(dirDegree)) / 1024, 
         270 + (64 * Tools.sin(dirDegree)) / 1024);
    } else {
      ui5800.drawFrame(gra, 0, 90, 270);
    }

    if ((key & 16) != 0) {
      ui5800.drawFrame(gra, 6, 520, 240);
    } else {
      ui5800.drawFrame(gra, 5, 520, 240);
    }

    for (int i = 0; i < 4; i++) {
      // A zero in column 2 selects frames 11 to 14 for the shortcut slots; otherwise frames 7 to
      // 10 are used.
      if (HeroControl.shortcutInfo[i][2] == 0) {
        ui5800.drawFrame(gra, 11 + i, 520, 240);
      } else {
        ui5800.drawFrame(gra, 7 + i, 520, 240);
      }
    }

    if (Sms.isPaySmsScene()) {
      if (HeroControl.shortcutInfo[5][2] == 0) {
        ui5800.drawFrame(gra, 36, 554, 40);
      } else {
        ui5800.drawFrame(gra, 37, 554, 40);
      }
    }

    if (HeroControl.getInstance().keyEat > 0) {
      ui5800.drawFrame(gra, 31, 36, 170);
    } else {
      ui5800.drawFrame(gra, 30, 36, 170);
    }

    // The animated paintXY is used only when all five HeroControl conditions hold. Otherwise
    // static frame 21 is drawn.
    if (HeroControl.currHeroIndex[1] != -1
        && !HeroControl.isEquipFire
        && !HeroControl.isCanNoChange
        && HeroControl.sp >= HeroControl.SP_MX 
        && HeroControl.currHeroIndex[0] < 5) {
      ui5800.paintXY(gra, 607, 160, 0);
    } else {
      ui5800.drawFrame(gra, 21, 607, 160);
    }
  }

  public void drawCmd(Graphics gra, boolean isMenu) {
    if (isMenu) {
      Menu_Role.uiTile.drawFrame(gra, 13, 632, 352);
    } else {
      ui5800.drawFrame(gra, 15, 26, 72);
      ui5800.drawFrame(gra, 16, 614, 72);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back and Menu pause the app and open their dialogs. The volume keys change soundLevel within
    // 0 to 8 only while sound is on and the pause screen is not showing. Returning true marks
    // every key as handled.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Midlet.s_midlet.pauseApp();
      Midlet.s_midlet.exitDialog();
    }
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      Midlet.s_midlet.pauseApp();
      Midlet.s_midlet.menuDialog();
    }
    if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
      if(isPlaySound && !isPauseMenu) {
        if(Sound.soundLevel > 0) {
          Sound.soundLevel--;
          Sound.setSound(Sound.nCurrentSoundIndex);
        }
      }
    } 
    if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      if(isPlaySound && !isPauseMenu) {
        if(Sound.soundLevel < 8) {
          Sound.soundLevel++;
          Sound.setSound(Sound.nCurrentSoundIndex);
        }
      }
    }
    return true;

  }

  @Override
  public void onBillingFinish(int code, HashMap info) {
    // Codes 102, 104 and 1001 count as a paid purchase and complete the SMS flow. Any other code
    // shows a failure message and moves the SMS menu to state 4.
    if (code == 102 || code == 104 || code == 1001) {
      Toast.makeText(Midlet.midlet, "支付成功", Toast.LENGTH_SHORT).show();
      Sms.getInstance().send_done();
    } else {
      Toast.makeText(Midlet.midlet, "支付失败", Toast.LENGTH_SHORT).show();
      Sms.getInstance().menuStateChange(4);
    }
  }

  /**
   * The remaining purchase callbacks are required by the listener but take no action.
   */
  @Override
  public void onAfterApply() {
  }

  @Override
  public void onAfterDownload() {
  }

  @Override
  public void onBeforeApply() {
  }

  @Override
  public void onBeforeDownload() {
  }

  @Override
  public void onInitFinish(int arg0) {
  }

  @Override
  public void onQueryFinish(int arg0, HashMap arg1) {
  }

  @Override
  public void onUnsubscribeFinish(int arg0) {
  }
}
