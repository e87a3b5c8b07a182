/*
 * Gives the Robolectric tests a device, a launched BaseProjectActivity, control of the main looper
 * and the log messages per tag. waitFor joins these: it alternates sleeping with running the main
 * looper, so results that threads post back are delivered while the test waits.
 */
package cn.allerix.archery.mm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the tests need of the host: a launch as the device makes it, the main looper, and the logs. */
class Host {

	/** A device with storage mounted and that device id. */
	static void device(String deviceId) {
		// Storage must be mounted before launch for the activity to use external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		// This id is what the activity reads from TelephonyManager as the device id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
	}

	static BaseProjectActivity launch() {
		// setup takes the activity through create, start and resume, so launch returns a running
		// activity.
		return Robolectric.buildActivity(BaseProjectActivity.class).setup().get();
	}

	static void idle() {
		// idle runs whatever is queued on the main looper now, and no later task.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until work on other threads makes done true, for ten seconds at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 400 rounds of 25 ms make the ten-second limit.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		// A last idle delivers work posted at the final moment. The assertion then fails the test
		// if done never became true.
		idle();
		assertTrue(done.getAsBoolean());
	}

	static List<String> logs(String tag) {
		// Only the messages are kept, in the order they were logged.
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}
}
