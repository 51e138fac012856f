// Stand-in for the Umeng analytics service: no data is collected or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onError(Context c) {}

	public static void setDefaultReportPolicy(Context c, int policy) {}

	public static void onResume(Context c) {}

	public static void onPause(Context c) {}
}
