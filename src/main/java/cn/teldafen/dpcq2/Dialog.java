package cn.teldafen.dpcq2;

import javax.microedition.lcdui.Graphics;

/**
 * The dialog box (talk, tips, defeat, not enough money, item gained) and the scene-name banner.
 * An open dialog sets Play.isDrawDialog; a confirm turns its page or closes it.
 */
public final class Dialog {
	private static Dialog dialog;
	/** The box: bottom middle, between the joystick and the skill buttons */
	private static final int X = 184, Y = 226, W = 256, LINES = 4;
	private static final int[] TYPE_COLOR = { 0xffffff, 0xff4444, 0xffffff, 0xffee88, 0xffffff, 0xff9933 };
	private int type;
	private char[][] lines;
	private int page;
	private char[] head, name, count;
	private int nameColor;
	private String tip, tip1;
	private int tipTime;

	public static Dialog getInstance() {
		if (dialog == null)
			dialog = new Dialog();
		return dialog;
	}

	/** Type 0 talk, 1 defeat, 3 tip, 5 not enough money. */
	public void setDialog(int type, char[] text) {
		this.type = type;
		head = null;
		page = 0;
		lines = wrap(text, W - 20);
		Play.isDrawDialog = true;
	}

	/** One line: head, the name in its colour, then count. */
	public void setDialog(char[] head, char[] name, char[] count, int colour) {
		this.head = head;
		this.name = name;
		this.count = count;
		nameColor = colour;
		lines = new char[0][];
		Play.isDrawDialog = true;
	}

	/** After a charged chest is left closed: what it holds. */
	public void setDialog_noOpenChargedBox(int prise) {
		StringBuffer sb = new StringBuffer("宝箱里装着：");
		for (int i = 0; i < World.priseList[prise].length; i++) {
			int[] p = World.priseList[prise][i];
			sb.append(i == 0 ? "" : "、").append(Item.ITEM_NAME[p[0]][p[1] << 1]).append("x").append(p[2]);
		}
		setDialog(3, sb.append("。下次再来开启吧！").toString().toCharArray());
	}

	/** The scene-name banner for ticks frames. */
	public void setTip(String name, String name1, int ticks, int type) {
		tip = name;
		tip1 = name1;
		tipTime = ticks;
		Play.isTip = true;
	}

	public void drawTip(Graphics g) {
		if (tipTime <= 0)
			return;
		Menu_Role.getInstance().drawUI(g, 7, 220, 40, 200, 60);
		Draw.drawString(g, tip, 320, 46, Graphics.HCENTER | Graphics.TOP, 0xffee88);
		Draw.drawString(g, tip1, 320, 70, Graphics.HCENTER | Graphics.TOP, 0xffffff);
		if (--tipTime <= 0)
			Play.isTip = false;
	}

	/** Splits text into lines no wider than width. */
	public static char[][] wrap(char[] text, int width) {
		char[][] rows = new char[text.length + 1][];
		int n = 0, start = 0, w = 0;
		for (int i = 0; i < text.length; i++) {
			w += Data.FONT_SMALL.charWidth(text[i]);
			if (w > width) {
				rows[n++] = subChars(text, start, i);
				start = i;
				w = Data.FONT_SMALL.charWidth(text[i]);
			}
		}
		rows[n++] = subChars(text, start, text.length);
		char[][] r = new char[n][];
		System.arraycopy(rows, 0, r, 0, n);
		return r;
	}

	private static char[] subChars(char[] c, int from, int to) {
		char[] s = new char[to - from];
		System.arraycopy(c, from, s, 0, s.length);
		return s;
	}

	public void render(Graphics g) {
		Menu_Role.getInstance().drawUI(g, 7, X, Y, W, 4 + LINES * (Data.FONT_SIZE_H + 4));
		if (head != null) {
			int w1 = Data.FONT_SMALL.stringWidth(new String(head)) + 8;
			int w2 = Data.FONT_SMALL.stringWidth(new String(name)) + 8;
			int x = 320 - (w1 + w2 + Data.FONT_SMALL.stringWidth(new String(count))) / 2;
			int y = Y + 2 + (Data.FONT_SIZE_H + 4) * 3 / 2;
			g.setColor(0xffffff);
			g.drawChars(head, 0, head.length, x, y, 20);
			g.setColor(nameColor);
			g.drawChars(name, 0, name.length, x + w1, y, 20);
			g.setColor(0xffffff);
			g.drawChars(count, 0, count.length, x + w1 + w2, y, 20);
			return;
		}
		g.setColor(TYPE_COLOR[type]);
		for (int i = 0; i < LINES && page * LINES + i < lines.length; i++) {
			char[] line = lines[page * LINES + i];
			g.drawChars(line, 0, line.length, X + 10, Y + 4 + i * (Data.FONT_SIZE_H + 4), 20);
		}
		if ((page + 1) * LINES < lines.length && (GameMain.timeCount & 4) != 0)
			Draw.drawString(g, "▼", X + W - 12, Y + 4 + LINES * (Data.FONT_SIZE_H + 4), Graphics.HCENTER
					| Graphics.BOTTOM, 0xffee88);
	}

	/** A confirm turns the page, or closes the dialog after its last page. */
	public void keyUpdate() {
		if (GameMain.isKeyPressed(12304)) {
			if ((page + 1) * LINES < lines.length)
				page++;
			else
				Play.isDrawDialog = false;
		}
	}
}
