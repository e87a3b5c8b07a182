/*
 * Starts the game in Robolectric with logs printed to standard output, as a manual run rather than
 * a check. It sets up a device and a server offering version 1.1, launches, waits for the upgrade
 * dialog, prints it and any toast, then takes the activity through its full lifecycle.
 */
package cn.allerix.archery.mm;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the host's part under Robolectric and no more. Not a test; run it with
 * mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		// Sending every tag's logs to standard output shows the engine, analytics and billing
		// calls as they happen.
		ShadowLog.stream = System.out;
		Host.device("860000000000001");
		// Version 1.1 makes the server offer an upgrade, so the dialog this run waits for appears.
		GameServer server = new GameServer("1.1", "archery.apk", new byte[4096]);
		try {
			ActivityController<BaseProjectActivity> game = Robolectric.buildActivity(BaseProjectActivity.class).setup();
			Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			// The value is null when no toast has been shown yet.
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			// Pause, stop and destroy end the activity's lifecycle before the server stops.
			game.pause().stop().destroy();
		} finally {
			// The server is stopped even on failure, so port 80 is free for the next run.
			server.stop();
		}
	}
}
