package cn.teldafen.dpcq2;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers. Alignments of the glyph and number rows: 0 right, 1 left, 2 centre, with
 * y the row's middle.
 */
public final class Draw {
	/** Side of one glyph in the glyph sheet "u/font", 16 glyphs a row. */
	private static final int GLYPH = 20;
	private static final String MATH_SYMBOL = "+-/\u00d7:%";
	private static final int[] HURT_COLOR = { 0xffffff, 0xff9900, 0xff3333, 0x33ff66 };
	private static Image fontImage;
	private static boolean isClipRect;
	private static int clipX, clipY, clipW, clipH;

	public static void fillRect(Graphics g, int color, int x, int y, int w, int h) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	public static void drawString(Graphics g, String s, int x, int y, int anchor, int color) {
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	public static void drawImage_screen(Graphics g, Image img, int transform, int x, int y, int anchor) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}

	/** Draws a part of img with its top left at x, y, inside the clip of setClipRect when it is on. */
	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
		if (img == null || w <= 0 || h <= 0)
			return;
		if (isClipRect)
			g.setClip(clipX, clipY, clipW, clipH);
		g.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
		if (isClipRect)
			g.setClip(0, 0, 640, 360);
	}

	public static void setClipRect(boolean isClip) {
		isClipRect = isClip;
	}

	public static void setClipRect(int x, int y, int w, int h) {
		clipX = x;
		clipY = y;
		clipW = w;
		clipH = h;
	}

	private static int alignX(int x, int width, int align) {
		return align == 0 ? x - width : align == 2 ? x - width / 2 : x;
	}

	/** Loads the glyph sheet once. */
	public static void loadFonts() {
		if (fontImage == null)
			fontImage = Tools.createImage("u/font");
	}

	/** A row of glyphs from the glyph sheet, gap pixels apart. */
	public static void drawFonts(Graphics g, short[] glyphs, int gap, int x, int y, int align) {
		loadFonts();
		x = alignX(x, glyphs.length * (GLYPH + gap) - gap, align);
		for (int i = 0; i < glyphs.length; i++)
			drawRegion(g, fontImage, (glyphs[i] & 15) * GLYPH, (glyphs[i] >> 4) * GLYPH, GLYPH, GLYPH, 0,
					x + i * (GLYPH + gap), y - GLYPH / 2);
	}

	public static void drawNum(Graphics g, int num, int x, int y, int align, int gap) {
		drawNum(g, num, x, y, align, gap, 0xffffff, 1);
	}

	/** A number, one digit every gap pixels, at least digits long (zeros in front). */
	public static void drawNum(Graphics g, int num, int x, int y, int align, int gap, int color, int digits) {
		String s = String.valueOf(Math.abs(num));
		while (s.length() < digits)
			s = "0" + s;
		drawChars(g, (num < 0 ? "-" : "") + s, x, y, align, gap, color);
	}

	/** One of "+ - / x : %" (id 0..5). */
	public static void drawMathSymbol(Graphics g, int id, int x, int y, int align, int gap) {
		drawChars(g, MATH_SYMBOL.substring(id, id + 1), x, y, align, gap, 0xffffff);
	}

	private static void drawChars(Graphics g, String s, int x, int y, int align, int gap, int color) {
		Font old = g.getFont();
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, gap < 20 ? Font.SIZE_SMALL : Font.SIZE_LARGE);
		g.setFont(font);
		gap = Math.max(gap, font.charWidth('0'));
		x = alignX(x, s.length() * gap, align);
		g.setColor(color);
		for (int i = 0; i < s.length(); i++)
			g.drawString(s.substring(i, i + 1), x + i * gap + gap / 2, y + font.getHeight() / 2,
					Graphics.HCENTER | Graphics.BOTTOM);
		g.setFont(old);
	}

	/**
	 * A hurt number: type 0 damage dealt, 1 a critical hit, 2 damage taken, 3 healing; a value of
	 * 0 reads "miss". It pops up larger for its first three ticks.
	 */
	public static void drawHurtNum(Graphics g, int type, int value, int x, int y, int elapsed, int slot) {
		String s = value == 0 ? "miss" : (type == 3 ? "+" : "-") + value;
		int gap = elapsed < 3 || type == 1 ? 14 : 10;
		drawChars(g, s, x + 1, y + 1, 2, gap, 0);
		drawChars(g, s, x, y, 2, gap, HURT_COLOR[type & 3]);
	}
}
