package cn.teldafen.dpcq2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Util;
import javax.microedition.rms.RecordStore;

/**
 * The game's world: the tables, the scene being played, and the saves. A scene is the text file
 * "/w/SCENE.txt": header lines (name, name1, music, tiles, lv, pay, entry), the map rows between
 * "map" and "end", then sprite records, exits and scripts (read by Script).
 */
public final class World {
	private static World world;
	public static int[] taskInfo = new int[400];
	public static boolean[] isBoxOpen = new boolean[64];
	/** Per slot: {used, hero level, scene} */
	public static int[][] rmsLoaderInfo = new int[2][3];
	public static byte curRmsIndex;
	public static int worldIndex, initScene, initX, initY, initAction, musicId;
	public static String sceneName = "", sceneName1 = "";
	public static int enemyMinLv = 1, enemyMaxLv = 1;
	/** Whether the scene offers the SMS goods */
	public static boolean isPayScene;
	/** The scene names by scene id, and each scene's entry {x, y, direction} */
	public static String[] worldName = {};
	public static int[][] worldEntry;
	/** The lines of the scene being played */
	public static String[] sceneLines = {};
	/** {cell, SP gain, speed, crit, dodge, then bases of HP, attack, defence, spirit, luck} */
	public static int[][] heroList;
	public static int[][] heroActionInfo;
	/** {picture, AI, crit, dodge, then bases of HP, attack, defence, spirit, luck} */
	public static int[][] petList;
	public static int[][] petActionInfo;
	/** {chance %, duration, pair count, then buff type / para pairs} */
	public static int[][] buffList;
	/** Per prize {category, id, count} */
	public static int[][][] priseList;
	/** {SP cost, damage %, defence base, defence per level, buff or -1} */
	public static int[][] heroSkillList;
	private Vector records = new Vector();
	private Hashtable sheets = new Hashtable();

	public static World getInstance() {
		if (world == null)
			world = new World();
		return world;
	}

	/** A new game: the first scene and a clean world. */
	public void init() {
		loadMainData();
		for (int i = 0; i < taskInfo.length; i++)
			if (i != 300)
				taskInfo[i] = 0;
		isBoxOpen = new boolean[isBoxOpen.length];
		initScene = 0;
		initX = worldEntry[0][0];
		initY = worldEntry[0][1];
		initAction = worldEntry[0][2];
	}

	public void loadMainData() {
		heroList = new int[][] { { 0, 2, 6, 5, 5, 800, 60, 20, 20, 10 }, { 1, 3, 5, 3, 8, 700, 50, 25, 30, 10 },
				{ 0, 0, 7, 10, 5, 1000, 100, 30, 40, 10 }, { 1, 0, 6, 8, 8, 900, 90, 35, 50, 10 } };
		int[] action = { 0, 3, 4, 3, 8, 3, 12, 3, 16, 3 };
		heroActionInfo = new int[][] { action, action, action, action };
		petList = new int[][] { { 0, 1, 5, 5, 600, 50, 15, 10, 10 }, { 1, 1, 8, 5, 500, 40, 20, 10, 10 },
				{ 2, 2, 3, 10, 500, 35, 20, 10, 10 } };
		petActionInfo = heroActionInfo;
		buffList = new int[][] { { 30, 40, 1, 3, 0 }, { 100, 4, 1, 12, 6 }, { 100, 100, 2, 8, 70, 9, 70 },
				{ 100, 150, 1, 0, 0 } };
		priseList = new int[][][] { { { 3, 0, 2 } }, { { 3, 1, 1 }, { 3, 4, 2 } }, { { 1, 1, 1 } }, { { 3, 22, 1 } } };
		heroSkillList = new int[][] { { 20, 200, 2, 1, -1 }, { 30, 250, 3, 1, 0 }, { 40, 300, 4, 2, 2 },
				{ 60, 400, 5, 2, 1 } };
		if (worldEntry == null)
			loadWorldName();
	}

	private static String[] readLines(String path) {
		Vector v = new Vector();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(Util.getInputStream(path), "UTF-8"));
			for (String line; (line = r.readLine()) != null;)
				v.addElement(line.trim());
			r.close();
		} catch (Exception e) {
			return null;
		}
		String[] lines = new String[v.size()];
		v.copyInto(lines);
		return lines;
	}

	/** The value of a header line "key ..." of a scene. */
	private static String[] header(String[] lines, String key) {
		for (int i = 0; i < lines.length && !lines[i].equals("map"); i++)
			if (lines[i].startsWith(key + " "))
				return lines[i].substring(key.length() + 1).trim().split(" +");
		return null;
	}

	/** Reads each scene's name and entry point, scene 0, 1, ... until one is missing. */
	public void loadWorldName() {
		Vector names = new Vector();
		Vector entries = new Vector();
		for (String[] lines; (lines = readLines("w/" + names.size() + ".txt")) != null;) {
			names.addElement(header(lines, "name")[0]);
			String[] e = header(lines, "entry");
			entries.addElement(new int[] { Integer.parseInt(e[0]), Integer.parseInt(e[1]), Integer.parseInt(e[2]) });
		}
		worldName = new String[names.size()];
		names.copyInto(worldName);
		worldEntry = new int[entries.size()][];
		entries.copyInto(worldEntry);
	}

	/** The scene's header and map. */
	public void createWorld(int scene) {
		sceneLines = readLines("w/" + scene + ".txt");
		worldIndex = scene;
		sceneName = header(sceneLines, "name")[0];
		sceneName1 = header(sceneLines, "name1")[0];
		musicId = Integer.parseInt(header(sceneLines, "music")[0]);
		String[] lv = header(sceneLines, "lv");
		enemyMinLv = Integer.parseInt(lv[0]);
		enemyMaxLv = Integer.parseInt(lv[1]);
		isPayScene = header(sceneLines, "pay")[0].equals("1");
		int start = 0;
		while (!sceneLines[start].equals("map"))
			start++;
		int end = start + 1;
		while (!sceneLines[end].equals("end"))
			end++;
		String[] rows = new String[end - start - 1];
		System.arraycopy(sceneLines, start + 1, rows, 0, rows.length);
		Map.getInstance().setMap(rows, header(sceneLines, "tiles")[0]);
	}

	/**
	 * The scene's sprite records "sprite type sheet id x y pri action para kind flags" as the
	 * 16-byte records that setState reads, and the sheets "s/SHEET" they use.
	 */
	public void loadSpriteRecords(int scene) {
		records.removeAllElements();
		for (int i = 0; i < sceneLines.length; i++)
			if (sceneLines[i].startsWith("sprite ")) {
				String[] t = sceneLines[i].split(" +");
				int[] v = new int[t.length - 1];
				for (int j = 0; j < v.length; j++)
					v[j] = Integer.parseInt(t[j + 1]);
				byte[] r = { (byte) v[0], (byte) v[1], (byte) (v[2] >> 8), (byte) v[2], (byte) (v[3] >> 8),
						(byte) v[3], (byte) (v[4] >> 8), (byte) v[4], (byte) v[5], (byte) v[6], 0, 0,
						(byte) (v[7] >> 8), (byte) v[7], (byte) v[8], (byte) v[9] };
				records.addElement(r);
				if (sheets.get("s/" + v[1]) == null) {
					S_Building sheet = new S_Building(Tools.createImage("s/" + v[1]), null, null, null, null);
					sheet.loadData("s/" + v[1]);
					sheets.put("s/" + v[1], sheet);
				}
			}
	}

	/** The scene's sprites, the hero first, into Play.mySprite. */
	public void createSprites(int scene) {
		Play.mySprite = new S_MySprite[records.size() + 2];
		Play.mySprite_len = 0;
		Play.fightSprite_len = 0;
		put(HeroControl.hero);
		for (int i = 0; i < records.size(); i++) {
			byte[] r = (byte[]) records.elementAt(i);
			S_MySprite t = (S_MySprite) sheets.get("s/" + r[1]);
			S_MySprite s;
			switch (r[0]) {
			case 4:
				s = new S_Box(t.image, t.M, t.F, t.A, t.C);
				break;
			case 7:
			case 8:
				s = new S_Enemy(t.image, t.M, t.F, t.A, t.C);
				break;
			default:
				s = new S_Building(t.image, t.M, t.F, t.A, t.C);
				break;
			}
			s.spriteType = r[0];
			s.spriteId = (short) Tools.getDoubleByte(r[2], r[3]);
			s.setPosition((short) Tools.getDoubleByte(r[4], r[5]), (short) Tools.getDoubleByte(r[6], r[7]));
			s.pri = r[8];
			s.setAction(r[9]);
			s.setState(r);
			put(s);
		}
	}

	/** Adds a sprite of the scene being made; Play's sort order comes after. */
	private static void put(S_MySprite s) {
		Play.mySprite[Play.mySprite_len++] = s;
		if (s.isFightSprite) {
			Play.fightSprite[Play.fightSprite_len] = (S_FightSprite) s;
			((S_FightSprite) s).fightSpriteId = Play.fightSprite_len++;
		}
	}

	/** The sheet of the bullets and effects. */
	public void loadEffect() {
		S_BulletManager.getInstance().loadEffect();
	}

	/** The HUD and the menus' sheets. */
	public void loadStateUI() {
		if (GameMain.getInstance().ui5800 == null)
			GameMain.getInstance().initUi_5800();
		Menu_Role.getInstance().loadUI();
	}

	/** The glyph sheet of the message banners. */
	public void loadNumberEff() {
		Draw.loadFonts();
	}

	/** Drops the bullets and the fighters of the scene. */
	public void freeSceneFightData() {
		S_BulletManager.getInstance().cleanBullet();
		Play.fightSprite_len = 0;
		Play.fightSprite_vs_len = 0;
	}

	public void freeWorld() {
		Play.mySprite_len = 0;
		Play.spriteSort_vs_len = 0;
		sheets.clear();
	}

	/** "dpcq2_lv" the slots' info, "dpcq2_1" / "dpcq2_2" a slot's game, "dpcq2_sms" the bought goods. */
	public void loadRMS(String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() == 0) {
				rs.closeRecordStore();
				if (name.equals("dpcq2_lv"))
					rmsLoaderInfo = new int[2][3];
				return;
			}
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			rs.closeRecordStore();
			if (name.equals("dpcq2_lv")) {
				for (int i = 0; i < rmsLoaderInfo.length; i++)
					for (int j = 0; j < rmsLoaderInfo[i].length; j++)
						rmsLoaderInfo[i][j] = dis.readInt();
			} else if (name.equals("dpcq2_sms")) {
				for (int i = 0; i < Sms.smsRms.length; i++)
					Sms.smsRms[i] = dis.readInt();
			} else {
				loadGame(dis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveRMS(String name) {
		boolean isSlot = !name.equals("dpcq2_lv") && !name.equals("dpcq2_sms");
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			if (name.equals("dpcq2_lv")) {
				for (int i = 0; i < rmsLoaderInfo.length; i++)
					for (int j = 0; j < rmsLoaderInfo[i].length; j++)
						dos.writeInt(rmsLoaderInfo[i][j]);
			} else if (name.equals("dpcq2_sms")) {
				for (int i = 0; i < Sms.smsRms.length; i++)
					dos.writeInt(Sms.smsRms[i]);
			} else {
				saveGame(dos);
			}
			byte[] data = bos.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
			if (isSlot) {
				rmsLoaderInfo[curRmsIndex] = new int[] { 1, HeroControl.lv, worldIndex };
				saveRMS("dpcq2_lv");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadRMS_sms() {
		getInstance().loadRMS("dpcq2_sms");
	}

	private void saveGame(DataOutputStream dos) throws Exception {
		S_Hero hero = HeroControl.hero;
		int[] head = { worldIndex, hero.px, hero.py, hero.direction, HeroControl.userIndex, HeroControl.lv,
				HeroControl.money, HeroControl.sp, HeroControl.currHeroIndex[0], HeroControl.currHeroIndex[1], hero.hp,
				HeroControl.petInfo[0][0] };
		writeInts(dos, head);
		writeInts(dos, taskInfo);
		writeInts(dos, HeroControl.heroSkillLv);
		writeInts(dos, hero.statusInfo[1]);
		dos.writeInt(isBoxOpen.length);
		for (int i = 0; i < isBoxOpen.length; i++)
			dos.writeBoolean(isBoxOpen[i]);
		dos.writeInt(HeroControl.items.length + 1);
		for (int i = 0; i <= HeroControl.items.length; i++) {
			short[] item = i == 0 ? HeroControl.heroEquip[0] : HeroControl.items[i - 1];
			for (int j = 0; j < 3; j++)
				dos.writeShort(item[j]);
		}
	}

	private void loadGame(DataInputStream dis) throws Exception {
		loadMainData();
		int[] head = readInts(dis);
		HeroControl.userIndex = head[4];
		HeroControl.newHeroControl();
		initScene = head[0];
		initX = head[1];
		initY = head[2];
		initAction = head[3];
		HeroControl.lv = head[5];
		HeroControl.money = head[6];
		HeroControl.sp = head[7];
		HeroControl.currHeroIndex = new int[] { head[8], head[9] };
		HeroControl.petInfo[0][0] = (short) head[11];
		taskInfo = readInts(dis);
		HeroControl.heroSkillLv = readInts(dis);
		HeroControl.hero.statusInfo[1] = readInts(dis);
		HeroControl.hero.getInfo();
		HeroControl.hero.hp = head[10];
		isBoxOpen = new boolean[dis.readInt()];
		for (int i = 0; i < isBoxOpen.length; i++)
			isBoxOpen[i] = dis.readBoolean();
		HeroControl.items = new short[dis.readInt() - 1][];
		for (int i = 0; i <= HeroControl.items.length; i++) {
			short[] item = new short[] { dis.readShort(), dis.readShort(), dis.readShort() };
			if (i == 0)
				HeroControl.heroEquip[0] = item;
			else
				HeroControl.items[i - 1] = item;
		}
	}

	private static void writeInts(DataOutputStream dos, int[] v) throws Exception {
		dos.writeInt(v.length);
		for (int i = 0; i < v.length; i++)
			dos.writeInt(v[i]);
	}

	private static int[] readInts(DataInputStream dis) throws Exception {
		int[] v = new int[dis.readInt()];
		for (int i = 0; i < v.length; i++)
			v[i] = dis.readInt();
		return v;
	}
}
