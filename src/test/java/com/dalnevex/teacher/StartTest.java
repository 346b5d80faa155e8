/*
 * Drives the app's start as a device would. It asks the package manager for the launch intent,
 * builds that activity and follows each screen it starts while the previous one finishes. It then
 * logs in through the UI against the server that the rule provides. screenText flattens the
 * visible text of a window for printing and for waiting on content.
 */
package com.dalnevex.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnevex.teacher.activity.main.MainActivity;
import com.dalnevex.teacher.activity.main.OrderMgrFragment;
import com.dalnevex.teacher.activity.user.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, as Android does it: the application, then the launcher activity the manifest names, against the
 * stand-in backend. `mvn -q test -Dtest=StartTest` prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Each test gets a newly started server that is stopped afterwards; fresh leaves nobody logged
	 * in, so the launcher must lead to the login screen.
	 */
	@Rule
	public final TestBackend backend = TestBackend.fresh();

	/** Opens the launcher activity and follows the screens it starts; returns the one left open. */
	static Activity launch(Intent intent) {
		Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// A hop is followed only when the current activity finishes itself after starting another;
		// an activity that stays open is returned even if it started something.
		while (activity.isFinishing() && next != null) {
			activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
			next = shadowOf(activity).getNextStartedActivity();
		}
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A missing activity class becomes a test failure rather than a checked exception.
			throw new AssertionError(e);
		}
	}

	static String screenText(Activity activity) {
		// The output is the activity's simple class name and a colon, then each visible text
		// separated by spaces.
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append(':');
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not visible is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof EditText) {
			// EditText is tested first because it is also a TextView; it contributes its hint in
			// brackets instead of its content.
			sb.append(" [").append(((EditText) v).getHint()).append(']');
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(' ').append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	@Test
	public void launcherOpensLoginThenMainScreenWithOrders() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity login = launch(launcher);
		System.out.println(screenText(login));
		assertTrue(login instanceof LoginActivity);
		assertEquals(login.getString(R.string.toast_login_success),
				Ui.logIn(login, TestBackend.TEACHER_PHONE, TestBackend.TEACHER_PASSWORD));
		assertTrue(login.isFinishing());
		String token = GwxApp.getUserCache().getOauthToken();
		// The cached token must be one the server has recorded, mapped to 1.
		assertEquals(Integer.valueOf(1), backend.server.users.tokens.get(token));
		// The same token must also be persisted in prefs, not only cached.
		assertEquals(token, GwxApp.getCommonPrefs().getUser().getOauthToken());
		assertEquals("张老师", GwxApp.getUserCache().getName());

		// The main screen is started only after the login reply arrives, so the test waits for the
		// intent.
		Activity main = launch(Ui.waitStarted(login));
		assertTrue(main instanceof MainActivity);
		// Tab content loads asynchronously; this waits until its text appears before checking that
		// the fragment tagged tab_order is visible.
		TestBackend.waitFor(() -> screenText(main).contains("订单"));
		OrderMgrFragment orders = (OrderMgrFragment) ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("tab_order");
		assertTrue(orders.isVisible());
		System.out.println(screenText(main));
	}
}
