/*
 * Tests of name entry through the game keyboard. Keys are pressed by touching the centres of
 * KeyboardView keys. The typed text travels from KeyboardUtil's static name through
 * getMesToPlayName to the engine's GetNAME, and the tests check the keyboard and field visibility
 * along the way.
 */
package cn.allerix.archery.mm;

import static cn.allerix.archery.mm.Host.idle;
import static cn.allerix.archery.mm.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NameEntryTest {

	/**
	 * The event uses downTime and eventTime 0 and no meta state, which is enough for the view to
	 * hit-test.
	 */
	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Taps the keyboard view's key with that code. */
	private static void press(KeyboardView keyboardView, int code) {
		for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
			// Character keys have their character as first code, so 'r' (114) finds the r key.
			if (key.codes[0] == code) {
				// Touching the key's centre makes KeyboardView resolve the touch to that key.
				touch(keyboardView, MotionEvent.ACTION_DOWN, key.x + key.width / 2, key.y + key.height / 2);
				touch(keyboardView, MotionEvent.ACTION_UP, key.x + key.width / 2, key.y + key.height / 2);
				return;
			}
		}
		throw new AssertionError("no key " + code);
	}

	@Test
	public void typedNameReachesTheEngine() {
		BaseProjectActivity activity = launch();
		EditText edit = activity.findViewById(R.id.edit);
		KeyboardView keyboardView = activity.findViewById(R.id.keyboard_view);
		// Prefilled so the test can show that showEdit clears the field.
		edit.setText("old");
		// initFinishKeyboard resets the finish flag and answers 0.
		assertEquals(0, BaseProjectActivity.initFinishKeyboard());
		activity.showEdit();
		// The results of showEdit are checked only after the main looper has run.
		idle();
		assertEquals("", edit.getText().toString());
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertTrue(edit.isFocused());
		assertEquals(View.VISIBLE, keyboardView.getVisibility());
		for (char c : "rox".toCharArray()) {
			press(keyboardView, c);
		}
		// "rox" then delete gives "ro", and "bin7" then makes "robin7".
		press(keyboardView, Keyboard.KEYCODE_DELETE);
		for (char c : "bin7".toCharArray()) {
			press(keyboardView, c);
		}
		assertEquals(0, BaseProjectActivity.getFinishKeyboard());
		// DONE hides the keyboard and, through Key_Enter, sets the finish flag to 1.
		press(keyboardView, Keyboard.KEYCODE_DONE);
		assertEquals(View.GONE, keyboardView.getVisibility());
		assertEquals(1, BaseProjectActivity.getFinishKeyboard());
		// getMesToPlayName copies KeyboardUtil's name into BaseProjectActivity.name and passes it
		// to GetNAME.
		activity.getMesToPlayName();
		idle();
		assertEquals("robin7", BaseProjectActivity.name);
		assertTrue(Host.logs("engine").contains("GetNAME[robin7]"));
	}

	@Test
	public void cancelHidesTheKeyboardAndTouchBringsItBack() {
		BaseProjectActivity activity = launch();
		EditText edit = activity.findViewById(R.id.edit);
		View keyboardView = activity.findViewById(R.id.keyboard_view);
		activity.showEdit();
		activity.cancelEdit();
		idle();
		assertEquals(View.GONE, keyboardView.getVisibility());
		// A touch on the field alone shows the keyboard again.
		touch(edit, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(View.VISIBLE, keyboardView.getVisibility());
		// setEditINVISIBLE gives GONE, not INVISIBLE.
		activity.setEditINVISIBLE();
		assertEquals(View.GONE, edit.getVisibility());
		activity.setEditVISIBLE();
		assertEquals(View.VISIBLE, edit.getVisibility());
		activity.noLoginState();
		// noLoginState's toast appears only after the looper runs.
		idle();
		assertEquals("输入昵称，您的成绩将计入网络排行榜", ShadowToast.getTextOfLatestToast());
	}
}
