/*
 * Stand-in for the game engine's native libraries openal and base (not rebuilt here): a Robolectric
 * shadow, registered in robolectric.properties, whose methods take the place of every native method
 * of BaseProjectActivity. Each logs its name and arguments under the tag "engine" and does nothing
 * else, so what the engine would set (paycodeIndex, event_id) stays as the caller left it.
 */
package cn.allerix.archery.mm;

import android.util.Log;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(BaseProjectActivity.class)
public class ShadowBaseProjectActivity extends ShadowActivity {

	private static void call(String name, Object... args) {
		Log.i("engine", name + Arrays.toString(args));
	}

	@Implementation public void SetEventId() { call("SetEventId"); }
	@Implementation public void SetPayCodeIndex() { call("SetPayCodeIndex"); }
	@Implementation public void DoWebData() { call("DoWebData"); }
	@Implementation public void DoUserData() { call("DoUserData"); }
	@Implementation public void DoResultData() { call("DoResultData"); }
	@Implementation public void DoShopRecharge() { call("DoShopRecharge"); }
	@Implementation public void DoGameRecharge() { call("DoGameRecharge"); }
	@Implementation public void DoUserSign() { call("DoUserSign"); }
	@Implementation public void GetDeviceImei(String imei) { call("GetDeviceImei", imei); }
	@Implementation public void AddPurchaseGold() { call("AddPurchaseGold"); }
	@Implementation public void GetNAME(String playerName) { call("GetNAME", playerName); }
	@Implementation public void WriteRechargeLog(String first, String second, String third) {
		call("WriteRechargeLog", first, second, third);
	}
}
