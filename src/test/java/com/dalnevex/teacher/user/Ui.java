package com.dalnevex.teacher.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnevex.teacher.TestBackend;

import org.robolectric.shadows.ShadowToast;

/** What a user does on a screen: type, tap, read the toast, follow the started screen. */
final class Ui {
	private Ui() {
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Taps the first view (e.g. a title-bar button) that shows this text; forgets earlier toasts. */
	static void clickText(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no view shows " + text);
		}
		ShadowToast.reset();
		v.performClick();
	}

	/** Taps the button with this text on the dialog shown last. */
	static void clickDialogText(String text) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View v = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no dialog button shows " + text);
		}
		v.performClick();
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View hit = find(((ViewGroup) v).getChildAt(i), text);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	/** Taps, waits for the toast the tap leads to (an HTTP answer may come first), returns its text. */
	static String toastAfterClick(Activity a, int id) throws Exception {
		ShadowToast.reset();
		click(a, id);
		return waitToast();
	}

	static String waitToast() throws Exception {
		TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the activity starts another screen; returns its intent. */
	static Intent waitStarted(Activity a) throws Exception {
		final Intent[] box = new Intent[1];
		TestBackend.waitFor(() -> (box[0] = shadowOf(a).getNextStartedActivity()) != null);
		return box[0];
	}
}
