package cn.teldafen.dpcq2;

import javax.microedition.lcdui.Graphics;

/**
 * A fighter drawn from cells: its own data (loadData) holds the actions and boxes, and each frame
 * id of an action is drawn by every cell.
 */
public abstract class S_Effect_Union extends S_FightSprite {
	public S_Cell[] cells = new S_Cell[0];
	/** The attack effect cell and the fire cell */
	public S_Cell ec, cellChange;
	/** The direction as set, diagonals 4..7 included */
	public byte walkDirection;

	public void setCell(int index, S_Cell cell) {
		cells[index] = cell;
	}

	/** Draws frame number frame of an action at the map point x, y. */
	public void paint(Graphics g, int action, int frame, int x, int y) {
		if (A == null || action >= A.length || A[action].length == 0)
			return;
		int f = A[action][frame % A[action].length];
		for (int i = 0; i < cells.length; i++)
			if (cells[i] != null)
				cells[i].drawFrame(g, f, x - Play.viewX, y - Play.viewY);
	}

	public void paint(Graphics g) {
		paint(g, curA, frameIndex, px, py);
	}

	/** A "!" bubble over the head while a script shows it (Play.isDrawFace). */
	public void drawFace(Graphics g) {
		if (!Play.isDrawFace)
			return;
		int x = px - Play.viewX, y = py - Play.viewY - 62;
		Draw.fillRect(g, 0xffffff, x - 10, y - 12, 20, 22);
		Draw.drawString(g, "!", x, y - 10, Graphics.HCENTER | Graphics.TOP, 0xcc0000);
	}
}
