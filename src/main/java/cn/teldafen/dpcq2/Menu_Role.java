/*
 * Draws the menus and reads their keys, with the open screen in menuState and the cursor in point,
 * which render, keyList and the tap handlers share. Each tap handler returns the key value a tap
 * stands for: 16 confirm, 4096 buy, 8192 back, 0 nothing. update then reads keys through
 * GameMain.isKeyPressed. menuStateChange is the one path between screens: it resets subState and
 * calls Play.freshBg. isScript decides whether leaving a screen returns Play to the scene or only
 * closes the menu. The same class also draws the save slots, sound, help, about, loading, titles,
 * scene view and medicine tutorial screens.
 */
package cn.teldafen.dpcq2;

import javax.microedition.lcdui.Graphics;

/**
 * The menus drawn over the main menu and over play: the save slots, options, help, about and
 * loading screens; in play the pause menu (menuState 1 list, 2 status, 3 bag, 7 shop, 10 world
 * map; 0 closed), the right soft button's SMS goods, and the screens that scripts open.
 */
public final class Menu_Role {
	private static Menu_Role menuRole;
	/** The screen needs drawing again */
	public static boolean isDraw;
	/**
	 * Set by setTitles; cleared by drawTitles at the end of the roll or by keyTitles on the back
	 * key.
	 */
	public static boolean isDrawTitles;
	/** Glyph rows of the glyph sheet; [10][12] asks whether to quit */
	public static final short[][][] WORD_INFO = new short[11][][];
	static {
		// Only row 10 is filled here, with 13 slots of which only index 12 gets glyph ids; every
		// other row and slot stays null.
		WORD_INFO[10] = new short[13][];
		WORD_INFO[10][12] = new short[] { 226, 227, 228, 229, 230, 231 };
	}
	/** The item pictures and the menu marks */
	public static S_Effect_Large itemPic, uiTile;
	public static final String[] HELP = { "【操作】", "左下摇杆：行走", "右下火键：攻击、开宝箱", "四个技能键：消耗斗气施放",
			"左侧药键：服用最好的丹药", "火焰键：斗气满时变身", "左上键：游戏菜单", "右上键：商城", "【提示】", "连击越多，斗气越多",
			"每天登录领取签到奖励", "血莲丹可以原地复活" };
	/**
	 * Indexed by HeroControl.userIndex on the status screen and by the two rows of the hero
	 * choice.
	 */
	private static final String[] HERO_NAME = { "萧炎", "紫研" };
	/**
	 * The order must match the cases of update's menuState 1: 0 status, 1 bag, 2 shop, 3 map, 4
	 * save, anything after closes.
	 */
	private static final String[] MENU = { "状态", "物品", "商城", "地图", "保存", "返回" };
	/**
	 * Entry i shows hero.getInfo(i) for 0..7; entry 8 shows getBasicInfo(8) over getInfo(3), the
	 * value listed at entry 3.
	 */
	private static final String[] STAT = { "斗气回复", "暴击", "闪避", "生命上限", "攻击", "防御", "灵力", "机缘", "生命" };
	/**
	 * One page each, indexed by medicinePage, which keyScriptMenu advances.
	 */
	private static final String[] MEDICINE = { "炼药第一步：在背包中准备好药材。", "炼药第二步：用异火炼化药材，火候要稳。",
			"炼药第三步：丹药成形，失败也能得到药渣。" };
	/** The goods of the shop: {category, id} */
	private static final int[][] SHOP = { { 3, 0 }, { 3, 1 }, { 3, 2 }, { 3, 4 }, { 3, 5 }, { 3, 22 } };
	/**
	 * point stays within 0..n-1 through keyList and menuUpdate, and subState is reset by every
	 * menuStateChange.
	 */
	public int menuState, subState, point;
	/** The shop's SMS money pack is up */
	public boolean isSmsMoney;
	/**
	 * When true, close does not send Play back to the scene, and back closes the whole menu
	 * instead of returning to the list.
	 */
	private boolean isScript;
	private String[] titles;
	/**
	 * titleTime counts draws of the titles, and savedTime counts updates left to show the save
	 * message.
	 */
	private int titleTime, medicinePage, savedTime;

	public static Menu_Role getInstance() {
		if (menuRole == null)
			menuRole = new Menu_Role();
		return menuRole;
	}

	/**
	 * Each sheet loads only while still null, so calling this again keeps the loaded ones.
	 */
	public void loadUI() {
		if (uiTile == null)
			uiTile = S_Effect_Large.loadEffect_large("u/tile");
		if (itemPic == null)
			itemPic = S_Effect_Large.loadEffect_large("u/item");
	}

	/** A panel; type 7 the dark one, 1 a cell. */
	public void drawUI(Graphics g, int type, int x, int y, int w, int h) {
		// Type 7 is the dark panel with a gold border and any other type the lighter cell; the
		// border uses w-1 and h-1 so it stays inside the w by h box.
		Draw.fillRect(g, type == 7 ? 0x1c1f2e : 0x3a3350, x, y, w, h);
		g.setColor(type == 7 ? 0xc9a24a : 0x8c7bb8);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/** The cursor: type 0 a frame, 2 a bar. */
	public void drawChooseBox(Graphics g, int type, int w, int h, int x, int y) {
		// Type 2 fills a bar; any other type draws two nested outlines, the outer one reaching w+1
		// by h+1 pixels.
		if (type == 2) {
			Draw.fillRect(g, 0x7a4a1a, x, y, w, h);
		} else {
			g.setColor(0xffee55);
			g.drawRect(x, y, w, h);
			g.drawRect(x + 1, y + 1, w - 2, h - 2);
		}
	}

	public void drawButton(Graphics g, int x, int y, int w, int h, String word) {
		// Inset by 2 px on every side; the text is centred by moving the TOP anchor up half a line
		// height.
		Draw.fillRect(g, 0x5a3d1e, x + 2, y + 2, w - 4, h - 4);
		g.setColor(0xf9da90);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
		g.drawString(word, x + w / 2, y + h / 2 - Data.FONT_SIZE_H_MID, Graphics.HCENTER | Graphics.TOP);
	}

	private void drawRow(Graphics g, int x, int y, int w, int h, String s, boolean isChosen, int color) {
		// The bar goes first so the text lies over it.
		if (isChosen)
			drawChooseBox(g, 2, w, h, x, y);
		g.setColor(color);
		g.drawString(s, x + w / 2, y + h / 2 - Data.FONT_SIZE_H_MID, Graphics.HCENTER | Graphics.TOP);
	}

	public void drawMenuBG(Graphics g, int x, int y, int w, int h, boolean isTitle) {
		drawUI(g, 7, x, y, w, h);
		if (isTitle)
			Draw.fillRect(g, 0x6b4a22, x + 4, y + 4, w - 8, 24);
	}

	/** The yes and no buttons at the bottom of a panel. */
	public void drawYorN(Graphics g, int x, int y, int w, int h) {
		// Both 60 px buttons start 45 px above the panel's bottom, so they stick out 15 px below
		// it, and the left one starts 14 px left of the panel.
		drawButton(g, x - 14, y + h - 45, 60, 60, "是");
		drawButton(g, x + w - 44, y + h - 45, 60, 60, "否");
	}

	/** The save slots (0), continue or delete (1), delete confirm (2) and the hero choice (3). */
	public void drawRMS(Graphics g, int state, int point) {
		drawMenuBG(g, 180, 70, 280, 215, true);
		// Indexed by state, so state must be 0..3.
		String[] title = { "选择存档", "存档" + (World.curRmsIndex + 1), "确定删除存档？", "选择主角" };
		Draw.drawString(g, title[state], 320, 78, Graphics.HCENTER | Graphics.TOP, 0xffffff);
		for (int i = 0; i < 2; i++)
			switch (state) {
			case 0:
				// info[0] of 0 shows the slot as empty; otherwise info[1] is shown as the level
				// and info[2] picks the entry of World.worldName.
				int[] info = World.rmsLoaderInfo[i];
				drawRow(g, 227, 107 + i * 80, 183, 76, "存档" + (i + 1) + "  " + (info[0] == 0 ? "空" : "Lv." + info[1]
						+ "  " + World.worldName[info[2]]), point == i, 0xffffff);
				break;
			case 1:
				drawRow(g, 240, 100 + i * 90, 160, 70, i == 0 ? "继续游戏" : "删除存档", point == i, 0xffffff);
				break;
			case 2:
				drawRow(g, 239, 130 + i * 69, 160, 67, i == 0 ? "是" : "否", point == i, 0xffffff);
				break;
			case 3:
				drawRow(g, 210, 113 + i * 81, 220, 79, HERO_NAME[i], point == i, 0xffffff);
				break;
			}
		drawButton(g, 192, 282, 58, 58, "确定");
		drawButton(g, 391, 282, 58, 58, "返回");
	}

	public void drawSound(Graphics g) {
		drawMenuBG(g, 200, 110, 240, 180, true);
		Draw.drawString(g, "音乐", 320, 118, Graphics.HCENTER | Graphics.TOP, 0xffffff);
		drawButton(g, 224, 143, 54, 61, "关");
		drawButton(g, 363, 143, 54, 61, "开");
		Draw.drawString(g, GameMain.isPlaySound ? "开" : "关", 320, 165, Graphics.HCENTER | Graphics.TOP, 0xffee55);
		drawButton(g, 361, 225, 56, 56, "返回");
	}

	/** Left turns the music off, right on. */
	public void keySound() {
		// Key 2 turns the music off and hides its notice; key 1 turns it on and plays
		// Sound.nCurrentSoundIndex again.
		if (GameMain.isKeyPressed(2)) {
			GameMain.isPlaySound = false;
			Sound.hideSoundNotify();
		} else if (GameMain.isKeyPressed(1)) {
			GameMain.isPlaySound = true;
			Sound.setSound(Sound.nCurrentSoundIndex);
		}
	}

	private void drawPage(Graphics g, String title, String[] lines, int point) {
		drawMenuBG(g, 150, 70, 330, 250, true);
		Draw.drawString(g, title, 270, 78, Graphics.HCENTER | Graphics.TOP, 0xffffff);
		// Up to five lines from point, 36 px apart; the arrow buttons are only drawn here, and the
		// caller moves point.
		for (int i = 0; i < 5 && point + i < lines.length; i++)
			Draw.drawString(g, lines[point + i], 165, 115 + i * 36, Graphics.LEFT | Graphics.TOP, 0xffffff);
		drawButton(g, 398, 88, 67, 94, "▲");
		drawButton(g, 398, 183, 69, 80, "▼");
		drawButton(g, 399, 265, 50, 50, "返回");
	}

	public void drawHelp(Graphics g, int point) {
		drawPage(g, "帮助", HELP, point);
	}

	public void drawAbout(Graphics g, int point) {
		drawPage(g, "关于", Menu.About, point);
	}

	public void drawLoading(Graphics g, int step) {
		Draw.fillRect(g, 0, 0, 0, 640, 360);
		// The tip is wrapped to 440 px, and the panel grows by one line height plus 4 for each
		// line.
		char[][] lines = Dialog.wrap(Play.tips[Play.tipIndex], 440);
		drawUI(g, 7, 90, 110, 460, 30 + lines.length * (Data.FONT_SIZE_H + 4));
		g.setColor(0xf9da90);
		g.drawString("小提示", 110, 118, 20);
		g.setColor(0xffffff);
		for (int i = 0; i < lines.length; i++)
			g.drawChars(lines[i], 0, lines[i].length, 100, 136 + i * (Data.FONT_SIZE_H + 4), 20);
		drawUI(g, 1, 170, 300, 300, 14);
		// The bar is 296 px wide at step 10; step 5 fills 148 px.
		Draw.fillRect(g, 0xe0a030, 172, 302, 296 * step / 10, 10);
		Draw.drawString(g, "载入中…", 320, 320, Graphics.HCENTER | Graphics.TOP, 0xffffff);
	}

	public void drawItemName(Graphics g, int cat, int id, int x, int y, int align) {
		char[] name = Item.ITEM_NAME[cat][id << 1];
		g.setColor(Item.getItemColor(cat, id));
		// Align 2 centres, 0 aligns right and anything else aligns left; y is moved up half a line
		// so it marks the text's middle.
		g.drawChars(name, 0, name.length, x, y - Data.FONT_SIZE_H_MID, align == 2 ? Graphics.HCENTER | Graphics.TOP
				: align == 0 ? Graphics.RIGHT | Graphics.TOP : Graphics.LEFT | Graphics.TOP);
	}

	/** Opens the pause menu on its list. */
	public void setMenu() {
		// isScript false makes closing this menu return Play to the scene.
		isScript = false;
		point = 0;
		menuStateChange(1);
	}

	/** Keeps point inside the entries of a screen. */
	public void menuUpdate(int state) {
		int n = state == 10 ? World.worldName.length : state == 3 ? HeroControl.items.length : state == 7 ? SHOP.length
				: MENU.length;
		// On an empty bag n is 0, so min gives -1 and max raises it back to 0.
		point = Math.max(0, Math.min(point, n - 1));
	}

	public void menuStateChange(int state) {
		menuState = state;
		subState = 0;
		// Closing also clears Play's world map and script menu flags.
		if (state == 0) {
			Play.isWorldmap = false;
			Play.isScriptMenu = false;
		}
		Play.freshBg();
	}

	private void close() {
		menuStateChange(0);
		if (!isScript)
			Play.getInstance().stateChange(Play.STATE_SCENE);
	}

	/** Up and down move point over n entries; true on a confirm. */
	private boolean keyList(int n) {
		// Key 8 moves up and key 4 moves down. A confirm counts only when neither is pressed, and
		// 16 and 4096 are passed as one mask.
		if (GameMain.isKeyPressed(8))
			point = Math.max(0, point - 1);
		else if (GameMain.isKeyPressed(4))
			point = Math.min(n - 1, point + 1);
		else
			return GameMain.isKeyPressed(16 | 4096);
		return false;
	}

	public void update() {
		if (savedTime > 0)
			savedTime--;
		switch (menuState) {
		case 1:
			if (GameMain.isKeyPressed(8192))
				close();
			else if (keyList(MENU.length))
				switch (point) {
				case 0:
					menuStateChange(2);
					break;
				case 1:
					// The bag list uses point as an item index, so it starts at the first item.
					point = 0;
					menuStateChange(3);
					break;
				case 2:
					setShop();
					break;
				case 3:
					Play.getInstance().openMap();
					break;
				case 4:
					// Slot 0 saves under "dpcq2_1" and any other slot under "dpcq2_2"; savedTime
					// of 20 keeps the message up for 20 updates.
					World.getInstance().saveRMS(World.curRmsIndex == 0 ? "dpcq2_1" : "dpcq2_2");
					savedTime = 20;
					break;
				default:
					close();
				}
			break;
		case 2:
			// The mask 12304 is the same one Dialog.keyUpdate uses; the list comes back on entry
			// 0, Status.
			if (GameMain.isKeyPressed(12304))
				back(0);
			break;
		case 3:
			if (GameMain.isKeyPressed(8192))
				back(1);
			else if (keyList(HeroControl.items.length) && HeroControl.items.length > 0) {
				short[] item = HeroControl.items[point];
				// Using an item can remove its row, so menuUpdate pulls point back in. For
				// example, with 3 items, point 2 and the last of that item used, 2 rows remain and
				// point becomes 1.
				HeroControl.getInstance().useItem(item[0], item[1]);
				menuUpdate(3);
			}
			break;
		case 7:
			keyShop();
			break;
		case 10:
			if (GameMain.isKeyPressed(8192))
				menuStateChange(0);
			else if (keyList(World.worldName.length)) {
				menuStateChange(0);
				// The menu closes before the jump, which goes to the three values of
				// World.worldEntry for the chosen world.
				Script.travel(point, World.worldEntry[point][0], World.worldEntry[point][1], World.worldEntry[point][2]);
			}
			break;
		}
	}

	/** From a screen of the pause menu back to its list at entry. */
	private void back(int entry) {
		// A screen that a script opened closes outright instead of going back to the list.
		if (isScript) {
			menuStateChange(0);
			return;
		}
		point = entry;
		menuStateChange(1);
	}

	public void render(Graphics g) {
		switch (menuState) {
		// Cases 1 to 3 break to the shared back button below, at the same rect that the tap
		// handler tests; 7 and 10 return first.
		case 1:
			drawMenuBG(g, 240, 30, 160, 300, true);
			Draw.drawString(g, "菜单", 320, 38, Graphics.HCENTER | Graphics.TOP, 0xffffff);
			for (int i = 0; i < MENU.length; i++)
				drawRow(g, 250, 64 + i * 42, 140, 38, MENU[i], point == i, 0xffffff);
			if (savedTime > 0)
				Draw.drawString(g, "保存成功", 320, 336, Graphics.HCENTER | Graphics.TOP, 0x66ff66);
			break;
		case 2:
			drawMenuBG(g, 160, 30, 320, 300, true);
			Draw.drawString(g, HERO_NAME[HeroControl.userIndex] + "  Lv." + HeroControl.lv, 320, 38, Graphics.HCENTER
					| Graphics.TOP, 0xffffff);
			S_Hero hero = HeroControl.hero;
			for (int i = 0; i < STAT.length; i++)
				Draw.drawString(g, STAT[i] + "  " + (i == 8 ? hero.getBasicInfo(8) + "/" + hero.getInfo((byte) 3) : hero
						.getInfo((byte) i)), 180, 66 + i * 24, 20, 0xffffff);
			Draw.drawString(g, "斗气  " + HeroControl.sp + "/" + HeroControl.SP_MX + "    金钱  " + HeroControl.money, 180,
					66 + STAT.length * 24, 20, 0xffffff);
			break;
		case 3:
			drawMenuBG(g, 160, 30, 320, 300, true);
			Draw.drawString(g, "物品", 320, 38, Graphics.HCENTER | Graphics.TOP, 0xffffff);
			// Eight rows show at a time, and first keeps the cursor on the last visible row; point
			// 10 gives first 3 and shows rows 3 to 10.
			int first = Math.max(0, point - 7);
			for (int i = first; i < HeroControl.items.length && i < first + 8; i++) {
				short[] item = HeroControl.items[i];
				if (i == point)
					drawChooseBox(g, 2, 300, 30, 170, 66 + (i - first) * 32);
				itemPic.drawFrame(g, item[1] % 17, 186, 81 + (i - first) * 32);
				drawItemName(g, item[0], item[1], 210, 81 + (i - first) * 32, 1);
				Draw.drawString(g, "x" + item[2], 460, 74 + (i - first) * 32, Graphics.RIGHT | Graphics.TOP, 0xffffff);
			}
			break;
		case 7:
			drawShop(g, false);
			return;
		case 10:
			drawMenuBG(g, 220, 40, 200, 40 + World.worldName.length * 34, true);
			Draw.drawString(g, "世界地图", 320, 48, Graphics.HCENTER | Graphics.TOP, 0xffffff);
			for (int i = 0; i < World.worldName.length; i++)
				drawRow(g, 230, 76 + i * 34, 180, 32, World.worldName[i], point == i, i == World.worldIndex ? 0xffee55
						: 0xffffff);
			return;
		default:
			return;
		}
		drawButton(g, 560, 290, 80, 70, "返回");
	}

	/** The taps of the pause menu: a row is chosen by its first tap and opened by its second. */
	public int pointerPressedNoKeyBoard(int x, int y) {
		if (menuState == 7)
			return pointerMenuShop(x, y);
		if (GameMain.inRect(x, y, 560, 290, 80, 70))
			return 8192;
		int row = -1;
		// The rect is MENU.length*42-1 tall, so the row is 0..5; a tap at y 150 gives (150-64)/42
		// = 2, the shop.
		if (menuState == 1 && GameMain.inRect(x, y, 250, 64, 140, MENU.length * 42 - 1))
			row = (y - 64) / 42;
		else if (menuState == 3 && GameMain.inRect(x, y, 170, 66, 300, 8 * 32))
			row = Math.max(0, point - 7) + (y - 66) / 32;
		if (row < 0 || row >= (menuState == 1 ? MENU.length : HeroControl.items.length))
			return 0;
		// A tap on the row already chosen confirms it with 16; a tap on another row only moves
		// point.
		if (row == point)
			return 16;
		point = row;
		return 0;
	}

	/** Opens the shop that sells for money, from a script or from the pause menu. */
	public void setShop() {
		// A shop opened by a script keeps isScript, so its back key closes the menu instead of
		// returning to the list.
		isScript = Play.isOpenShop;
		point = 0;
		isSmsMoney = false;
		menuStateChange(7);
	}

	public void drawShop(Graphics g, boolean isScriptShop) {
		drawMenuBG(g, 170, 20, 300, 330, true);
		Draw.drawString(g, "商城    金钱 " + HeroControl.money, 320, 28, Graphics.HCENTER | Graphics.TOP, 0xffffff);
		for (int i = 0; i < SHOP.length; i++) {
			if (i == point)
				drawChooseBox(g, 2, 280, 34, 180, 56 + i * 36);
			drawItemName(g, SHOP[i][0], SHOP[i][1], 190, 73 + i * 36, 1);
			Draw.drawString(g, Item.ITEM_LIST[SHOP[i][0]][SHOP[i][1]][2] + "金", 450, 64 + i * 36, Graphics.RIGHT
					| Graphics.TOP, 0xffee55);
		}
		drawButton(g, 190, 280, 80, 56, "购买");
		drawButton(g, 370, 280, 80, 56, "返回");
		// The SMS money pack is drawn over the shop.
		if (isSmsMoney)
			Sms.getInstance().drawSmsShop(g);
	}

	public int pointerMenuShop(int x, int y) {
		if (isSmsMoney) {
			int state = Sms.getInstance().menuState;
			// While the money pack is open, SMS states 1 and 4 map their buy and back buttons. Any
			// state above 1 also maps the bottom-left corner to back, and in state 3 any other tap
			// confirms.
			if ((state == 1 || state == 4) && GameMain.inRect(x, y, 170, 269, 100, 60))
				return 4096;
			if ((state == 1 || state == 4) && GameMain.inRect(x, y, 370, 269, 100, 60) || state > 1
					&& GameMain.inRect(x, y, 0, 280, 60, 80))
				return 8192;
			return state == 3 ? 16 : 0;
		}
		if (GameMain.inRect(x, y, 190, 280, 80, 56))
			return 4096;
		if (GameMain.inRect(x, y, 370, 280, 80, 56))
			return 8192;
		// (y-56)/36 picks the goods row, and a second tap on it confirms.
		if (GameMain.inRect(x, y, 180, 56, 280, SHOP.length * 36 - 1)) {
			int row = (y - 56) / 36;
			if (row == point)
				return 16;
			point = row;
		}
		return 0;
	}

	/** The shop's keys: buy for money, or, short of money, the SMS money pack. */
	public void keyShop() {
		if (isSmsMoney) {
			// Keys go to Sms while the pack is open; once keySmsShop returns false the pack closes
			// and subState goes back to 0.
			if (!Sms.getInstance().keySmsShop()) {
				isSmsMoney = false;
				subState = 0;
			}
			return;
		}
		if (GameMain.isKeyPressed(8192)) {
			// A script's shop clears Play.isOpenShop and closes; otherwise the list comes back on
			// entry 2, the shop.
			if (isScript) {
				Play.isOpenShop = false;
				menuStateChange(0);
			} else {
				back(2);
			}
		} else if (keyList(SHOP.length)) {
			int[] goods = SHOP[point];
			int price = Item.ITEM_LIST[goods[0]][goods[1]][2];
			// For example, with 100 money the goods {3, 1} at price 50 leave 50, and addItem adds
			// to a matching row in the bag. When money is short, the SMS money pack opens with
			// subState 5.
			if (HeroControl.money >= price) {
				HeroControl.getInstance().addMoney(-price);
				HeroControl.getInstance().addItem(Item.getNewItemInfo(goods[0], goods[1], 1));
				Play.getInstance().addMessage(new short[] { 4, (short) goods[0], (short) goods[1], 1 });
			} else {
				isSmsMoney = true;
				subState = 5;
				Sms.getInstance().setSmsShop(Sms.smsArrayMoney, 2);
			}
		}
	}

	/** The right soft button's four SMS goods, or the purchase under way. */
	public void drawRightsoftMenu(Graphics g) {
		// While a purchase is under way, its screen replaces the grid.
		if (Sms.getInstance().menuState != 0) {
			Sms.getInstance().drawSmsShop(g);
			return;
		}
		drawMenuBG(g, 200, 30, 240, 300, true);
		Draw.drawString(g, "商城", 320, 38, Graphics.HCENTER | Graphics.TOP, 0xffffff);
		for (int i = 0; i < 4; i++) {
			// Cells form a 2 by 2 grid, with i&1 the column and i>>1 the row; i 3 sits at x 320, y
			// 161.
			int x = 220 + (i & 1) * 100, y = 64 + (i >> 1) * 97;
			drawUI(g, 1, x + 2, y + 2, 96, 93);
			if (i == Sms.smsIndex)
				drawChooseBox(g, 0, 95, 92, x + 2, y + 2);
			Draw.drawString(g, Sms.getName(Sms.smsArray[i]), x + 50, y + 38, Graphics.HCENTER | Graphics.TOP, 0xffffff);
		}
		drawButton(g, 183, 252, 60, 60, "购买");
		drawButton(g, 398, 252, 60, 60, "返回");
	}

	public void keyRightsoftMenu() {
		Sms sms = Sms.getInstance();
		// While Sms is in a purchase, keys go to it; otherwise a confirm starts the purchase of
		// Sms.smsIndex and the back key returns to the scene.
		if (sms.menuState != 0) {
			sms.keySmsShop();
		} else if (GameMain.isKeyPressed(16 | 4096)) {
			sms.setSmsShop(Sms.smsArray, Sms.smsIndex);
		} else if (GameMain.isKeyPressed(8192)) {
			Play.getInstance().stateChange(Play.STATE_SCENE);
		}
	}

	public void setTitles(String[] lines) {
		titles = lines;
		titleTime = 0;
		isDrawTitles = true;
	}

	/** The titles roll up over black; they close at their end or on the close button. */
	public void drawTitles(Graphics g) {
		Draw.fillRect(g, 0, 0, 0, 640, 360);
		// Lines are 40 px apart and rise 2 px each draw from the screen's bottom edge.
		for (int i = 0; i < titles.length; i++)
			Draw.drawString(g, titles[i], 320, 360 - titleTime * 2 + i * 40, Graphics.HCENTER | Graphics.TOP, i == 0 ? 0xffee55
					: 0xffffff);
		drawButton(g, 580, 300, 60, 60, "关闭");
		// titleTime rises in the draw itself; with 5 lines the titles end when titleTime*2 passes
		// 600, at titleTime 301.
		if (++titleTime * 2 > 400 + titles.length * 40)
			isDrawTitles = false;
	}

	public void keyTitles() {
		if (GameMain.isKeyPressed(8192))
			isDrawTitles = false;
		else if (GameMain.isKeyPressed(16))
			titleTime += 20;
	}

	/** The whole scene seen from above, the hero a white dot; a tap closes it. */
	public void drawView(Graphics g) {
		Draw.fillRect(g, 0x101018, 0, 0, 640, 360);
		Draw.drawString(g, World.sceneName + " · " + World.sceneName1, 320, 12, Graphics.HCENTER | Graphics.TOP, 0xffee55);
		// Scale is at least 1; a 1600 by 480 map gives max(2, 1)+1 = 3, so it is drawn 533 px wide
		// from x 54.
		int scale = Math.max(1, Math.max(Map.getInstance().mapWidth / 560, Map.getInstance().mapHeight / 300) + 1);
		int x = 320 - Map.getInstance().mapWidth / scale / 2, y = 40;
		Map.getInstance().drawSmall(g, x, y, scale);
		// A 5 by 5 dot centred on the hero's scaled position.
		Draw.fillRect(g, 0xffffff, x + HeroControl.hero.px / scale - 2, y + HeroControl.hero.py / scale - 2, 5, 5);
	}

	/** A script's menu: 1 the medicine tutorial, 0 the hero's status. */
	public void setScriptMenu(int index) {
		// Index 1 only resets the tutorial page; index 0 opens the status screen as a script
		// screen.
		medicinePage = 0;
		if (index == 0) {
			isScript = true;
			menuStateChange(2);
		}
	}

	public void keyScriptMenu() {
		// Any index other than 1 runs the normal menu keys, so the status screen's confirm closes
		// it through back.
		if (Play.scriptMenuIndex != 1) {
			update();
		} else if (GameMain.isKeyPressed(8192) || GameMain.isKeyPressed(16 | 4096) && ++medicinePage >= MEDICINE.length) {
			Play.isScriptMenu = false;
		}
	}

	public void drawMakeMedicineScript(Graphics g) {
		drawMenuBG(g, 120, 60, 400, 220, true);
		Draw.drawString(g, "炼药教程  " + (medicinePage + 1) + "/" + MEDICINE.length, 320, 68, Graphics.HCENTER
				| Graphics.TOP, 0xffffff);
		itemPic.drawFrame(g, 16, 320, 150);
		// The min keeps the index in range when the last confirm has pushed medicinePage to the
		// page count.
		char[][] lines = Dialog.wrap(MEDICINE[Math.min(medicinePage, MEDICINE.length - 1)].toCharArray(), 360);
		g.setColor(0xffffff);
		for (int i = 0; i < lines.length; i++)
			g.drawChars(lines[i], 0, lines[i].length, 140, 200 + i * (Data.FONT_SIZE_H + 4), 20);
		Draw.drawString(g, "点击屏幕继续", 320, 256, Graphics.HCENTER | Graphics.TOP, 0xf9da90);
	}
}
