// Stand-in for the J2ME MIDP porting layer: a Font is an anti-aliased Paint text size and weight.
package javax.microedition.lcdui;

import android.graphics.Paint;

public class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Font(int style, int size) {
		paint.setTextSize(size == SIZE_SMALL ? 14 : size == SIZE_LARGE ? 20 : 16);
		paint.setFakeBoldText((style & STYLE_BOLD) != 0);
	}

	/**
	 * Checks no argument and drops the face, unlike MIDP, which throws IllegalArgumentException on
	 * an invalid face, style or size.
	 */
	public static Font getFont(int face, int style, int size) {
		return new Font(style, size);
	}

	public int charWidth(char c) {
		return stringWidth(String.valueOf(c));
	}

	public int stringWidth(String s) {
		return (int) Math.ceil(paint.measureText(s));
	}

	public int getHeight() {
		Paint.FontMetrics m = paint.getFontMetrics();
		return (int) Math.ceil(m.descent - m.ascent);
	}

	void apply(Paint p) {
		p.setTextSize(paint.getTextSize());
		p.setFakeBoldText(paint.isFakeBoldText());
	}
}
