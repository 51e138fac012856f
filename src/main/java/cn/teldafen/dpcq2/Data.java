/*
 * Builds the small plain system font once and keeps its line height and half that height for
 * layout.
 */
package cn.teldafen.dpcq2;

import javax.microedition.lcdui.Font;

/**
 * Shared font and its measures.
 */
public final class Data {
	public static final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final int FONT_SIZE_H = FONT_SMALL.getHeight();
	public static final int FONT_SIZE_H_MID = FONT_SIZE_H >> 1;
}
