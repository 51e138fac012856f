// Stand-in for the operator billing SDK, which is not served: it never charges anyone and answers unpaid.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;

public class Purchase {
	private static final Purchase instance = new Purchase();
	private static boolean approveNext;

	private Purchase() {}

	public static Purchase getInstance() {
		return instance;
	}

	/** For tests only: the next order, and only that one, answers paid (102). */
	public static void approveNextOrder() {
		approveNext = true;
	}

	public void setAppInfo(String appId, String appKey, int mode) {}

	public void init(Context c, OnPurchaseListener l) {
		new Handler(Looper.getMainLooper()).post(() -> l.onInitFinish(100));
	}

	public void order(Context c, String paycode, OnPurchaseListener l) {
		int code = approveNext ? 102 : 401;
		approveNext = false;
		HashMap<String, String> info = new HashMap<>();
		info.put("Paycode", paycode);
		new Handler(Looper.getMainLooper()).post(() -> l.onBillingFinish(code, info));
	}
}
