/*
 * Stand-in for the game engine's key input (the engine is not rebuilt here): logs each key it gets
 * and consumes none, so every key goes on to the activity.
 */
package pa.chidori.io;

import android.util.Log;
import android.view.KeyEvent;

public class KeyInput {

	public static boolean onKeyEvent(KeyEvent event) {
		Log.d("KeyInput", "onKeyEvent " + event.getAction() + " " + event.getKeyCode());
		return false;
	}
}
