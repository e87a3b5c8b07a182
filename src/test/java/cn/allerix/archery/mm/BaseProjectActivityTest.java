/*
 * Robolectric tests of BaseProjectActivity's lifecycle, analytics events, server requests, input
 * and storage choice. The engine methods here only log their names under "engine". Analytics,
 * touches and keys log under their own tags, so each test reads Host.logs to see what reached
 * them.
 */
package cn.allerix.archery.mm;

import static cn.allerix.archery.mm.Host.launch;
import static cn.allerix.archery.mm.Host.logs;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.PowerManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class BaseProjectActivityTest {

	@Test
	public void launchMakesFoldersAndTakesWakeLock() {
		// Storage is marked mounted before launch, so the activity creates its log folder on
		// external storage as well as in its files dir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BaseProjectActivity activity = launch();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Allerix/cn.allerix.archery.mm/log").isDirectory());
		assertTrue(new File(activity.getFilesDir(), "log").isDirectory());
		assertSame(activity.findViewById(R.id.SurfaceView01), activity.view3d);
		// The field uses InputType.TYPE_NULL, so text reaches it only through KeyboardUtil's
		// inserts.
		assertEquals(InputType.TYPE_NULL, ((EditText) activity.findViewById(R.id.edit)).getInputType());
		// getLatestWakeLock is the last wake lock created, here the one taken during launch.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void pauseReleasesWakeLockAndResumeTakesIt() {
		ActivityController<BaseProjectActivity> game = Robolectric.buildActivity(BaseProjectActivity.class).setup();
		// The same lock object is checked across pause and resume, so the activity releases and
		// re-acquires this lock.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		game.pause();
		assertFalse(wakeLock.isHeld());
		game.resume();
		assertTrue(wakeLock.isHeld());
	}

	@Test
	public void eventsReachAnalyticsWithTheEngineValues() {
		ActivityController<BaseProjectActivity> game = Robolectric.buildActivity(BaseProjectActivity.class).setup();
		BaseProjectActivity activity = game.get();
		// SetEventId and SetPayCodeIndex only log here, so the values set on these fields are the
		// ones the events report.
		activity.event_id = 7;
		activity.paycodeIndex = 3;
		activity.ProceedEvent();
		activity.ShopEvent();
		activity.EndLevelEvent();
		activity.UserGoldRangeEvent();
		activity.ProceedRechargeEvent();
		activity.BuySuccessEquipEvent();
		activity.ClickRechargeEvent();
		activity.RechargeRangeEvent();
		activity.RechargeSuccessEvent();
		activity.RechargeFailEvent();
		game.pause();
		// The expected order is: onResume from setup, the ten events in call order, then onPause.
		// EndLevelEvent, UserGoldRangeEvent and BuySuccessEquipEvent carry event_id 7 ("gq 7",
		// "jb_num 7", "dj_id 7"). RechargeRangeEvent carries paycodeIndex 3 ("cz_02 3"). The
		// others carry no value.
		assertEquals(asList("onResume BaseProjectActivity", "onEvent fh", "onEvent sc", "onEvent gq 7", "onEvent jb_num 7",
				"onEvent cz_fh", "onEvent dj_id 7", "onEvent cz_01", "onEvent cz_02 3", "onEvent cz_03", "onEvent cz_04",
				"onPause BaseProjectActivity"), logs("MobclickAgent"));
	}

	@Test
	public void serverRequestsRunBehindTheProgressDialog() throws Exception {
		BaseProjectActivity activity = launch();
		// A LinkedHashMap runs the requests in the order they were put.
		Map<String, Runnable> requests = new LinkedHashMap<>();
		requests.put("DoShopRecharge[]", activity::shopRechargeThread);
		requests.put("DoGameRecharge[]", activity::gameRechargeThread);
		requests.put("DoUserSign[]", activity::userSignThread);
		requests.put("DoWebData[]", activity::processThread);
		requests.put("DoUserData[]", activity::userLoginThread);
		for (Map.Entry<String, Runnable> request : requests.entrySet()) {
			request.getValue().run();
			// Each request runs off the main thread. The loop waits until its progress dialog
			// exists and has been dismissed, which marks the engine call as done.
			Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("请求服务器", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getTitle());
			assertTrue(logs("engine").contains(request.getKey()));
			// The reset makes the next pass see only its own dialog, not this one.
			ShadowDialog.reset();
		}
		activity.userResultThread();
		Host.waitFor(() -> logs("engine").contains("DoResultData[]"));
		// userResultThread reaches DoResultData without showing any progress dialog.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void touchesAndKeysReachTheEngineAndBackIsKept() {
		BaseProjectActivity activity = launch();
		// A down event at (10, 20) is logged as action 0 with "10.0,20.0".
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		assertEquals(asList("onTouchEvent 0 10.0,20.0"), logs("Gesture"));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Action 0 is down, 1 is up and 4 is KEYCODE_BACK. KeyInput consumes neither event, so
		// both reach the activity, which counts the pair as one back press.
		assertEquals(asList("onKeyEvent 0 4", "onKeyEvent 1 4"), logs("KeyInput"));
		assertEquals(1, BaseProjectActivity.getPressBack());
		// initPressBack answers 0 and leaves the count at 0.
		assertEquals(0, BaseProjectActivity.initPressBack());
		assertEquals(0, BaseProjectActivity.getPressBack());
	}

	@Test
	public void storageIsExternalWhenMountedElseTheCache() {
		Context context = RuntimeEnvironment.getApplication();
		// sdcard_ok is static, so it is reset to keep an earlier test's launch from deciding the
		// result.
		BaseProjectActivity.sdcard_ok = 0;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Each launch reads the storage state again. With media removed, setMkdir gives the cache
		// dir plus a separator.
		launch();
		assertFalse(BaseProjectActivity.checkSDCard());
		assertEquals(0, BaseProjectActivity.getSDCardState());
		assertEquals(context.getCacheDir().getAbsolutePath() + File.separator, BaseProjectActivity.setMkdir(context));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Once storage is mounted, the state becomes 1 and setMkdir gives the external storage
		// root plus a separator.
		launch();
		assertTrue(BaseProjectActivity.checkSDCard());
		assertEquals(1, BaseProjectActivity.getSDCardState());
		assertEquals(Environment.getExternalStorageDirectory() + File.separator, BaseProjectActivity.setMkdir(context));
	}
}
