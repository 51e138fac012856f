package cn.teldafen.dpcq2;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Util;

/**
 * A sheet of UI or effect frames ("u/vk" the HUD, "u/UI2" the panels, the menus' sheets), drawn
 * frame by frame or as a running animation. Its frames reach across the screen, so its .hy keeps
 * modules and piece offsets as shorts, then the actions as a sprite's .hy does.
 */
public final class S_Effect_Large extends S_MySprite {
	private short[][] modules;
	private short[][][] frames;

	public static S_Effect_Large loadEffect_large(String name) {
		S_Effect_Large effect = new S_Effect_Large();
		effect.image = Tools.createImage(name);
		effect.loadData(name);
		return effect;
	}

	public void loadData(String name) {
		try {
			DataInputStream dis = new DataInputStream(Util.getInputStream(name + ".hy"));
			modules = new short[dis.readUnsignedByte()][4];
			for (int i = 0; i < modules.length; i++)
				for (int j = 0; j < 4; j++)
					modules[i][j] = dis.readShort();
			frames = new short[dis.readUnsignedByte()][][];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = new short[dis.readUnsignedByte()][4];
				for (int j = 0; j < frames[i].length; j++)
					for (int k = 0; k < 4; k++)
						frames[i][j][k] = dis.readShort();
			}
			readActions(dis);
			dis.close();
		} catch (Exception e) {
			System.out.println("no data " + name);
		}
	}

	public void drawFrame(Graphics g, int frame, int x, int y) {
		if (frames == null || frame < 0 || frame >= frames.length)
			return;
		for (int i = 0; i < frames[frame].length; i++) {
			short[] piece = frames[frame][i];
			short[] m = modules[piece[0]];
			Draw.drawRegion(g, image, m[0], m[1], m[2], m[3], piece[3], x + piece[1], y + piece[2]);
		}
	}

	/** Draws the running animation of an action at x, y, one tick a call. */
	public void paintXY(Graphics g, int x, int y, int action) {
		setAction(action);
		drawFrame(g, getFrame(), x, y);
		frameUpdate();
	}

	public void setState(byte[] data) {
	}

	public void update() {
		frameUpdate();
	}
}
