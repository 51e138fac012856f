/*
 * Drives a companion fighter on the hero team. Its stats, picture id and AI id come from
 * World.petList[spriteId]. init runs the setup in order: getInfo before building the AI_Script (it
 * supplies aiId), the script before initAI, and loading graphics before the pet is added to Play.
 * It then runs the script and places the pet 20 pixels below the hero. setState is the other entry
 * point, taking the AI id and collision flag from raw sprite bytes. Per frame, update runs the AI
 * and buffs and paint draws an effect under the sprite.
 */
package cn.teldafen.dpcq2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class S_MyPet extends S_FightSprite 
{
	
	public int picId;
	public int lv = 10;
	public int aiId;
	private AI_Script aiScript;
	
	public S_MyPet() {
		super();
	}

	public S_MyPet(Image image, byte[][] m, byte[][][] f, byte[][] a, short[][] c) {
		super(image, m, f, a, c);
	}

	public void init(short spriteId)
	{
		this.spriteId = spriteId;
		this.spriteType = 10;
		team = TEAM_HERO;
		state = 1;
		curA = 0;
		frameIndex = 0;
		getInfo();
		aiScript = new AI_Script(this, aiId); 
		
		loadPet();
		initAI();
		
		cleanBuff();
		Play.getInstance().addSprite(this);
		aiScript.run();
		
		this.px = HeroControl.hero.px;
		this.py = HeroControl.hero.py + 20;
	}
	public int getSpriteId(byte spriteType,short spriteId)
	{
    	String name = getSpriteName(spriteType,(byte)spriteId);    	
    	// Maps three sprite names to pet ids 0, 2 and 1; any other name gives -1.
    	return (name == "美杜莎"||name.equals("美杜莎"))?0:
    		   (name == "小医仙"||name.equals("小医仙"))?2:
    		   	(name == "薰儿"||name.equals("薰儿"))?1:-1;
	}

	public void loadPet()
	{
		int i;
		
		/*查找是否已有相同资源的精灵，存在则共享其资源*/
		for(i=0;i<Play.mySprite_len;i++)
		{
			// The first sprite that is a pet with the same id, or whose name maps to this id,
			// lends its image and M/F/A/C arrays instead of loading them again.
			if(((Play.mySprite[i].spriteType == 10)&&(Play.mySprite[i].spriteId == this.spriteId))||(getSpriteId(Play.mySprite[i].spriteType,Play.mySprite[i].spriteId) == this.spriteId))
			{	
				
				this.image = Play.mySprite[i].image;
				this.M = Play.mySprite[i].M;
				this.F = Play.mySprite[i].F;
				this.A = Play.mySprite[i].A;
				this.C = Play.mySprite[i].C;
				return;
			}
		}
		/*加载图片*/
		this.image = Tools.createImage("n/"+picId);
		
		//读取.hy文件
		loadData("n/"+picId+"0");
	}
	
	public void setState(byte[] info) 
	{
		spriteType = 10;
		team = TEAM_HERO;
		getInfo();
		// Replaces the aiId that getInfo just read from petList with bytes 12 and 13; bit 0 of
		// byte 15 turns collision checks on.
		aiId = (short)Tools.getDoubleByte(info[12],info[13]);
		isCheckCol = (info[15]&0x01) == 1;
		state = 1;
	
		aiScript = new AI_Script(this, aiId); 
		
		initAI();

		aiScript.run();
	}
	public void reLoadAi(int aiId)
	{
		this.aiId = aiId;
		aiScript = new AI_Script(this, aiId); 
		initAI();
		aiScript.run();
	}

	public void paint(Graphics gra)
	{
		// Nothing is drawn while the pet is inactive, or during scripts that turn pet drawing off.
		if(state == 0 || (Play.playState == Play.STATE_SCRIPT && !Play.getInstance().isDrawPet))return;
		
			// Drawn before super.paint, so the effect sits under the sprite.
			Play.getInstance().drawGuang(gra); //特效
			super.paint(gra);
	}
	
	public void die() {}
	
	public int getActionId(int actionId)
	{
		return actionId >= 0?getActionId(World.petActionInfo[spriteId][actionId<<1],World.petActionInfo[spriteId][(actionId<<1)+1]):actionId;
	}

	//获取宠物的描述信息
	public void getInfo()
	{
		picId = World.petList[spriteId][0];
		lv = HeroControl.lv;
		
		// The pet's level follows the hero's, clamped to the enemy level range from World.
		if(lv>World.enemyMaxLv)
		{
			lv = World.enemyMaxLv;
		}
		else if(lv<World.enemyMinLv)
		{
			lv = World.enemyMinLv;
		}
		
		aiId = World.petList[spriteId][1];//ai 的 id
		statusInfo[0][1] = World.petList[spriteId][2];
		statusInfo[0][2] = World.petList[spriteId][3];
		statusInfo[0][3] = Tools.getCurState(World.petList[spriteId][4],lv);
		statusInfo[0][4] = Tools.getCurState(World.petList[spriteId][5],lv);
		statusInfo[0][5] = Tools.getCurState(World.petList[spriteId][6],lv);
		statusInfo[0][6] = Tools.getCurState(World.petList[spriteId][7],lv);
		statusInfo[0][7] = Tools.getCurState(World.petList[spriteId][8],lv);

		// addHp is empty in this class, so this call leaves hp as it is.
		addHp(0);
	}

	public void addHp(int hpPoint)
	{
	}

	public void initAI()
	{
		aiScript.AI_stateChange(AI_INIT);
	}
	/*宠物的AI更新帧函数*/
	public void update()
	{
		if(state == 0)return;
		// The AI is frozen while buffState[1][0] is non-zero, but buff timers still tick.
		if(buffState[1][0]==0)
		aiScript.update();
		
		buffUpdate();
	}
	
}
