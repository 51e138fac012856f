package cn.teldafen.dpcq2;

/**
 * One part of the hero (head, body, weapon, attack effect, fire): a sheet "c/NAME" whose frames
 * follow the frame ids of the hero's actions.
 */
public final class S_Cell extends S_MySprite {
	public static S_Cell loadCell(String name) {
		S_Cell cell = new S_Cell();
		cell.image = Tools.createImage("c/" + name);
		cell.loadData("c/" + name);
		return cell;
	}

	public void setState(byte[] data) {
	}

	public void update() {
	}
}
