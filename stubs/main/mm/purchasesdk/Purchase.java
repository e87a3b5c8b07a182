/*
 * Stand-in for the billing SDK (not served by any registry, and not rebuilt here): it shows no
 * payment screen and charges nothing. Every order is answered unpaid, through the listener on the
 * main thread; only a test's own call to answerPaid(true) makes it answer paid.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Purchase {

	public static final int ORDER_OK = 102;
	public static final int ORDER_UNPAID = 401;

	private static final String TAG = "Purchase";
	private static Purchase instance;
	private static boolean paid = false;
	private static int orders = 0;

	public static Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	/** For tests only: whether the orders that follow are answered paid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public void enableCache(boolean cache) {
		Log.i(TAG, "enableCache " + cache);
	}

	/**
	 * appKey is ignored and nothing is registered; the billing SDK uses the id and key to set the
	 * app up before orders.
	 */
	public void setAppInfo(String appId, String appKey) {
		Log.i(TAG, "setAppInfo " + appId);
	}

	public void order(Context context, String payCode, final OnPurchaseListener listener) {
		Log.i(TAG, "order " + payCode);
		final HashMap<String, String> result = new HashMap<String, String>();
		result.put(OnPurchaseListener.PAYCODE, payCode);
		final int code = paid ? ORDER_OK : ORDER_UNPAID;
		if (paid) {
			orders++;
			result.put(OnPurchaseListener.ORDERID, "order-" + orders);
			result.put(OnPurchaseListener.TRADEID, "trade-" + System.currentTimeMillis());
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onBillingFinish(code, result);
			}
		});
	}
}
