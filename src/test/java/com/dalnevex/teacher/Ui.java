/*
 * Static helpers for UI tests. They act on screens (type, click, tap by text), find views by
 * walking the tree depth first, and wait through TestBackend.waitFor for toasts, dialogs and
 * started activities. Activities are opened with setup(), which runs them through create, start
 * and resume.
 */
package com.dalnevex.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalor.view.Listview.XListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** What a user does on a screen: type, tap, read the toast, follow the started screen; and finding views. */
public final class Ui {
	private Ui() {
	}

	public static String str(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		// performClick returns false when no click listener is set, so tapping a view that ignores
		// taps fails the test.
		assertTrue(a.findViewById(id).performClick());
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the first view (e.g. a title-bar button) that shows this text; forgets earlier toasts. */
	public static void clickText(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no view shows " + text);
		}
		// The reset happens before the tap so that only toasts caused by this tap are seen later.
		ShadowToast.reset();
		v.performClick();
	}

	/** Taps the button with this text on the dialog shown last. */
	public static void clickDialogText(String text) {
		// Idling first lets a dialog posted to the main looper actually show before the latest one
		// is taken.
		shadowOf(Looper.getMainLooper()).idle();
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no dialog button shows " + text);
		}
		v.performClick();
	}

	/** The TextViews under root with this text, depth first, shown or not. */
	public static List<TextView> withText(View root, String text) {
		List<TextView> out = new ArrayList<TextView>();
		for (TextView v : views(root, TextView.class)) {
			// This is an exact match, not a substring; contentEquals compares against any
			// CharSequence, including styled text.
			if (text.contentEquals(v.getText())) {
				out.add(v);
			}
		}
		return out;
	}

	/** The first TextView on screen with this text, or null. */
	public static View find(View root, String text) {
		for (TextView v : withText(root, text)) {
			// isShown also needs every ancestor to be visible, so matches inside hidden containers
			// are passed over.
			if (v.isShown()) {
				return v;
			}
		}
		return null;
	}

	/** The views of this type under root, depth first. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		// The root itself is included, and the order is pre-order: a parent comes before its
		// children.
		if (type.isInstance(root)) {
			out.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return out;
	}

	/** The first shown ImageView that shows this drawable, or null. */
	public static ImageView image(View root, int drawableRes) {
		for (ImageView v : views(root, ImageView.class)) {
			// Matches only drawables loaded from this resource id; drawables built any other way
			// never match.
			if (v.isShown() && v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == drawableRes) {
				return v;
			}
		}
		return null;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps, waits for the toast the tap leads to (an HTTP answer may come first), returns its text. */
	public static String toastAfterClick(Activity a, int id) throws Exception {
		// Without the reset, an older toast would end the wait at once.
		ShadowToast.reset();
		click(a, id);
		return waitToast();
	}

	public static String waitToast() throws Exception {
		TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
		return toast();
	}

	/** Types the phone and password on the login screen, taps log in; returns the toast. */
	public static String logIn(Activity login, String phone, String password) throws Exception {
		type(login, R.id.etPhoneNum, phone);
		type(login, R.id.etPwd, password);
		return toastAfterClick(login, R.id.tvLogin);
	}

	/** Waits until the activity starts another screen; returns its intent. */
	public static Intent waitStarted(Activity a) throws Exception {
		final Intent[] box = new Intent[1];
		// The assignment inside the condition keeps the intent, because taking the next started
		// activity removes it from the queue.
		TestBackend.waitFor(() -> (box[0] = shadowOf(a).getNextStartedActivity()) != null);
		return box[0];
	}

	/** Waits until from starts cls, and opens it with the intent it sent, as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		Intent intent = waitStarted(from);
		// Fails if the screen started anything other than cls.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the finished child's result back to the screen that started it. */
	public static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The child's intent tells the parent which start-for-result call the code and data belong
		// to.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The user scrolls back to the top and drags the list down with a finger. */
	public static void pullDown(XListView lv) {
		// Scrolls up half a height at a time until item 0 is first and its top is not above the
		// list's top.
		while (lv.getFirstVisiblePosition() > 0 || lv.getChildAt(0).getTop() < 0) {
			lv.scrollListBy(-lv.getHeight() / 2);
		}
		long t = SystemClock.uptimeMillis();
		// One down at (100, 100), moves every 50 px from y 150 to 600, and an up at 600 make a 500
		// px downward drag, all with one timestamp.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 600; y += 50) {
			lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** A picture on the device: a small JPEG where the camera or gallery keeps it. */
	public static void writeJpeg(File f) throws Exception {
		f.getParentFile().mkdirs();
		// Missing parent folders are created first; the picture is a 300x200 solid red bitmap
		// saved as JPEG at quality 90.
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
