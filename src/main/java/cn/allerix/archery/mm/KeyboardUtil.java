/*
 * Provides the game's own on-screen keyboard. KeyboardView key presses are applied straight to the
 * EditText at its cursor. DONE hides the keyboard, keeps the text in the static name and calls the
 * activity's Key_Enter, which reads it back through getName.
 */
package cn.allerix.archery.mm;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

/** The game's own on-screen keyboard for name entry, in layout main. */
public class KeyboardUtil {

	/**
	 * The field is static, so it is shared by every instance and stays "" until the first DONE.
	 */
	private static String name = "";

	private final Activity act;
	private final EditText edit;
	private final KeyboardView keyboardView;

	public KeyboardUtil(Activity act, Context ctx, EditText edit) {
		this.act = act;
		this.edit = edit;
		keyboardView = act.findViewById(R.id.keyboard_view);
		// A keyboard is set only when the view has none, so a second KeyboardUtil on the same view
		// keeps the existing one.
		if (keyboardView.getKeyboard() == null) {
			keyboardView.setKeyboard(new Keyboard(ctx, R.xml.keyboard));
		}
		keyboardView.setOnKeyboardActionListener(listener);
	}

	public static String getName() {
		return name;
	}

	public void showKeyboard() {
		keyboardView.setVisibility(View.VISIBLE);
	}

	public void keyboardCancel() {
		keyboardView.setVisibility(View.GONE);
	}

	private final KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable text = edit.getText();
			// When the field has no cursor this is -1. Delete then does nothing and insert falls
			// back to position 0.
			int start = edit.getSelectionStart();
			if (primaryCode == Keyboard.KEYCODE_DONE) {
				keyboardCancel();
				// The text is saved before Key_Enter so the activity can read it. act must be a
				// BaseProjectActivity, or this cast throws.
				name = text.toString();
				((BaseProjectActivity) act).Key_Enter();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (start > 0) {
					// Removes the one character before the cursor: "rox" with the cursor at 3
					// becomes "ro".
					text.delete(start - 1, start);
				}
			} else {
				// The key code is used as the character itself: code 98 inserts "b" at the cursor.
				text.insert(Math.max(start, 0), Character.toString((char) primaryCode));
			}
		}

		public void onPress(int primaryCode) {}
		public void onRelease(int primaryCode) {}
		public void onText(CharSequence text) {}
		public void swipeLeft() {}
		public void swipeRight() {}
		public void swipeDown() {}
		public void swipeUp() {}
	};
}
