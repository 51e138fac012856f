package cn.teldafen.dpcq2;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Util;

/**
 * Base of every sprite. Its animation is the .hy layout: modules M {x, y, w, h} in the image,
 * frames F of pieces {module, dx, dy, transform}, actions A (one frame id per tick) and per-frame
 * boxes C {attack top, bottom, left, right, body top, bottom, left, right}, all relative to the
 * sprite's foot point px, py.
 */
public abstract class S_MySprite {
	private static final String[] PET_NAME = { "美杜莎", "薰儿", "小医仙" };
	/** Per direction 0 up, 1 down, 2 left, 3 right: its step and its degree */
	public static final int[] DIR_X = { 0, 0, -1, 1 }, DIR_Y = { -1, 1, 0, 0 }, DIR_DEGREE = { 270, 90, 180, 0 };

	public int px, py;
	/** Draw layer: a higher pri draws later */
	public int pri;
	public byte spriteType;
	public short spriteId;
	public Image image;
	public byte[][] M;
	public byte[][][] F;
	public byte[][] A;
	public short[][] C;
	public int curA, frameIndex;
	private boolean isActionOnce;
	public boolean isFightSprite;
	/** Collision: an enemy that has it stops others, a sprite that has it is stopped by the hero */
	public boolean isCheckCol;
	/** 1: an enemy that pushes the hero aside */
	public int pushOn;
	/** 0 up, 1 down, 2 left, 3 right, 4..7 the diagonals */
	public byte direction;
	public int degree;

	public S_MySprite() {
	}

	public S_MySprite(Image image, byte[][] M, byte[][][] F, byte[][] A, short[][] C) {
		this.image = image;
		this.M = M;
		this.F = F;
		this.A = A;
		this.C = C;
	}

	public abstract void setState(byte[] data);

	public abstract void update();

	/** Reads name.hy into M, F, A and C. */
	public void loadData(String name) {
		try {
			DataInputStream dis = new DataInputStream(Util.getInputStream(name + ".hy"));
			M = new byte[dis.readUnsignedByte()][4];
			for (int i = 0; i < M.length; i++)
				dis.readFully(M[i]);
			F = new byte[dis.readUnsignedByte()][][];
			for (int i = 0; i < F.length; i++) {
				F[i] = new byte[dis.readUnsignedByte()][4];
				for (int j = 0; j < F[i].length; j++)
					dis.readFully(F[i][j]);
			}
			readActions(dis);
			C = new short[dis.readShort()][];
			for (int i = 0; i < C.length; i++) {
				C[i] = new short[dis.readShort()];
				for (int j = 0; j < C[i].length; j++)
					C[i][j] = dis.readShort();
			}
			dis.close();
		} catch (Exception e) {
			System.out.println("no data " + name);
		}
	}

	/** The actions: per action its byte count, the ticks of each frame, then the frame ids. */
	protected void readActions(DataInputStream dis) throws IOException {
		A = new byte[dis.readUnsignedByte()][];
		for (int i = 0; i < A.length; i++) {
			byte[] action = new byte[dis.readUnsignedByte()];
			dis.readFully(action);
			int len = 0;
			for (int j = 0; j < action.length >> 1; j++)
				len += action[j];
			A[i] = new byte[len];
			len = 0;
			for (int j = 0; j < action.length >> 1; j++)
				for (int k = 0; k < action[j]; k++)
					A[i][len++] = action[(action.length >> 1) + j];
		}
	}

	/** Draws frame number frame with its origin at screen point x, y. */
	public void drawFrame(Graphics g, int frame, int x, int y) {
		if (F == null || frame < 0 || frame >= F.length)
			return;
		for (int i = 0; i < F[frame].length; i++) {
			byte[] piece = F[frame][i];
			byte[] m = M[piece[0] & 0xff];
			Draw.drawRegion(g, image, m[0] & 0xff, m[1] & 0xff, m[2] & 0xff, m[3] & 0xff, piece[3], x + piece[1], y
					+ piece[2]);
		}
	}

	public int getFrame() {
		return A == null || curA >= A.length || A[curA].length == 0 ? -1 : A[curA][frameIndex];
	}

	public void paint(Graphics g) {
		drawFrame(g, getFrame(), px - Play.viewX, py - Play.viewY);
	}

	/** Moves the animation one tick on; an action set once stops on its last frame. */
	public void frameUpdate() {
		if (A == null || curA >= A.length)
			return;
		if (++frameIndex >= A[curA].length)
			frameIndex = isActionOnce ? A[curA].length - 1 : 0;
	}

	public boolean isActionOver() {
		return isActionOnce && frameIndex >= A[curA].length - 1;
	}

	/** Loops an action; setting the looping action again keeps its frame. */
	public void setAction(int action) {
		if (curA != action || isActionOnce) {
			curA = action;
			frameIndex = 0;
		}
		isActionOnce = false;
	}

	/** Plays an action once from its start. */
	public void setActionOnce(int action) {
		curA = action;
		frameIndex = 0;
		isActionOnce = true;
	}

	/** Whether the sprite is on the screen or near it. */
	public boolean checkVisible() {
		return px - Play.viewX > -80 && px - Play.viewX < 720 && py - Play.viewY > -40 && py - Play.viewY < 440;
	}

	public void free() {
		image = null;
	}

	/** A value of the current frame's boxes, 0 where the frame has none. */
	public int getC(int index) {
		int frame = getFrame();
		return C == null || frame < 0 || frame >= C.length || C[frame].length <= index ? 0 : C[frame][index];
	}

	public void move(int dx, int dy) {
		px += dx;
		py += dy;
	}

	public void setPosition(int x, int y) {
		px = x;
		py = y;
	}

	/** Whether this body, standing at x, y, overlaps the body of s. */
	public boolean collidesWithSprite(int x, int y, S_MySprite s) {
		return collidesWithSprite(x, y, s, 0);
	}

	/** The same with this body grown by margin on every side. */
	public boolean collidesWithSprite(int x, int y, S_MySprite s, int margin) {
		return x + getC(6) - margin < s.px + s.getC(7) && x + getC(7) + margin > s.px + s.getC(6)
				&& y + getC(4) - margin < s.py + s.getC(5) && y + getC(5) + margin > s.py + s.getC(4);
	}

	/** Like collidesWithSprite, but bodies that only touch count too. */
	public boolean touchesSprite(int x, int y, S_MySprite s) {
		return x + getC(6) <= s.px + s.getC(7) && x + getC(7) >= s.px + s.getC(6) && y + getC(4) <= s.py + s.getC(5)
				&& y + getC(5) >= s.py + s.getC(4);
	}

	public String getSpriteName(byte type, byte id) {
		return type == 10 && id >= 0 && id < PET_NAME.length ? PET_NAME[id] : "";
	}
}
