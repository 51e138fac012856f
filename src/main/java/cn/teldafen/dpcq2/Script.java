package cn.teldafen.dpcq2;

import javax.microedition.lcdui.Graphics;

/**
 * Scene scripts and exits. A script is a block of the scene file from "script KEY" to "end" (KEY:
 * init, trigger CODE, npc ID, sign N); "exit CODE SCENE X Y DIR" lines lead trigger tiles to
 * other scenes. A script runs in Play's script state, one command after another, and waits while a
 * dialog, a choice, a walk or a screen it opened is up; "play" lets it go on during play.
 */
public final class Script {
	private static Script script;
	/** The running script goes on during play */
	public static boolean isSceneScript;
	private String[] lines;
	private int pc = -1;
	private int wait;
	/** The answer of the last choice */
	private int choice;
	private boolean isChoosing;
	private String[] boxLabel;
	private S_MySprite walker;
	private int walkLeft;
	private byte walkDir;

	public static Script getInstance() {
		if (script == null)
			script = new Script();
		return script;
	}

	private boolean isRunning() {
		return pc >= 0;
	}

	/** Starts the script of the scene file's block "script KEY"; false when there is none. */
	private boolean start(String key) {
		for (int i = 0; i < World.sceneLines.length; i++)
			if (World.sceneLines[i].equals("script " + key)) {
				int end = i + 1;
				while (!World.sceneLines[end].equals("end"))
					end++;
				lines = new String[end - i - 1];
				System.arraycopy(World.sceneLines, i + 1, lines, 0, lines.length);
				pc = 0;
				wait = 0;
				isSceneScript = isChoosing = false;
				boxLabel = null;
				walker = null;
				return true;
			}
		return false;
	}

	/** The scene's start script; what the last scene's scripts set on the screen ends. */
	public void checkSceneInit() {
		pc = -1;
		Play.reduceHp = Play.isCover = Play.isDrawFace = Play.isNoDrawCmd = Play.isScriptDrawCmd = false;
		Play.setViewPoint(0, 0, false);
		Play.getInstance().setTimeCount(0, 0);
		start("init");
	}

	/** The hero stepped on a trigger tile: its exit, else its script. */
	public void checkScene(byte info) {
		if (Play.playState != Play.STATE_SCENE || isRunning())
			return;
		for (int i = 0; i < World.sceneLines.length; i++)
			if (World.sceneLines[i].startsWith("exit " + info + " ")) {
				String[] t = World.sceneLines[i].split(" +");
				travel(Integer.parseInt(t[2]), Integer.parseInt(t[3]), Integer.parseInt(t[4]), Integer.parseInt(t[5]));
				return;
			}
		if (start("trigger " + info))
			Play.getInstance().stateChange(Play.STATE_SCRIPT);
	}

	/** Talking to a sprite runs its script. */
	public void runSpriteScript(int spriteId) {
		if (!isRunning() && start("npc " + spriteId))
			Play.getInstance().stateChange(Play.STATE_SCRIPT);
	}

	/** The script that Play.setTimeCount named. */
	public void runScriptSign(int sign) {
		start("sign " + sign);
	}

	/** Loads a scene at x, y. */
	public static void travel(int scene, int x, int y, int dir) {
		World.initScene = scene;
		World.initX = x;
		World.initY = y;
		World.initAction = dir;
		Play.getInstance().stateChange(Play.STATE_LOAD_SCENE);
	}

	private boolean isWaiting() {
		return Play.isDrawDialog || isChoosing || walker != null || Menu_Role.isDrawTitles || Play.isOpenView
				|| Play.isOpenShop || Play.isScriptMenu;
	}

	/** Steps the running script; with none left, the script state hands over to play. */
	public void update() {
		if (Menu_Role.getInstance().isSmsMoney) {
			Menu_Role.getInstance().keyShop();
			return;
		}
		if (walker != null) {
			int step = Math.min(4, walkLeft);
			walker.move(step * S_MySprite.DIR_X[walkDir], step * S_MySprite.DIR_Y[walkDir]);
			if ((walkLeft -= step) <= 0) {
				walker.setAction(walker instanceof S_FightSprite ? ((S_FightSprite) walker).getActionId(0) : 0);
				walker = null;
			}
			return;
		}
		if (!isRunning()) {
			isSceneScript = false;
			if (Play.playState == Play.STATE_SCRIPT && !Play.isDrawDialog && !Play.isTip && !isWaiting())
				Play.getInstance().stateChange(Play.STATE_SCENE);
			return;
		}
		if (wait > 0) {
			wait--;
			return;
		}
		while (isRunning() && wait == 0 && !isWaiting()) {
			if (pc >= lines.length) {
				pc = -1;
				return;
			}
			run(lines[pc++]);
		}
	}

	private static int n(String s) {
		return s.startsWith("0x") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
	}

	private void jump(String label) {
		for (int i = 0; i < lines.length; i++)
			if (lines[i].equals(":" + label))
				pc = i + 1;
	}

	private void run(String line) {
		if (line.length() == 0 || line.charAt(0) == ':')
			return;
		String[] t = line.split(" +");
		String arg = line.indexOf(' ') > 0 ? line.substring(line.indexOf(' ') + 1) : "";
		Play play = Play.getInstance();
		String c = t[0];
		if (c.equals("say")) {
			if (Play.playState == Play.STATE_SCENE)
				play.stateChange(Play.STATE_SCRIPT);
			Dialog.getInstance().setDialog(0, arg.toCharArray());
		} else if (c.equals("wait")) {
			wait = n(t[1]);
		} else if (c.equals("move")) {
			walker = n(t[1]) < 0 ? HeroControl.hero : findSprite(n(t[1]));
			walkDir = (byte) n(t[2]);
			walkLeft = n(t[3]);
			walker.direction = walkDir;
			walker.degree = S_MySprite.DIR_DEGREE[walkDir];
			walker.setAction(walker instanceof S_FightSprite ? ((S_FightSprite) walker).getActionId(1) : 1);
		} else if (c.equals("view")) {
			Play.setViewPoint(n(t[1]), n(t[2]), n(t[3]) == 1);
		} else if (c.equals("dark")) {
			GameMain.getInstance().setScreenDark(n(t[1]));
		} else if (c.equals("effect")) {
			play.setEffect((byte) n(t[1]), n(t[2]));
		} else if (c.equals("alpha")) {
			play.setAlphaRect(n(t[1]));
		} else if (c.equals("shake")) {
			play.shakeTime = n(t[1]);
		} else if (c.equals("color")) {
			play.screenColor = n(t[1]);
		} else if (c.equals("cover")) {
			Play.isCover = n(t[1]) == 1;
			play.coverColor = n(t[2]);
		} else if (c.equals("timer")) {
			play.setTimeCount(n(t[1]), n(t[2]));
		} else if (c.equals("reducehp")) {
			Play.reduceHp = n(t[1]) == 1;
		} else if (c.equals("nodrawcmd")) {
			Play.isNoDrawCmd = n(t[1]) == 1;
		} else if (c.equals("drawcmd")) {
			Play.isScriptDrawCmd = n(t[1]) == 1;
		} else if (c.equals("drawpet")) {
			play.isDrawPet = n(t[1]) == 1;
		} else if (c.equals("face")) {
			Play.isDrawFace = n(t[1]) == 1;
		} else if (c.equals("map")) {
			Play.isWorldmap = true;
			play.openMap();
			pc = -1;
		} else if (c.equals("shop")) {
			Play.isOpenShop = true;
			Menu_Role.getInstance().setShop();
		} else if (c.equals("openview")) {
			Play.isOpenView = true;
		} else if (c.equals("menu")) {
			Play.scriptMenuIndex = n(t[1]);
			Play.isScriptMenu = true;
			Menu_Role.getInstance().setScriptMenu(n(t[1]));
		} else if (c.equals("titles")) {
			Menu_Role.getInstance().setTitles(arg.split("\\|"));
		} else if (c.equals("pet")) {
			HeroControl.petInfo[0][0] = (short) n(t[1]);
			new S_MyPet().init((short) n(t[1]));
		} else if (c.equals("petai")) {
			((S_MyPet) Play.fightSprite[Play.getSpriteId(10, HeroControl.petInfo[0][0])]).reLoadAi(n(t[1]));
		} else if (c.equals("item")) {
			short[] item = Item.getNewItemInfo(n(t[1]), n(t[2]), n(t[3]));
			HeroControl.getInstance().addItem(item);
			play.addMessage(new short[] { 4, item[0], item[1], item[2] });
		} else if (c.equals("money")) {
			HeroControl.getInstance().addMoney(n(t[1]));
			play.addMessage(new short[] { 5, (short) n(t[1]) });
		} else if (c.equals("set")) {
			World.taskInfo[n(t[1])] = n(t[2]);
		} else if (c.equals("if")) {
			if (World.taskInfo[n(t[1])] == n(t[2]))
				jump(t[3]);
		} else if (c.equals("goto")) {
			jump(t[1]);
		} else if (c.equals("choose")) {
			String[] q = arg.split("\\|");
			String[] answers = new String[q.length - 1];
			System.arraycopy(q, 1, answers, 0, answers.length);
			play.setChooseMenu(q[0], answers);
			isChoosing = true;
		} else if (c.equals("choosebox")) {
			boxLabel = arg.split(" +");
			play.setChooseBox();
			isChoosing = true;
		} else if (c.equals("ifchoice")) {
			if (choice == n(t[1]))
				jump(t[2]);
		} else if (c.equals("play")) {
			isSceneScript = true;
			play.stateChange(Play.STATE_SCENE);
		} else if (c.equals("scene")) {
			travel(n(t[1]), n(t[2]), n(t[3]), n(t[4]));
			pc = -1;
		}
	}

	private static S_MySprite findSprite(int spriteId) {
		for (int i = 0; i < Play.mySprite_len; i++)
			if (Play.mySprite[i].spriteId == spriteId && Play.mySprite[i].spriteType == 11)
				return Play.mySprite[i];
		return null;
	}

	/** The labels of the open choose box's five cells. */
	public void drawKeyFunction(Graphics g) {
		if (!isChoosing || boxLabel == null)
			return;
		int[][] cell = { { 243, 89 }, { 352, 89 }, { 298, 150 }, { 243, 209 }, { 352, 209 } };
		for (int i = 0; i < cell.length && i < boxLabel.length; i++) {
			Menu_Role.getInstance().drawUI(g, 1, cell[i][0], cell[i][1], 45, 60);
			Draw.drawString(g, boxLabel[i], cell[i][0] + 22, cell[i][1] + 20, Graphics.HCENTER | Graphics.TOP, 0xffffff);
		}
	}

	/** The keys of what the script opened: its choices, the shop, titles, view and menus. */
	public void keyKeyFunction() {
		Play play = Play.getInstance();
		if (isChoosing) {
			int r = boxLabel != null ? play.keyChooseBox() : play.keyChooseMenu();
			if (r >= 0) {
				choice = r;
				isChoosing = false;
				boxLabel = null;
			}
		} else if (Play.isOpenShop) {
			Menu_Role.getInstance().keyShop();
		} else if (Menu_Role.isDrawTitles) {
			Menu_Role.getInstance().keyTitles();
		} else if (Play.isOpenView) {
			if (GameMain.isKeyPressed(12304))
				Play.isOpenView = false;
		} else if (Play.isScriptMenu) {
			Menu_Role.getInstance().keyScriptMenu();
		}
	}
}
