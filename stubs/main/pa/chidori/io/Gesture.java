/*
 * Stand-in for the game engine's touch input (the engine is not rebuilt here): logs each touch it gets.
 */
package pa.chidori.io;

import android.util.Log;
import android.view.MotionEvent;

public class Gesture {

	public static void onTouchEvent(MotionEvent event) {
		Log.d("Gesture", "onTouchEvent " + event.getActionMasked() + " " + event.getX() + "," + event.getY());
	}
}
