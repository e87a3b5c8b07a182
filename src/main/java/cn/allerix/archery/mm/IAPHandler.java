/*
 * Turns a finished billing order into game effects on the main thread. IAPListener queues each
 * result here as a message, and handleMessage then calls back into BaseProjectActivity. It always
 * dismisses the progress dialog first, then either credits the order or reports failure.
 */
package cn.allerix.archery.mm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.util.Map;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

/** Ends an order on the main thread: gold, the recharge log and the success event when paid, else the fail event and a toast. */
public class IAPHandler extends Handler {

	private final BaseProjectActivity activity;

	public IAPHandler(BaseProjectActivity activity) {
		// The handler is bound to the main looper, so messages sent from any thread run where
		// dialogs, toasts and the activity may be touched.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The dialog is closed on both outcomes, so a failed order never leaves it showing.
		activity.dismissProgressDialog();
		// obj must be the result map that IAPListener put in the message.
		@SuppressWarnings("unchecked")
		Map<String, String> result = (Map<String, String>) msg.obj;
		if (msg.what == Purchase.ORDER_OK) {
			activity.AddPurchaseGold();
			activity.WriteRechargeLog(result.get(OnPurchaseListener.PAYCODE),
					result.get(OnPurchaseListener.ORDERID), result.get(OnPurchaseListener.TRADEID));
			activity.RechargeSuccessEvent();
		} else {
			activity.RechargeFailEvent();
			Toast.makeText(activity, "购买失败", Toast.LENGTH_SHORT).show();
		}
	}
}
