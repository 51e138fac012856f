package cn.teldafen.dpcq2;

/**
 * A bullet or an effect. Kinds (also the action in the effect sheet): 0 a strike that hits through
 * its owner's attack box, 1 a skill's beam along the owner's line, 2 a buff mark, 5 a death puff,
 * 6 a chest opening, 7 a shot that flies.
 */
public final class S_Effect extends S_MySprite {
	public int kind, time, dx, dy;
	public S_FightSprite owner;
	/** The sprite an effect stays on */
	public S_MySprite follow;
	/** How it hurts (S_FightSprite.checkHurt's type), damage %, buff or -1 */
	public int hurtType, rate, buff;
	/** Whom it has hit, once each */
	public S_FightSprite[] hit = new S_FightSprite[0];

	public boolean isHit(S_FightSprite s) {
		for (int i = 0; i < hit.length; i++)
			if (hit[i] == s)
				return true;
		return false;
	}

	public void setState(byte[] data) {
	}

	public void update() {
		time--;
		if (follow != null)
			setPosition(follow.px, follow.py);
		move(dx, dy);
		frameUpdate();
	}
}
