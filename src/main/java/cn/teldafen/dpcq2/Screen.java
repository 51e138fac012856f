package cn.teldafen.dpcq2;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game (logo, main menu, play). GameMain runs the current one.
 */
public interface Screen {
	void init();

	void free();

	void update();

	void render(Graphics gra);

	/** Maps a touch to the key bits it stands for, or 0. */
	int pointerPressedNoKeyBoard(int x, int y);

	void stateChange(int state);
}
