/*
 * Hosts the game as an Android-backed MIDlet. startApp sets up record storage and the purchase
 * SDK, then on the first call creates the GameMain singleton, shows it and starts its thread;
 * later calls and pauseApp only resume or pause it. Android callbacks feed MobclickAgent analytics
 * and read the subscriber id. The dialogs pause the game while asking about exit, and mhanHandler
 * places an order when it receives a message.
 */
package cn.teldafen.dpcq2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import mm.purchasesdk.Purchase;



public final class Midlet extends MIDlet {
	/**
	 * Set in startApp and used by mhanHandler to place orders.
	 */
	public static Purchase         purchase;
	/**
	 * Holds the subscriber id read in onCreate.
	 */
	public static String           imsi        = "";
	public static Midlet           s_midlet;
	public static TelephonyManager tele;

	private GameMain               game;
	Display                        display     = Display.getDisplay(this);

	public Midlet() {
		s_midlet = this;
	}

	protected void destroyApp(boolean unconditional) {
		if (unconditional) {
			android.os.Process.killProcess(android.os.Process.myPid());
			game = null;
			Display.getDisplay(this).setCurrent(null);
			notifyDestroyed();
		}

	}

	protected void pauseApp() {
		if(game != null)
			game.hideNotify();
			
	}

	protected void startApp() throws MIDletStateChangeException {
		RecordStore.init(Midlet.midlet);
		purchase = Purchase.getInstance();
		try {
			purchase.setAppInfo("YOUR_APP_ID", "YOUR_APP_KEY", 1);
			purchase.init(Midlet.midlet, GameMain.getInstance());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// game is null only on the first start, so exactly one game thread is started; later
		// starts call showNotify instead.
		if (game == null) {
			game = GameMain.getInstance();
			display.setCurrent(game);
			new Thread(game).start();
		} else
			game.showNotify();
	}

	public void exitDialog() {
		// The game stays paused while the dialog is open; "否" resumes it, and "是" finishes the
		// activity and destroys the app.
		game.hideNotify();
		AlertDialog ad = new AlertDialog.Builder(this).setTitle("警告").setMessage("是否退出游戏").setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
				destroyApp(true);
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				game.showNotify();
			}
		}).create();

		ad.show();
	}

	public void menuDialog() {
		AlertDialog ad = new AlertDialog.Builder(this).setTitle("警告").setMessage("是否退出游戏").setPositiveButton("关于", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				game.showNotify();
				}
		}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				exitDialog();
			}
		}).create();

		ad.show();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	Handler mhanHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			// Every message places one order whose code is the prefix joined with Sms.consumeCode
			// at index Sms.smsArray[Sms.smsIndex], passing GameMain.getInstance() as in
			// purchase.init.
			purchase.order(Midlet.midlet, "YOUR_APP_ID" + Sms.consumeCode[Sms.smsArray[Sms.smsIndex]], GameMain.getInstance());
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tele = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Midlet.imsi = tele.getSubscriberId();
		MobclickAgent.onError(this);
		MobclickAgent.setDefaultReportPolicy(this, 1);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void DisplayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
}
