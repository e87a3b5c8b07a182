/*
 * Stand-in for the billing SDK's listener (the SDK is not served by any registry).
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {

	/** Keys of the order's details in a billing result. */
	String PAYCODE = "paycode";
	String ORDERID = "orderid";
	String TRADEID = "tradeid";

	/** Called on the main thread when an order ends, with Purchase.ORDER_OK when it was paid. */
	void onBillingFinish(int code, HashMap<String, String> result);
}
