/*
 * Tests of buying with pay codes. StartOrder shows a progress dialog and logs cz_02 with the index
 * before ordering. Purchase answers through IAPListener on the main looper, so idle delivers the
 * answer to IAPHandler, which closes the dialog and credits or fails the order.
 */
package cn.allerix.archery.mm;

import static cn.allerix.archery.mm.Host.idle;
import static cn.allerix.archery.mm.Host.launch;
import static cn.allerix.archery.mm.Host.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@After
	public void unpaid() {
		// answerPaid is static in Purchase, so it is reset here to keep later tests unpaid.
		Purchase.answerPaid(false);
	}

	/** Orders the pay code of that index as the engine does, and lets the billing answer come back. */
	private static void order(int paycodeIndex) {
		BaseProjectActivity activity = launch();
		activity.paycodeIndex = paycodeIndex;
		activity.StartOrder();
		// Purchase posts its answer, so only this idle delivers it and closes the dialog.
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(logs("MobclickAgent").contains("onEvent cz_02 " + paycodeIndex));
	}

	@Test
	public void unpaidOrderAddsNoGold() {
		order(1);
		assertTrue(logs("MobclickAgent").contains("onEvent cz_04"));
		assertFalse(logs("engine").contains("AddPurchaseGold[]"));
		// An unpaid answer ends in cz_04, no gold and the "购买失败" toast.
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidOrderAddsGoldAndWritesTheRechargeLog() {
		Purchase.answerPaid(true);
		order(2);
		assertTrue(logs("engine").contains("AddPurchaseGold[]"));
		// Index 2 orders YOUR_PAYCODE_03. Only the "order-" prefix is checked because Purchase's
		// order counter is static and grows across tests.
		assertTrue(logs("engine").stream().anyMatch(log -> log.startsWith("WriteRechargeLog[YOUR_PAYCODE_03, order-")));
		assertTrue(logs("MobclickAgent").contains("onEvent cz_03"));
		assertFalse(logs("MobclickAgent").contains("onEvent cz_04"));
	}
}
