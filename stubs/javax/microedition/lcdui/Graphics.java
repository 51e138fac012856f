// Stand-in for the J2ME MIDP porting layer: Graphics draws with J2ME semantics on an Android Canvas.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private final android.graphics.Canvas canvas;
	private final int base;
	private final Paint paint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color;
	private Font font;
	private int clipX, clipY, clipWidth, clipHeight;

	public Graphics(android.graphics.Canvas c) {
		canvas = c;
		base = c.save();
		paint.setAntiAlias(false);
		paint.setFilterBitmap(false);
		setColor(0);
		setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		clipWidth = c.getWidth();
		clipHeight = c.getHeight();
	}

	public void setColor(int rgb) {
		color = rgb & 0xffffff;
		paint.setColor(0xff000000 | color);
		textPaint.setColor(0xff000000 | color);
	}

	public int getColor() {
		return color;
	}

	public void setClip(int x, int y, int w, int h) {
		canvas.restoreToCount(base);
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
		clipX = x;
		clipY = y;
		clipWidth = w;
		clipHeight = h;
	}

	public int getClipX() {
		return clipX;
	}

	public int getClipY() {
		return clipY;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public void fillRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	public void drawRect(int x, int y, int w, int h) {
		// The outline covers w + 1 by h + 1 pixels.
		fillRect(x, y, w + 1, 1);
		fillRect(x, y + h, w + 1, 1);
		fillRect(x, y, 1, h + 1);
		fillRect(x + w, y, 1, h + 1);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		// Bresenham, both end pixels included as in J2ME (Skia hairlines leave out an end pixel).
		int dx = Math.abs(x2 - x1), dy = -Math.abs(y2 - y1), sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1, err = dx + dy;
		for (;;) {
			fillRect(x1, y1, 1, 1);
			if (x1 == x2 && y1 == y2)
				return;
			int e2 = 2 * err;
			if (e2 >= dy) {
				err += dy;
				x1 += sx;
			}
			if (e2 <= dx) {
				err += dx;
				y1 += sy;
			}
		}
	}

	public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0);
		canvas.drawArc(new RectF(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f), -startAngle, -arcAngle, false, paint);
	}

	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawArc(new RectF(x, y, x + w, y + h), -startAngle, -arcAngle, true, paint);
	}

	/**
	 * A null font throws NullPointerException in apply here, unlike MIDP, where setFont(null)
	 * selects the default font.
	 */
	public void setFont(Font f) {
		font = f;
		f.apply(textPaint);
	}

	public Font getFont() {
		return font;
	}

	/**
	 * No anchor is checked here, unlike MIDP, which throws IllegalArgumentException on an invalid
	 * anchor such as HCENTER | RIGHT.
	 */
	public void drawString(String s, int x, int y, int anchor) {
		Paint.FontMetrics m = textPaint.getFontMetrics();
		float baseline = (anchor & BASELINE) != 0 ? y
				: (anchor & BOTTOM) != 0 ? y - m.descent
				: (anchor & VCENTER) != 0 ? y - (m.ascent + m.descent) / 2
				: y - m.ascent;
		canvas.drawText(s, ax(x, font.stringWidth(s), anchor), baseline, textPaint);
	}

	public void drawChars(char[] c, int off, int len, int x, int y, int anchor) {
		drawString(new String(c, off, len), x, y, anchor);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		canvas.drawBitmap(img.getBitmap(), ax(x, img.getWidth(), anchor), ay(y, img.getHeight(), anchor), paint);
	}

	/**
	 * The source region is not checked against the image bounds, unlike MIDP, which throws
	 * IllegalArgumentException when it exceeds them.
	 */
	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		boolean turned = transform >= 4;
		canvas.save();
		canvas.translate(ax(x_dest, turned ? height : width, anchor), ay(y_dest, turned ? width : height, anchor));
		// Map the width x height region onto its transformed box at the origin.
		switch (transform) {
		case 1: canvas.translate(0, height); canvas.scale(1, -1); break;
		case 2: canvas.translate(width, 0); canvas.scale(-1, 1); break;
		case 3: canvas.translate(width, height); canvas.scale(-1, -1); break;
		case 4: canvas.rotate(90); canvas.scale(1, -1); break;
		case 5: canvas.translate(height, 0); canvas.rotate(90); break;
		case 6: canvas.translate(0, width); canvas.rotate(270); break;
		case 7: canvas.translate(height, width); canvas.rotate(90); canvas.scale(-1, 1); break;
		}
		canvas.drawBitmap(src.getBitmap(), new Rect(x_src, y_src, x_src + width, y_src + height), new Rect(0, 0, width, height), paint);
		canvas.restore();
	}

	public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha) {
		// Copied pixel by pixel: J2ME allows a scanlength below w (0 repeats the first row), Android does not.
		int[] px = new int[w * h];
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++)
				px[j * w + i] = processAlpha ? rgb[offset + j * scanlength + i] : rgb[offset + j * scanlength + i] | 0xff000000;
		canvas.drawBitmap(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888), x, y, paint);
	}

	private static int ax(int x, int w, int anchor) {
		return (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
	}

	private static int ay(int y, int h, int anchor) {
		return (anchor & VCENTER) != 0 ? y - h / 2 : (anchor & BOTTOM) != 0 ? y - h : y;
	}
}
