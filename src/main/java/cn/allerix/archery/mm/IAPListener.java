/*
 * Moves the billing SDK's callback onto the main thread. Each finished order becomes one message
 * queued on IAPHandler, which does all the handling.
 */
package cn.allerix.archery.mm;

import android.content.Context;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

/** Hands the billing SDK's result to IAPHandler as a message: what is the result code, obj the order's details. */
public class IAPListener implements OnPurchaseListener {

	private final IAPHandler iapHandler;

	public IAPListener(Context context, IAPHandler iapHandler) {
		this.iapHandler = iapHandler;
	}

	@Override
	public void onBillingFinish(int code, HashMap<String, String> result) {
		// The result is queued rather than handled inline, so IAPHandler runs on the main looper
		// whichever thread calls this.
		iapHandler.sendMessage(iapHandler.obtainMessage(code, result));
	}
}
