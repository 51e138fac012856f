package cn.teldafen.dpcq2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scene's tile map. Each character of the scene's map rows is one 16 px tile: its picture in
 * the tile set "m/TILES" and its physics code (0 and -2 solid, 1..8 edges, 9..17 triggers, -1 free).
 * The visible part is drawn into a screen buffer that follows the view.
 */
public final class Map {
	private static Map map;
	public static final int tileWidth = 16;
	private static final String TILE_CHAR = ".#~,12345678abcdefghi";
	private static final byte[] TILE_PIC = { 0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
	private static final byte[] TILE_PHY = { -1, 0, -2, -1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
			17 };
	/** The colours of the tile set's pictures */
	private static final int[] TILE_COLOR = { 0x8a7a56, 0x4a4a52, 0x2f5fa8, 0x4f8a3a, 0xa08050, 0xd04fd0 };
	/** Size of the map in pixels */
	public int mapWidth, mapHeight;
	private int cols, rows;
	private byte[][] tile, phy;
	private Image tileImage, buffer;
	private int bufferX = -1, bufferY = -1;

	public static Map getInstance() {
		if (map == null)
			map = new Map();
		return map;
	}

	/** Takes the scene's map rows and its tile set. */
	public void setMap(String[] mapRows, String tiles) {
		rows = mapRows.length;
		cols = mapRows[0].length();
		mapWidth = cols * tileWidth;
		mapHeight = rows * tileWidth;
		tile = new byte[rows][cols];
		phy = new byte[rows][cols];
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++) {
				int k = Math.max(0, TILE_CHAR.indexOf(mapRows[i].charAt(j)));
				tile[i][j] = TILE_PIC[k];
				phy[i][j] = TILE_PHY[k];
			}
		tileImage = Tools.createImage("m/" + tiles);
		buffer = Image.createImage(640, 360);
		bufferX = bufferY = -1;
	}

	/** The physics code of a tile; off the map is solid. */
	public byte getPhyInfo(int col, int row) {
		if (phy == null || col < 0 || row < 0 || col >= cols || row >= rows)
			return 0;
		return phy[row][col];
	}

	/** Brings the screen buffer to the view at x, y. */
	public void scroll(int x, int y) {
		if (x != bufferX || y != bufferY)
			drawFullMap(x, y);
	}

	public void paint(Graphics g, int x, int y) {
		if (buffer != null)
			g.drawImage(buffer, x, y, 0);
	}

	public void blackAll() {
		if (buffer != null)
			Draw.fillRect(buffer.getGraphics(), 0, 0, 0, 640, 360);
	}

	/** Draws every tile in view at x, y into the screen buffer. */
	public void drawFullMap(int x, int y) {
		if (buffer == null)
			return;
		Graphics g = buffer.getGraphics();
		for (int i = Math.max(0, y >> 4); i < rows && i << 4 < y + 360; i++)
			for (int j = Math.max(0, x >> 4); j < cols && j << 4 < x + 640; j++)
				Draw.drawRegion(g, tileImage, tile[i][j] * tileWidth, 0, tileWidth, tileWidth, 0, (j << 4) - x,
						(i << 4) - y);
		bufferX = x;
		bufferY = y;
	}

	/** The whole map, one pixel for scale pixels, each tile in its colour. */
	public void drawSmall(Graphics g, int x, int y, int scale) {
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				Draw.fillRect(g, TILE_COLOR[tile[i][j]], x + (j << 4) / scale, y + (i << 4) / scale, 16 / scale + 1,
						16 / scale + 1);
	}

	public void free() {
		tile = phy = null;
		tileImage = buffer = null;
	}
}
