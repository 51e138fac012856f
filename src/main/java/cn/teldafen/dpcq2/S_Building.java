/*
 * Building sprite with no behaviour of its own: setState ignores its data record and update does
 * nothing, so it keeps the state it was built with.
 */
package cn.teldafen.dpcq2;

import javax.microedition.lcdui.Image;

public final class S_Building extends S_MySprite{

	public S_Building(Image                       img,
			          byte[][]                     data_sprite,
			          byte[][][]                   data_pieceOffset,
			          byte[][]                     state,
			          short[][]                    data_pieceSize)
	{
		super(img, data_sprite, data_pieceOffset, state, data_pieceSize);
	}
	
	public void setState(byte[] data)
	{
	}

	public void update()
	{
	}	
}
