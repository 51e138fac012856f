/*
 * Runs the title menu as one Screen. update reads keys each frame and moves between the main list
 * and its sub-screens: save slots, sound options, help, about, exit confirm and link entries.
 * render draws the cover, a four-row label window with animated arrows, and then the active
 * sub-screen. pointerPressedNoKeyBoard turns touches into the key codes update already handles.
 * menuState, subState and point are the shared state, and stateChange resets the last two on every
 * switch. render and update both index menuIndex and use the images that init builds and loads,
 * and free releases those images.
 */
package cn.teldafen.dpcq2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu implements Screen
{
	/**
	 * Singleton holder, created on the first getInstance call.
	 */
	private static Menu menu = null;
	/**
	 * State ids double as indexes into WORD_INFO and as row positions in the menuLabels strip, so
	 * their values must stay in step with that image.
	 */
	public static final byte STATE_MAIN = 0;
	public static final byte STATE_START = 1;
	public static final byte STATE_OPTION = 2;
	public static final byte STATE_HELP = 3;
	public static final byte STATE_ABOUT = 4;
	public static final byte STATE_EXIT = 5;
	public static final byte STATE_CP = 6;
	public static final byte STATE_SP = 7;
	public static final byte STATE_QQGAME = 8;
	public static final byte STATE_QQPOINT = 9;
	public static final byte STATE_RECOMMEND = 10;
	public static final byte STATE_SOHUGAME = 11;
	public static final byte STATE_MOREFUN = 12;
	

	/**
	 * One row per state id. render uses only a row's length, at 40 px per entry, as the width of
	 * the label centred at x 527 when placing the arrows; row 1 has 4 entries, so it is 160 px
	 * wide.
	 */
	public static final short[][] WORD_INFO = {
		new short[]{},
		new short[]{
			114,115,25,26,		
		},
		new short[]{
			64, 65, 
		},
		new short[]{
			101,102,	
		},
		new short[]{
			169,	170,	
		},
		new short[]{
			103,	67,	
		},
		new short[]{
			138,139,137,109,
		},
		new short[]{
			140,12,108,109,
		},
		new short[]{
			134,134,25,26,27,141,
		},
		new short[]{
			128,129,142,143,
		},
		new short[]{
			144,145,146,147,
		},
		new short[]{
			148,149,25,26,27,141,
		},
		new short[]{
			150,151,144,145,
		},
		new short[]{
			134,134,137,109,
		},
		new short[]{
			150,	151,144,145,
		},
	};

	/**
	 * Ordered state ids shown as main-menu entries, built once by init with 5, 6 or 7 entries;
	 * render always draws a window of four of them starting at menuStart.
	 */
	private static byte[] menuIndex = null;
	private static final byte[] WORD_TYPE = new byte[14];

	/**
	 * When set, the next init keeps the current menuState instead of returning to the main list,
	 * and clears the flag.
	 */
	public static boolean isSpecialInit = false;

	/**
	 * Index in menuIndex of the first of the four visible rows, kept within 0..menuIndex.length-4.
	 */
	private byte menuStart;
	private byte menuState;
	/**
	 * Step inside STATE_START: 0 picks a slot, 1 continues or goes to delete, 2 confirms the
	 * delete, 3 starts a new game with the chosen userIndex.
	 */
	private byte subState;
	/**
	 * Highlighted row inside the visible window; only pointerPressedNoKeyBoard changes it, so keys
	 * act on the window, not the row.
	 */
	private byte menuPoint;
	/**
	 * Lines for the about screen; update limits the scroll position to About.length-5.
	 */
	public static String []About ={
				"<游戏名称>","斗破苍穹2","双帝之战正版","版本：1.8","","<开发商>","示例互动娱乐","（示例城）工作室","","<发行商>","示例发行平台","网络传媒部","<客服电话>","01000000000",""

	};
	
	Image[] img = new Image[3];
	private int[] darkImgData;
	public boolean isFreshBg = false;
	
	private Menu()
	{
		
	}

	public static Menu getInstance()
	{
		if (menu == null)
		{
			menu = new Menu();
		}
		return menu;
	}

	/**
	 * Drops the menu images held on Logo and the dark buffer; init reloads any image that is null,
	 * so free followed by init rebuilds everything.
	 */
	public void free()
	{
		Logo.cover  = null;
		Logo.button = null;
		Logo.menuLabels = null;
		Logo.arrows = null;

		darkImgData = null;
	}

	public void init()
	{
		// Built only on the first init: STATE_CP is inserted when Sms.url_wap is non-empty and
		// STATE_SP when Sms.url_wap2 is non-empty. Later changes to those URLs do not rebuild the
		// list.
		if(menuIndex == null)
		{
			if(Sms.url_wap.equals(""))
			{
				if(Sms.url_wap2.equals(""))
				{
					menuIndex = new byte[]{
						STATE_START,STATE_OPTION,STATE_HELP,STATE_ABOUT,STATE_EXIT,
					};
				}
				else
				{
					menuIndex = new byte[]{
						STATE_START,
 						STATE_SP,						
						STATE_OPTION,STATE_HELP,STATE_ABOUT,STATE_EXIT,
					};
				}
			}
			else
			{
				if(Sms.url_wap2.equals(""))				
				{
					menuIndex = new byte[]{
						STATE_START,
						STATE_CP,
						STATE_OPTION,STATE_HELP,STATE_ABOUT,STATE_EXIT,
					};
				}
				else
				{
					menuIndex = new byte[]{
 						STATE_START,
 						STATE_CP,
 						STATE_SP,						
						STATE_OPTION,STATE_HELP,STATE_ABOUT,STATE_EXIT,
					};
				}
			}
		}
		
		// Each image loads only while its Logo field is null, so images kept from an earlier init
		// are reused.
		if(Logo.cover == null)
			Logo.cover =  Tools.createImage("l/cv");			
		if(Logo.button == null)
			Logo.button =  Tools.createImage("l/button");
		if(Logo.menuLabels == null)
			Logo.menuLabels  = Tools.createImage("l/menu");
		if(Logo.arrows == null)
			Logo.arrows = Tools.createImage("l/bn");
		
		
		// 60*60 = 3600 pixels, all set to the same colour value.
		darkImgData = new int[60*60];
		
		for(int i = 0 ;i<darkImgData.length;i++)
			darkImgData[i] = 0x99000033;
		
		Menu_Role.isDraw = true;

		// Loads world names and the "dpcq2_lv" record, the same record that deleting a slot saves
		// back after changing World.rmsLoaderInfo.
		World.getInstance().loadWorldName();
		World.getInstance().loadRMS("dpcq2_lv");
		
		if(isSpecialInit)
        {
        	
        	isSpecialInit = false;
        }
        else
        {
        	stateChange(Menu.STATE_MAIN);
        }
		
		// Every init turns sound on again and calls Sound.setSound(0).
		GameMain.isPlaySound = true;
		Sound.setSound(0);
	}
	/**
	 * Arrow animation counter, advanced once per render and wrapped to 0..9.
	 */
	int imgIndex;
	public void render(Graphics gra)
	{

		switch(menuState)
		{
		case STATE_MAIN:

			break;

		default:
			{
				if(isFreshBg)
				{
					isFreshBg = false;
				}	

			}
			break;
		}
		
		
			{
				// Clears the whole 640x360 screen before drawing the cover at the screen centre,
				// so nothing from the previous frame remains.
				Draw.fillRect(gra, 0, 0, 0x0, 640, 360);
			}

			if(Logo.cover != null)
				Draw.drawImage_screen(gra,Logo.cover, 0, 320,180,3);
			
		// Cycles 0..9. imgIndex/2 picks one of five 19 px frames in arrows, and the 19 px clip shows
		// only that frame.
		imgIndex++;

		if(imgIndex>=10)
			imgIndex = 0;
		// The arrows flank the selected label, whose half-width is entries*20 px. With a 4-entry
		// label the left clip starts at 527-80-19 = 428 and the right one at 527+80 = 607; rows
		// are 68 px apart from y 70.
		gra.setClip(527-WORD_INFO[menuIndex[menuPoint+menuStart]].length*40/2-19,0, 19 , 360);
		gra.drawImage(Logo.arrows,527-WORD_INFO[menuIndex[menuPoint+menuStart]].length*40/2-19-imgIndex/2*19,menuPoint*68+70, 20);		
		gra.setClip(0,0, 640 , 360);
		
		gra.setClip(527+WORD_INFO[menuIndex[menuPoint+menuStart]].length*40/2,0, 19 , 360);
		gra.drawImage(Logo.arrows,527+WORD_INFO[menuIndex[menuPoint+menuStart]].length*40/2-imgIndex/2*19,menuPoint*68+70, 20);
		gra.setClip(0,0, 640 , 360);
		
			// menuLabels stacks the labels 39 px apart by state id, with 2 px extra per state above 5.
			// Shifting the image up by that amount and clipping to a 39 px row shows one label per
			// row.
			for(int i = 0; i < 4;i ++)
			{
				gra.setClip(0, 60+i*68, 640,39);
				
				// Anchor 17 (TOP|HCENTER) centres each label on x 527. Example: state 7 shifts the
				// strip by 7*39 + (7-5)*2 = 277, so row i draws it at y 100+68i-277.
				gra.drawImage(Logo.menuLabels, 527,100+i*68-menuIndex[menuStart+i]*39-(menuIndex[menuStart+i]>=5?(menuIndex[menuStart+i]-5)*2:0), 17);
				
				
				gra.setClip(0, 0, 640,360);
			}
			GameMain.getInstance().drawPointerUpDown(gra);	
			// Sub-screen panels are drawn after the menu so they cover it; STATE_START passes
			// subState and point so the panel can highlight the current choice.
			switch(menuState)
			{			
			case Menu.STATE_START:
				Menu_Role.getInstance().drawRMS(gra,subState,point);
				break;
			case Menu.STATE_OPTION:
				Menu_Role.getInstance().drawSound(gra);
				break;
				
			case Menu.STATE_HELP:
				Menu_Role.getInstance().drawHelp(gra,point);
				break;	
			case Menu.STATE_ABOUT:
				Menu_Role.getInstance().drawAbout(gra,point);
				break;
			case Menu.STATE_EXIT:
				
				
				Menu_Role.getInstance().drawMenuBG(gra,80*2+72, 38*2, 88*2, 104*2, true);
				Menu_Role.getInstance().drawYorN(gra,237, 76,166,203);
				Draw.drawFonts(gra,Menu_Role.WORD_INFO[10][12],0, 320,169,2);
				break;	
				
			}

	}
	private int point;
	
	public void update()
	{
		// Any key press marks Menu_Role for a redraw.
		if(GameMain.key != 0)
		{
			
			Menu_Role.isDraw = true;
		}

		switch(menuState)
		{
			case STATE_MAIN:
				// In the main list, keys scroll the four-row window rather than moving menuPoint;
				// the confirm keys open menuIndex[menuPoint+menuStart].
				if(GameMain.isKeyPressed(8) || GameMain.isKeyPressed(2))
				{
					menuStart--;
					menuStart = (byte) (menuStart < 0 ? 0 : menuStart);
				}	
				else if(GameMain.isKeyPressed(4) || GameMain.isKeyPressed(1))
				{
					menuStart++;
					// With 6 entries menuStart stops at 2, so the window then shows entries 2..5.
					menuStart = (byte) (menuStart >= menuIndex.length -4 ? menuIndex.length -4 : menuStart);
				}	
				else if(GameMain.isKeyPressed(16)||GameMain.isKeyPressed(4096))
				{
					stateChange(menuIndex[menuPoint+menuStart]);
				}
				break;
			case STATE_START:
			switch(subState)
			{
				case 0:
					if(GameMain.isKeyPressed(8))
					{
						point = 0;
					}
					else if(GameMain.isKeyPressed(4))
					{
						point = 1;
					}
					else if(GameMain.isKeyPressed(4112))
					{
						// point (0 or 1) becomes the current slot. A first rmsLoaderInfo value of
						// 0 marks the slot as empty, since case 2 sets it to 0 when deleting, so
						// an empty slot goes to the new-game step 3.
						World.curRmsIndex = (byte) point;
						
						if(World.rmsLoaderInfo[World.curRmsIndex][0] == 0)
						{
							point = 0;
							subState = 3;
						}
						else
						{
							point = 0;
							subState = 1;
						}
						
					}
					else if(GameMain.isKeyPressed(8192))
					{
						stateChange(Menu.STATE_MAIN);
					}
					
					break;
				case 1:

					if(GameMain.isKeyPressed(8))
					{
						point = 0;
					}
					else if(GameMain.isKeyPressed(4))
					{
						point = 1;
					}
					
					else if(GameMain.isKeyPressed(8192))
					{
						subState = 0;
						// Back to the slot list with the cursor on the slot just used.
						point = World.curRmsIndex;
					}
					else if(GameMain.isKeyPressed(4112))
					{
						switch(point)
						{
							case 0:
							// Slots 0 and 1 load "dpcq2_1" and "dpcq2_2"; any other index loads
							// nothing but still enters play.
							switch(World.curRmsIndex)
							{
								case 0:
									World.getInstance().loadRMS("dpcq2_1");
									break;
								case 1:
									World.getInstance().loadRMS("dpcq2_2");									
									break;
								default:
									break;
							}
							
						
							// Leaves the menu: GameMain switches to Play, and Play is told to load
							// its scene.
							GameMain.getInstance().stateChange(Play.getInstance());
							Play.getInstance().stateChange(Play.STATE_LOAD_SCENE);
							break;
							case 1:
								// The cursor is preset to 1, so an immediate confirm in step 2
								// cancels back to step 1.
								subState = 2;
								point = 1;
								
								break;
						}
								
					}
					break;
				case 2:
					if(GameMain.isKeyPressed(8))
					{
						point = 0;
					}
					else if(GameMain.isKeyPressed(4))
					{
						point = 1;
					}
					
					else if(GameMain.isKeyPressed(8192))
					{
						point = 0;
						subState = 1;						
					}
					else if(GameMain.isKeyPressed(4112))
					{
						switch(point)
						{
							case 0:

								// Deletes by zeroing the slot's flag and saving the index record,
								// then returns to the slot list on that slot.
								World.rmsLoaderInfo[World.curRmsIndex][0] = 0;
								World.getInstance().saveRMS("dpcq2_lv");
								
								point = World.curRmsIndex;
								subState = 0;
								break;
								case 1:
									subState = 1;
									point = 1;
									break;
						}
								
					}
					break;
				case 3:
					if(GameMain.isKeyPressed(8))
					{
						point = 0;
					}
					else if(GameMain.isKeyPressed(4))
					{
						point = 1;
					}

					else if(GameMain.isKeyPressed(4112))
					{						
						// New game: point becomes userIndex, and taskInfo[300] is set to 1 before
						// World.init and a fresh HeroControl; then play starts loading.
						HeroControl.userIndex = point;
						
						World.taskInfo[300] = 1;
						World.getInstance().init();
						HeroControl.newHeroControl();

						GameMain.getInstance().stateChange(Play.getInstance());
						Play.getInstance().stateChange(Play.STATE_LOAD_SCENE);
					}
					else if(GameMain.isKeyPressed(8192))
					{						
						subState = 0;						
						point = World.curRmsIndex;
					}
					break;
			}	
				break;
			case STATE_OPTION:
				// Even on the frame that returns to the main list, Menu_Role.keySound still runs.
				if(GameMain.isKeyPressed(12304))
					stateChange(Menu.STATE_MAIN);
				Menu_Role.getInstance().keySound();
				break;
				
			case STATE_HELP:
				if(GameMain.isKeyPressed(4))
				{
					point++;
					// Clamps point to 0..max(HELP.length-5, 0), so a list of five lines or fewer
					// never scrolls.
					if(point > Menu_Role.getInstance().HELP.length-5)
						point = Menu_Role.getInstance().HELP.length - 5>0?Menu_Role.getInstance().HELP.length - 5:0;					
				}
				else if(GameMain.isKeyPressed(8))
				{
					point--;
					point = point < 0 ? 0 : point;
				}
				else if(GameMain.isKeyPressed(8192))
					stateChange(Menu.STATE_MAIN);
				break;
			case STATE_ABOUT:
				if(GameMain.isKeyPressed(4))
				{
					point++;
					// About has 15 lines, so point stops at 10.
					if(point > About.length-5)
						point = About.length - 5>0?About.length - 5:0;					
				}
				else if(GameMain.isKeyPressed(8))
				{
					point--;
					point = point < 0 ? 0 : point;
				}
				else if(GameMain.isKeyPressed(8192))
					stateChange(Menu.STATE_MAIN);
				break;
				
			case STATE_EXIT:
				if(GameMain.isKeyPressed(4096)||GameMain.isKeyPressed(16))
				{
				
					GameMain.getInstance().quit();
				}
				else if(GameMain.isKeyPressed(8192))
					stateChange(Menu.STATE_MAIN);
				break;
			case STATE_CP:
				// Returns to the main list first so this state runs only once, then opens
				// Sms.url_wap through platformRequest if it is non-empty.
				stateChange(Menu.STATE_MAIN);
				if(Sms.url_wap!=null&&!Sms.url_wap.equals(""))
					GameMain.getInstance().platformRequest(Sms.url_wap);
				break;
			case STATE_QQGAME:
			case STATE_SOHUGAME:
			case STATE_SP:
				// Three states share this branch and all open Sms.url_wap2 the same way.
				stateChange(Menu.STATE_MAIN);
				if(Sms.url_wap2!=null&&!Sms.url_wap2.equals(""))
					GameMain.getInstance().platformRequest(Sms.url_wap2);
				break;
		}
	}	
	

	/**
	 * Every switch resets subState and point, so each sub-screen opens on its first option, and
	 * flags Menu_Role for a redraw.
	 */
	public void stateChange(int state)
	{
		Menu_Role.isDraw = true;
		menuState = (byte) state;
		subState = 0;
		point = 0;
	}

	// Maps a touch position to the key code it stands for, or 0
	public int pointerPressedNoKeyBoard(int x,int y)
	{
		// In a list, the first tap on a row only moves the cursor and returns 0; a second tap on
		// the same row returns 16, which update treats as confirm.
		switch(menuState)
		{
		case Menu.STATE_MAIN:
			if(GameMain.inRect(x, y,  447, 60, 160,243))
			{
				
				// The list spans y 60..303 at 61 px per row; y 200 gives 140/61 = 2.
				byte tempMenuPoint = (byte) ((y - 60)/61);
				
				if(menuPoint == tempMenuPoint)
				{					
					return 16;
				}
				else
				{
					menuPoint = tempMenuPoint;
					return 0;
				}
			}	
			else if(GameMain.inRect(x, y,  499, 0, 55,55))
			{
				// The top and bottom strips return 8 and 4, which the main branch of update turns
				// into menuStart-- and menuStart++.
				return 8;
			}
			else if(GameMain.inRect(x, y,  499, 305, 55,55))
			{
				return 4;
			}
			
			break;
		case Menu.STATE_START:
			// These two buttons are checked before the substate areas, so they act in every step;
			// each step treats 8192 as back.
			if(GameMain.inRect(x, y,  391, 282,58,58))
			{
				return 8192;
			}
			else if(GameMain.inRect(x, y,  192, 282,58,58))
			{
				return 4096;
			}
			switch(subState)
			{
				case 0:
					if(GameMain.inRect(x, y,  227, 107, 183,159))
					{

						// Slot area from y 107 at 80 px per slot: y 200 gives 93/80 = 1.
						byte tempPoint = (byte) ((y - 107)/80);
						
						if(point == tempPoint)
						{					
							return 16;
						}
						else
						{
							point = tempPoint;
							return 0;
						}
					}
					
					break;
				case 1:
					if(GameMain.inRect(x, y,  240, 90,160,180))
					{

						byte tempPoint = (byte) ((y - 89)/90);
						
						if(point == tempPoint)
						{					
							return 16;
						}
						else
						{
							point = tempPoint;
							return 0;
						}
					}
					break;

				case 2:
				
					if(GameMain.inRect(x, y,  239, 129, 160,138))
					{

						byte tempPoint = (byte) ((y - 130)/69);
						
						if(point == tempPoint)
						{					
							return 16;
						}
						else
						{
							point = tempPoint;
							return 0;
						}
					}
					
					
					break;

				case 3:
					if(GameMain.inRect(x, y, 210, 112, 220,160))
					{

						byte tempPoint = (byte) ((y - 113)/81);
						
						if(point == tempPoint)
						{		
							// The confirming tap also writes point into taskInfo[300] and
							// HeroControl.userIndex before returning 16.
							World.taskInfo[300] = point;
							HeroControl.userIndex = point;
	
							return 16;
						}
						else
						{
							point = tempPoint;
							return 0;
						}
					}
				break;
			}
			
			
			break;

		case Menu.STATE_OPTION:
			if(GameMain.inRect(x, y,  363, 143, 54,61))
			{
				return 1;
			}
			else if(GameMain.inRect(x, y,  224, 143, 54,61))
			{
				return 2;
			}
			else if(GameMain.inRect(x, y,  361, 225, 56,56))
			{
				return 8192;
			}
			break;
			
		case Menu.STATE_HELP:

			if(GameMain.inRect(x, y,  399, 265,50,50))
			{
				return 8192;
			}
			else if(GameMain.inRect(x, y,  398, 88,67,94))
			{
				return 8;
			}
			else if(GameMain.inRect(x, y,  398, 183,69,80))
			{
				return 4;
			}
			break;
		case Menu.STATE_ABOUT:

			if(GameMain.inRect(x, y, 399, 265,50,50))
			{
				return 8192;
			}
			else if(GameMain.inRect(x, y,  398, 88,67,94))
			{
				return 8;
			}
			else if(GameMain.inRect(x, y,  398, 183,69,80))
			{
				return 4;
			}
			break;
			
		case Menu.STATE_EXIT:
			
			if(GameMain.inRect(x, y,  223, 234,60,60))
			{
				return 4096;
			}
			else if(GameMain.inRect(x, y, 359, 234,60,60))
			{
				return 8192;
			}
			break;
		}

        // Touches outside every area map to 0, meaning no key.
        return 0;
	}
}
