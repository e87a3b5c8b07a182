/*
 * Tests of the first launch against GameServer, a local HTTP server that answers the login and
 * version checks and serves the apk. Each test makes its own server, which is stopped afterwards
 * so the next one can bind the same port. The helpers offer, download and upgrade chain together:
 * offer launches until the upgrade dialog appears, download accepts it and waits for the final
 * toast, and upgrade also sets up the downloaded apk's package and signature.
 */
package cn.allerix.archery.mm;

import static cn.allerix.archery.mm.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstLoginTest {

	/**
	 * The server serves the apk under this name, and the download writes it to the external
	 * storage root under the same name.
	 */
	private static final String APK = "archery.apk";
	private GameServer server;

	@Before
	public void device() {
		// The device id is fixed before each test, so the activity reports it as
		// GetDeviceImei[860000000000042].
		Host.device("860000000000042");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void upToDateFirstLaunchThenSecondLaunchSameDay() throws Exception {
		// The newest version here equals what the app sends, so ver_cmp.php answers verok and no
		// dialog appears.
		server = new GameServer("1.0", APK, new byte[1]);
		launch();
		Host.waitFor(() -> server.answered.contains("/android_push/ver_cmp.php"));
		// The first login for this date, device and game answers "1".
		assertEquals("1", BaseProjectActivity.isFirstInOneDay);
		assertTrue(Host.logs("engine").contains("GetDeviceImei[860000000000042]"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The same server already holds that login key, so the second launch's login answers "0";
		// the wait covers the answer arriving later.
		launch();
		Host.waitFor(() -> "0".equals(BaseProjectActivity.isFirstInOneDay));
	}

	/** Launches with the server offering version 1.1 as that apk, and waits for the upgrade dialog. */
	private BaseProjectActivity offer(byte[] apk) throws Exception {
		// Version 1.1 differs from the app's, so ver_cmp.php answers verup, and the dialog's
		// message names 1.1.
		server = new GameServer("1.1", APK, apk);
		BaseProjectActivity activity = launch();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return activity;
	}

	@Test
	public void startDoesNotWaitForTheServer() throws Exception {
		server = new GameServer("1.1", APK, new byte[1]);
		// hold blocks the login answer on the server's thread. Launch still returns, which shows
		// startup does not wait on the main thread for it; answer releases the reply.
		server.hold();
		launch();
		server.answer();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void cancelClosesTheUpgradeDialog() throws Exception {
		offer(new byte[1]);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1，是否升级？", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(dialog.isShowing());
		// After cancel, the latest dialog is still the upgrade one, so nothing else was opened.
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	/** Takes the upgrade and waits for the download's toast. */
	private static ProgressDialog download() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Success and failure both end with a toast, so the toast is what marks the download's
		// end.
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The latest dialog at this point is the download's progress dialog.
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void downloadOfUnknownSizeFails() throws Exception {
		// An empty apk goes out chunked with no length. With no size known, the download fails:
		// the dialog closes, the failure toast shows and the activity finishes.
		BaseProjectActivity activity = offer(new byte[0]);
		assertFalse(download().isShowing());
		assertEquals("网络原因，下载失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	/** Upgrades to an apk of that package and signature, with the installed one signed "0102". */
	private BaseProjectActivity upgrade(String packageName, String signature) throws Exception {
		BaseProjectActivity activity = offer(new byte[5000]);
		File apk = new File(Environment.getExternalStorageDirectory(), APK);
		PackageManager pm = activity.getPackageManager();
		PackageInfo archive = new PackageInfo();
		archive.packageName = packageName;
		archive.signatures = new Signature[] { new Signature(signature) };
		// The archive info is registered for the path the download will write, so the package
		// manager reports this package and signature for that file.
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		// The installed package is given signature "0102" to compare the download against.
		shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] { new Signature("0102") };
		ProgressDialog progress = download();
		// The progress maximum is the served length of 5000, and progress reaches all of it.
		assertEquals(5000, progress.getMax());
		assertEquals(5000, progress.getProgress());
		return activity;
	}

	@Test
	public void upgradeOpensTheInstallerForTheDownloadedApk() throws Exception {
		// Same package and signature as installed, so the apk is kept and opened with ACTION_VIEW
		// on its file URI.
		BaseProjectActivity activity = upgrade("cn.allerix.archery.mm", "0102");
		File apk = new File(Environment.getExternalStorageDirectory(), APK);
		assertEquals("文件下载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(5000, apk.length());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	@Test
	public void apkOfAnotherSignerIsDeleted() throws Exception {
		// The package matches, but "0a0b" is not the installed "0102". The file is deleted, the
		// failure toast is shown and no installer starts.
		BaseProjectActivity activity = upgrade("cn.allerix.archery.mm", "0a0b");
		assertEquals("网络原因，下载失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), APK).exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
