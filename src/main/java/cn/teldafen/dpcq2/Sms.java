package cn.teldafen.dpcq2;

import javax.microedition.lcdui.Graphics;

/**
 * The operator-SMS shop: goods paid by a message through the billing SDK. menuState: 0 the goods,
 * 1 confirm, 2 sending, 3 bought, 4 failed.
 */
public final class Sms {
	private static Sms sms;
	/** Links of the main menu's extra entries (placeholder addresses); empty hides them */
	public static String url_wap = "http://wap.example.com/cp", url_wap2 = "http://wap.example.com/sp";
	/** A message is being sent: leaving the app then does not pause the game */
	public static boolean isSendMessage;
	public static final String[] consumeCode = { "30000001", "30000002", "30000003", "30000004", "30000005",
			"30000006", "30000007" };
	/** Per goods: name, what it gives, price */
	private static final String[][] GOODS = { { "金钱礼包", "获得50000金钱", "2元" }, { "丹药礼包", "获得大还丹x5", "2元" },
			{ "血莲丹礼包", "获得血莲丹x3", "2元" }, { "潜能礼包", "获得洗髓丹x3", "2元" }, { "满血复活", "原地满血复活", "2元" },
			{ "金钱大礼包", "获得200000金钱", "4元" }, { "斗气觉醒", "永久提升全部属性20%", "6元" } };
	/** The goods of the right soft button */
	private static final int[] SHOP = { 0, 1, 2, 6 };
	public static int[] smsArray = SHOP;
	public static int smsIndex;
	public static int[] smsArrayMoney = { 0, 1, 5, 6 };
	public static int[] smsArrayRelive = { 0, 1, 4, 6 };
	/** -1 for each goods bought */
	public static int[] smsRms = new int[GOODS.length];
	public int menuState;
	private int curSmsInfo;

	public static Sms getInstance() {
		if (sms == null)
			sms = new Sms();
		return sms;
	}

	/** The scenes whose fights offer the SMS goods. */
	public static boolean isPaySmsScene() {
		return World.isPayScene;
	}

	public void menuStateChange(int state) {
		menuState = state;
		if (state != 2)
			isSendMessage = false;
	}

	/** Offers goods[index] of a shop for confirming. */
	public void setSmsShop(int[] goods, int index) {
		smsArray = goods;
		smsIndex = index;
		menuStateChange(1);
	}

	/** How the shop ended: 2 with the goods bought, 3 left without them. */
	public int getCurSmsInfo() {
		return curSmsInfo;
	}

	private boolean close(int info) {
		curSmsInfo = info;
		smsArray = SHOP;
		menuStateChange(0);
		return false;
	}

	/** The keys of the confirm, bought and failed screens (sending waits for the billing's answer); false once the shop closed. */
	public boolean keySmsShop() {
		switch (menuState) {
		case 1:
		case 4:
			if (GameMain.isKeyPressed(4096 | 16)) {
				isSendMessage = true;
				menuStateChange(2);
				Midlet.s_midlet.mhanHandler.sendEmptyMessage(0);
			} else if (GameMain.isKeyPressed(8192)) {
				return close(3);
			}
			break;
		case 3:
			if (GameMain.isKeyPressed(12304))
				return close(2);
			break;
		}
		return menuState != 0;
	}

	/** The billing answered paid: the goods are given and recorded. */
	public void send_done() {
		int goods = smsArray[smsIndex];
		HeroControl hc = HeroControl.getInstance();
		switch (goods) {
		case 0:
			hc.addMoney(50000);
			break;
		case 1:
			hc.addItem(Item.getNewItemInfo(3, 2, 5));
			break;
		case 2:
			hc.addItem(Item.getNewItemInfo(3, 22, 3));
			break;
		case 3:
			hc.addItem(Item.getNewItemInfo(3, 6, 3));
			break;
		case 4:
			HeroControl.hero.hp = HeroControl.hero.getInfo((byte) 3);
			break;
		case 5:
			hc.addMoney(200000);
			break;
		}
		smsRms[goods] = -1;
		World.getInstance().saveRMS("dpcq2_sms");
		menuStateChange(3);
	}

	public void drawSmsShop(Graphics g) {
		Menu_Role mr = Menu_Role.getInstance();
		mr.drawUI(g, 7, 130, 60, 380, 210);
		String[] goods = GOODS[smsArray[smsIndex]];
		String[] text = { "", "购买" + goods[0] + "，" + goods[1] + "，信息费" + goods[2] + "。是否购买？", "正在发送短信，请稍候……",
				"购买成功！" + goods[1] + "。", "支付失败，是否重试？" };
		char[][] lines = Dialog.wrap(text[menuState].toCharArray(), 340);
		g.setColor(0xffffff);
		for (int i = 0; i < lines.length; i++)
			g.drawChars(lines[i], 0, lines[i].length, 150, 80 + i * (Data.FONT_SIZE_H + 6), 20);
		if (menuState == 1 || menuState == 4) {
			mr.drawButton(g, 170, 269, 100, 60, menuState == 1 ? "购买" : "重试");
			mr.drawButton(g, 370, 269, 100, 60, "返回");
		} else if (menuState == 3) {
			mr.drawButton(g, 0, 280, 60, 80, "返回");
		}
	}

	/** The name of a goods, for the right soft button's grid. */
	public static String getName(int goods) {
		return GOODS[goods][0];
	}
}
