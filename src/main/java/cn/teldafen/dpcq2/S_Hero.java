/*
 * Builds and drives the player's hero sprite: stats, graphic layers, per-frame updates and
 * drawing. loadHero loads the sprite data, creates six cell slots and fills them through
 * loadHeroCell. getInfo() then rebuilds the base stats from World.heroList, equipment and skills.
 * Each frame, update handles forced walking, buff timers, the periodic HP drain and SP
 * regeneration, and paint draws the skill flash, the sprite, the fire animation and the face. Fire
 * mode is shared with HeroControl: changeFireCell swaps the cell in slot 4, the AI and heroIndex
 * between the two entries of HeroControl.currHeroIndex.
 */
package cn.teldafen.dpcq2;

import javax.microedition.lcdui.Graphics;

/*
hp:英雄当前的生命值
 */
public final class S_Hero extends S_Effect_Union
{
	public int heroIndex = 0;
	public boolean isLoad = false;
	/**
	 * One row per rectangle: [0] colour, [1] x offset, [2] y offset, [3] width, [4] height;
	 * fillNewRect draws each row upward from its y.
	 */
	public int[][] rectData;
	public int fireFrameIndex;
	public S_MySprite checkSprite;
	public S_MySprite triggerSprite;
	/**
	 * Frames left of the skill flash; paint counts it down from 6.
	 */
	public int drawSkillEffectTime;

	public S_Hero()
	{
		rectData = new int[9][];

		rectData[0] = new int[5];
		rectData[0][0] = 0x9868f8;
		rectData[0][1] = 0;
		rectData[0][2] = 0;
		rectData[0][3] = 1;
		rectData[0][4] = 150;

		rectData[1] = new int[5];
		rectData[1][0] = 0xc088f8;
		rectData[1][1] = 1;
		rectData[1][2] = 0;
		rectData[1][3] = 1;
		rectData[1][4] = 150;

		rectData[2] = new int[5];
		rectData[2][0] = 0xd8b0f8;
		rectData[2][1] = 2;
		rectData[2][2] = 0;
		rectData[2][3] = 1;
		rectData[2][4] = 150;

		rectData[3] = new int[5];
		rectData[3][0] = 0xf0d8f8;
		rectData[3][1] = 3;
		rectData[3][2] = 0;
		rectData[3][3] = 2;
		rectData[3][4] = 150;

		rectData[4] = new int[5];
		rectData[4][0] = 0xf8f8f8;
		rectData[4][1] = 5;
		rectData[4][2] = 0;
		rectData[4][3] = 12;
		rectData[4][4] = 150;

		rectData[5] = new int[5];
		rectData[5][0] = 0xf0d8f8;
		rectData[5][1] = 17;
		rectData[5][2] = 0;
		rectData[5][3] = 2;
		rectData[5][4] = 150;

		rectData[6] = new int[5];
		rectData[6][0] = 0xd8b0f8;
		rectData[6][1] = 19;
		rectData[6][2] = 0;
		rectData[6][3] = 1;
		rectData[6][4] = 150;

		rectData[7] = new int[5];
		rectData[7][0] = 0xc088f8;
		rectData[7][1] = 20;
		rectData[7][2] = 0;
		rectData[7][3] = 1;
		rectData[7][4] = 150;

		rectData[8] = new int[5];
		rectData[8][0] = 0x9868f8;
		rectData[8][1] = 21;
		rectData[8][2] = 0;
		rectData[8][3] = 1;
		rectData[8][4] = 150;

		state = 1;
	}

	public void setState(byte[] info)
	{
		team = TEAM_HERO;
	}

	public void setDrawSkillEffect()
	{
		// Six frames: 6 and 5 draw a 31-pixel band, 4 and 3 a 17-pixel band, 2 and 1 a 6-pixel
		// band.
		drawSkillEffectTime = 6;
	}

	public void paint(Graphics gra)
	{
		if (drawSkillEffectTime > 0)
		{
			gra.setColor(0xffffaa);
			// Directions 0 and 1 draw a full-height vertical band at the hero's screen x;
			// directions 2 and 3 draw a full-width horizontal band above the hero's screen y.
			switch (direction)
			{
			case 0:
			case 1:
				if (drawSkillEffectTime > 4)
				{
					gra.fillRect(px - Play.viewX - 16 + 5, 0, 31, 360);
				}
				else if (drawSkillEffectTime > 2)
				{
					gra.fillRect(px - Play.viewX - 12 + 5, 0, 17, 360);
				}
				else
				{
					gra.fillRect(px - Play.viewX - 10 + 5, 0, 6, 360);
				}
				break;
			case 2:
			case 3:
				if (drawSkillEffectTime > 4)
				{
					gra.fillRect(0, py - Play.viewY - 31 - 5, 640, 31);
				}
				else if (drawSkillEffectTime > 2)
				{
					gra.fillRect(0, py - Play.viewY - 24 - 5, 640, 17);
				}
				else
				{
					gra.fillRect(0, py - Play.viewY - 19 - 5, 640, 6);
				}
				break;
			default:
				break;
			}
			// Decremented after drawing, so a value of 6 gives exactly six painted frames.
			drawSkillEffectTime--;
		}

		super.paint(gra);

		if (HeroControl.isEquipFire)
		{
			// Action 37 is stepped through frames 0 to 4, one per paint.
			paint(gra, 37, fireFrameIndex, px, py);
			fireFrameIndex++;

			if (fireFrameIndex >= 5)
			{
				fireFrameIndex = 0;

				// Each full five-frame cycle costs 3 SP, unless HeroControl.isCanSp is set.
				if (!HeroControl.isCanSp)
				{
					HeroControl.sp -= 3;
				}

				if (HeroControl.sp <= 0 && HeroControl.isEquipFire)
				{
					HeroControl.sp = 0;
					// With isEquipFire still true, changeFireCell takes its leaving branch and
					// clears the fire state.
					changeFireCell();
				}
			}

		}

		drawFace(gra);
	}

	public void fillNewRect(Graphics g, int[][] rectData, int x, int y)
	{
		// Each rectangle's bottom edge sits at y + offset; the height is subtracted to get its
		// top.
		for (int j = 0; j < rectData.length; j++)
		{
			g.setColor(rectData[j][0]);
			g.fillRect(rectData[j][1] + x, rectData[j][2] + y - rectData[j][4], rectData[j][3], rectData[j][4]);
		}
	}

	public void walk()
	{
		walk(1, walkDirection, speed);
	}

	public void continueReduceHp(int reduceHp)
	{
		// The damage is skipped while buffState[0][0] is positive.
		if (buffState[0][0] <= 0)
		{
			addHp(-reduceHp);
		}

	}

	public void update()
	{
		// While buff 12 is active and buff 2 is not, the hero is moved against its facing at the
		// speed stored in buffState[12][1].
		if (buffState[12][0] > 0 && buffState[2][0] == 0)
		{
			walk(1, getNegativeDirection(direction), buffState[12][1]);
		}

		buffUpdate();

		// Runs every 25 ticks: 20 HP of drain while Play.reduceHp is set and the hero is alive,
		// then SP regeneration equal to stat 0 after buffs.
		if (GameMain.timeCount % 25 == 0)
		{
			if (Play.reduceHp && hp > 0)
			{
				continueReduceHp(20);
			}

			HeroControl.addSp(getInfo((byte)0));
		}
	}

	public int getInfo(byte infoIndex)
	{
		// At level 29 every stat reads 99999, and buffs are not applied.
		if (HeroControl.lv == 29)
		{
			return 99999;
		}
		else
		{
			return addBuffEffect(infoIndex, statusInfo[0][infoIndex] + statusInfo[1][infoIndex]);
		}
	}

	public boolean checkCollides(int x, int y)
	{
		Play play = Play.getInstance();
		// Both results are cleared first, so at most one of them is non-null after the call.
		checkSprite = null;
		triggerSprite = null;

		for (int i = 0; i < Play.spriteSort_vs_len; i++)
		{
			// Scans in Play's sorted order and stops at the first sprite touched: type 2 fills
			// triggerSprite, types 4 and 5 fill checkSprite.
			switch (Play.mySprite[play.spriteSort_vs[i]].spriteType)
			{
			case 2:
				if (touchesSprite(x, y, Play.mySprite[play.spriteSort_vs[i]]))
				{
					triggerSprite = Play.mySprite[play.spriteSort_vs[i]];
					return true;
				}
				break;
			case 4:
			case 5:
				if (touchesSprite(x, y, Play.mySprite[play.spriteSort_vs[i]]))
				{
					checkSprite = Play.mySprite[play.spriteSort_vs[i]];
					return true;
				}
				break;
			}
		}
		return false;
	}

	public static void loadHero(S_Hero hero, String url, int index)
	{
		hero.loadData(url);
		// loadHeroCell fills slots 0 to 5, so the array must exist before that call.
		hero.cells = new S_Cell[6];
		hero.loadHeroCell(index);
		hero.isLoad = true;
	}

	public void setEquipFire()
	{
		HeroControl.isEquipFire = true;
	}

	//切换火鸡状态 /取消火鸡状态

	public void changeFireCell()
	{
		// Nothing happens when there is no second hero index.
		if (HeroControl.currHeroIndex[1] == -1)
		{
			return;
		}

		if (!HeroControl.isEquipFire)
		{
			// Entering: the fire cell goes into slot 4 and the stats are rebuilt for the second
			// hero. This branch leaves isEquipFire unchanged; setEquipFire is what sets it.
			setCell(4, cellChange); //切换到猛火
			//装载对应角色的火键AI
			HeroControl.getInstance().loadAI( -1);
			//将当前英雄切换到瑶琴对应的英雄 
			heroIndex = HeroControl.currHeroIndex[1];
			getInfo();
		}
		else
		{
			setCell(4, null); //清除猛火

			//ai id 改为 0 表示 装载普通AI
			HeroControl.getInstance().loadAI(0);

			//切换回当前瑶琴对应的主角
			heroIndex = HeroControl.currHeroIndex[0];
			getInfo();
			HeroControl.isEquipFire = false;
		}
	}

	public void resetCell()
	{
	}

	public void loadHeroCell(int index)
	{
		// Loading cells always starts outside fire mode.
		HeroControl.isEquipFire = false;
		S_Cell hCell = S_Cell.loadCell("h" + index);
		this.setCell(0, hCell);
		S_Cell sCell;

		// Index 5 uses a different cell set: "s5" and "h0" in slots 1 and 2, and "s0"/"w0" as the
		// extra layers.
		if (index == 5)
		{
			sCell = S_Cell.loadCell("s5");
		}
		else
		{
			sCell = S_Cell.loadCell("s0");
		}
		this.setCell(1, sCell);

		S_Cell wCell;

		if (index == 5)
		{
			wCell = S_Cell.loadCell("h0");
		}
		else
		{
			wCell = S_Cell.loadCell("w0");
		}
		this.setCell(2, wCell);

		if (index == 5)
		{
			ec = S_Cell.loadCell("s0");
			cellChange = S_Cell.loadCell("w0");
		}
		else
		{
			ec = S_Cell.loadCell("e0");
			cellChange = S_Cell.loadCell("x0");
		}

		this.setCell(3, ec);
		// cellChange is kept in its own field as well, so changeFireCell can put it back in slot 4
		// after clearing it.
		this.setCell(4, cellChange);

		//特定场景加载顶牌动画
		if (World.worldIndex == 41 || World.worldIndex == 65 || World.worldIndex == 68 || World.worldIndex == 87)
		{
			S_Cell yCell = S_Cell.loadCell("y0");
			this.setCell(5, yCell);
		}
		// For index 5 this replaces any world-specific cell already placed in slot 5.
		if (index == 5)
		{
			S_Cell y5Cell = S_Cell.loadCell("y5");
			this.setCell(5, y5Cell);
		}
	}

	public void checkWeaponEffect()
	{
	}

	//加五行
	public void addHeroInfo(int index, int num)
	{
		statusInfo[1][index] += num;
	}

	public void getInfo()
	{
		if (HeroControl.lv == 29)
		{
			// SP is clamped to HeroControl.SP_MX in both branches.
			if (HeroControl.sp > HeroControl.SP_MX)
			{
				HeroControl.sp = HeroControl.SP_MX;
			}

			statusInfo[0][0] = 99999;
			speed = World.heroList[heroIndex][2];
			statusInfo[0][1] = 99999;
			statusInfo[0][2] = 99999;
			statusInfo[0][3] = 99999;
			statusInfo[0][4] = 99999;
			statusInfo[0][5] = 99999;
			statusInfo[0][6] = 99999;
			statusInfo[0][7] = 99999;
		}
		else
		{
			if (HeroControl.sp > HeroControl.SP_MX)
			{
				HeroControl.sp = HeroControl.SP_MX;
			}

			// Base values are assigned, not added to, so the equipment and skill bonuses below do
			// not pile up when getInfo is called again.
			statusInfo[0][0] = World.heroList[heroIndex][1];
			speed = World.heroList[heroIndex][2];
			statusInfo[0][1] = World.heroList[heroIndex][3];
			statusInfo[0][2] = World.heroList[heroIndex][4];
			// Columns 5 to 9 are scaled to the current level by Tools.getCurState.
			statusInfo[0][3] = Tools.getCurState(World.heroList[heroIndex][5], HeroControl.lv);
			statusInfo[0][4] = Tools.getCurState(World.heroList[heroIndex][6], HeroControl.lv);
			statusInfo[0][5] = Tools.getCurState(World.heroList[heroIndex][7], HeroControl.lv);
			statusInfo[0][6] = Tools.getCurState(World.heroList[heroIndex][8], HeroControl.lv);
			statusInfo[0][7] = Tools.getCurState(World.heroList[heroIndex][9], HeroControl.lv);
			// Integer division: a stat 6 of 170 adds (170+30)/100 = 2 to stat 2 and (170+20)/200 =
			// 0 to stat 1.
			statusInfo[0][2] += (statusInfo[0][6] + 30) / 100;
			statusInfo[0][1] += (statusInfo[0][6] + 20) / 200;
			//装备属性加成
			takeOnEquip(HeroControl.heroEquip[0]);
			addSkillEffect();

			transformEffect();
		}

		addHp(0);
	}

	public void transformEffect()
	{
		if (HeroControl.isTransform)
		{
		}
	}

	//index为武器在heroEquip数组中的索引
	public void takeOnEquip(short[] equipInfo, int index)
	{
		if (equipInfo[0] != 0)
		{
			// Entry [5] of the item row gives the number of property pairs; pair i holds the stat
			// index at 6+2i and its value at 7+2i.
			for (int i = 0; i < Item.ITEM_LIST[equipInfo[0]][equipInfo[1]][5]; i++)
			{
				// Each value is strengthened through Item.getItemStrengthenIncrease, using the
				// difFire entry at difFireLv[index]*3+1 for this slot.
				statusInfo[0][Item.ITEM_LIST[equipInfo[0]][equipInfo[1]][i * 2 + 6]] += Item.getItemStrengthenIncrease(Item.ITEM_LIST[equipInfo[0]][equipInfo[1]][i * 2 + 7], HeroControl.difFire[index][HeroControl.difFireLv[index] * 3 + 1]);
			}
		}
	}

	public void takeOnEquip(short[] equipInfo)
	{
		if (equipInfo[0] != 0)
		{
			for (int i = 0; i < Item.ITEM_LIST[equipInfo[0]][equipInfo[1]][5]; i++)
			{
				statusInfo[0][Item.ITEM_LIST[equipInfo[0]][equipInfo[1]][i * 2 + 6]] += Item.getWeaponPro(i * 2 + 7);
			}
		}
	}

	//技能属性加成
	public void addSkillEffect()
	{
		for (int i = 0; i < World.heroSkillList.length; i++)
		{
			if (HeroControl.heroSkillLv[i] > 0)
			{
				// A skill's bonus to stat 5 is its base value plus its per-level step for each
				// level above 1; base 10, step 4 and level 3 give 18.
				statusInfo[0][5] += World.heroSkillList[i][2] + World.heroSkillList[i][3] * (HeroControl.heroSkillLv[i] - 1);
			}
		}
	}

	//获取行状态信息
	public int getBasicInfo(int infoIndex)
	{
		// Index 8 returns the current hp rather than a statusInfo entry.
		return infoIndex == 8 ? hp : statusInfo[0][infoIndex];
	}

	public void die()
	{
		if (!Sms.isPaySmsScene())
		{
			Dialog.getInstance().setDialog(1, "挑战失败!".toCharArray());
			Play.getInstance().stateChange(Play.STATE_GAME_OVER);
		}
		else
		{
			// When the pay scene dies while already paused, the tip dialog is not opened again.
			if (Play.playState != Play.STATE_PAUSE) //已处于该状态时不再重复进入
			{
				Dialog.getInstance().setDialog(3, "吃各种丹药，让你杀敌更加轻松给力".toCharArray());
				Play.isOpenTip = true;
				Play.getInstance().stateChange(Play.STATE_PAUSE);
				Play.freshBg();
			}
		}
	}

	public void initAI()
	{
		HeroControl.getInstance().initAI();
	}

	public int getJoystickActionId(int actionId)
	{
		// heroActionInfo holds two values per action: the base action at 2a and the offset type at
		// 2a+1. Action 3 reads entries 6 and 7. Negative ids pass through unchanged.
		return actionId >= 0 ? getJoystickActionId(World.heroActionInfo[heroIndex][actionId << 1], World.heroActionInfo[heroIndex][(actionId << 1) + 1]) : actionId;
	}

	public void setDirection(byte direction)
	{
		this.direction = direction;
		// walkDirection keeps the raw value, including diagonals 4 to 7. direction is folded to 0 to
		// 3 below.
		walkDirection = direction;

		switch (direction)
		{
		case 0:
			degree = 270;
			break;
		case 1:
			degree = 90;
			break;
		case 2:
			degree = 180;
			break;
		case 3:
			degree = 0;
			break;
		case 4:
			// Diagonals 4 to 7 are folded to a cardinal direction chosen by the joystick angle;
			// for example, 4 with dirDegree 200 gives degree 180 and direction 2.
			if (GameMain.getInstance().dirDegree <= 225)
			{
				degree = 180;
				this.direction = 2;
			}
			else
			{
				degree = 270;
				this.direction = 0;
			}
			break;
		case 5:
			degree = 315;

			if (GameMain.getInstance().dirDegree > 315)
			{
				degree = 0;
				this.direction = 3;
			}
			else
			{
				degree = 270;
				this.direction = 0;
			}
			break;
		case 6:
			if (GameMain.getInstance().dirDegree > 135)
			{
				degree = 180;
				this.direction = 2;
			}
			else
			{
				degree = 90;
				this.direction = 1;
			}

			break;
		case 7:
			if (GameMain.getInstance().dirDegree <= 45)
			{
				degree = 0;
				this.direction = 3;
			}
			else
			{
				degree = 90;
				this.direction = 1;
			}

			break;
		}
	}

	public int getJoystickActionId(int actionId, int type)
	{
		//type决定按方向角度偏移动作的方式
		if (spriteType == 6)
		{
			// Only sprites of type 6 get an offset. Type 1 adds 1 for angles of 180 or more. Type
			// 2 adds 1 outside (90, 270]. Type 3 adds 1 for (45, 135], 2 for (135, 225], 3 for
			// above 315 or at most 45, and 0 otherwise; base 10 at 180 degrees gives 12.
			switch (type)
			{
			case 1:
				if (GameMain.getInstance().dirDegree >= 180)
				{
					actionId++;
				}

				break;
			case 2:
				if (!(GameMain.getInstance().dirDegree > 90 && GameMain.getInstance().dirDegree <= 270))
				{
					actionId++;
				}

				break;
			case 3:
				if (GameMain.getInstance().dirDegree > 45 && GameMain.getInstance().dirDegree <= 135)
				{
					actionId++;
				}
				else if (GameMain.getInstance().dirDegree > 135 && GameMain.getInstance().dirDegree <= 225)
				{
					actionId += 2;
				}
				else if (!(GameMain.getInstance().dirDegree <= 315 && GameMain.getInstance().dirDegree > 45))
				{
					actionId += 3;
				}

				break;
			}
		}

		return actionId;
	}

	public int getActionId(int actionId)
	{
		// Same pair lookup as getJoystickActionId, but resolved through getActionId(int, int).
		return actionId >= 0 ? getActionId(World.heroActionInfo[heroIndex][actionId << 1], World.heroActionInfo[heroIndex][(actionId << 1) + 1]) : actionId;
	}

}
