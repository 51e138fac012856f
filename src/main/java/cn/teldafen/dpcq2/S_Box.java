/*
 * Treasure box sprite whose frame follows World.isBoxOpen for its spriteId; update re-picks the
 * action every frame, so a box opened elsewhere shows open at once.
 */
package cn.teldafen.dpcq2;

import javax.microedition.lcdui.Image;

public final class S_Box extends S_MySprite{
	public boolean isCharged = false;
	public int priseId;
	public boolean isCoin = false;
	public S_Box(Image                       img,
			     byte[][]                     data_sprite,
			     byte[][][]                   data_pieceOffset,
			     byte[][]                     state,
			     short[][]                    data_pieceSize)
	{
		super(img, data_sprite, data_pieceOffset, state, data_pieceSize);
	}

	public void setState(byte[] data)
	{
		if(World.isBoxOpen[spriteId])
			curA = 1;	
		else
			curA = 0;

		// Bytes 12-13 form the prize id, and byte 14 gives its kind: 1 is charged, 2 is a coin,
		// and any other value is neither.
		priseId = (short) Tools.getDoubleByte(data[12], data[13]);
		isCharged = data[14] == 1;
		isCoin = data[14] == 2;
	}

	public void update()
	{

		if(World.isBoxOpen[spriteId])
			setAction(1);
		else
			setAction(0);
	}	
}
