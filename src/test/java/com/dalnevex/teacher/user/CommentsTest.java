package com.dalnevex.teacher.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.activity.main.MainActivity;
import com.dalnevex.teacher.activity.user.ReceiveCommentsActivity;
import com.dalnevex.teacher.bean.user.ReceiveComment;
import com.dalnevex.teacher.bean.user.User;
import com.rentalor.view.Listview.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static XListView list(View v) {
		if (v instanceof XListView) {
			return (XListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				XListView hit = list(((ViewGroup) v).getChildAt(i));
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	/** The user scrolls back to the top and drags the list down with a finger. */
	private static void pullDown(XListView lv) {
		while (lv.getFirstVisiblePosition() > 0 || lv.getChildAt(0).getTop() < 0) {
			lv.scrollListBy(-lv.getHeight() / 2);
		}
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 600; y += 50) {
			lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	private static int rows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void pagesOfTenRefreshAndLoadMoreUntilShortPage() throws Exception {
		TestBackend.loginSeededTeacher();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.click(main, R.id.tvTabMine);
		Ui.click(main, R.id.tvUserReceiveComment);
		ReceiveCommentsActivity a = Robolectric.buildActivity(ReceiveCommentsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		XListView lv = list(a.getWindow().getDecorView());
		TestBackend.waitFor(() -> rows(lv) == 10);
		assertEquals("137****0022", ((ReceiveComment) lv.getItemAtPosition(lv.getHeaderViewsCount())).getPhoneNum()); // newest first
		assertTrue(lv.isPullLoadEnable() && lv.isPullRefreshEnable());

		while (lv.getLastVisiblePosition() < lv.getCount() - 1) {
			lv.scrollListBy(lv.getHeight() / 2); // the user scrolls to the footer: the next page loads by itself
		}
		TestBackend.waitFor(() -> rows(lv) == 12);
		assertFalse(lv.isPullLoadEnable()); // a short page ends the list

		pullDown(lv); // pull to refresh: back to the first page
		TestBackend.waitFor(() -> rows(lv) == 10);
		assertTrue(lv.isPullLoadEnable());
	}

	@Test
	public void noCommentsShowsEmptyImage() throws Exception {
		JSONObject t = new JSONObject();
		t.put("id", 9);
		t.put("phone", "13800000009");
		server.users.teachers.add(t);
		server.users.tokens.put("token9", 9);
		User u = new User();
		u.setOauthToken("token9");
		GwxApp.getCommonPrefs().saveUser(u);
		GwxApp.resetUserCacheFromPrefs();

		ReceiveCommentsActivity a = Robolectric.buildActivity(ReceiveCommentsActivity.class).setup().get();
		TestBackend.waitFor(() -> findImage(a.getWindow().getDecorView(), R.drawable.ic_tip_null_receive_comments) != null);
		assertEquals(0, rows(list(a.getWindow().getDecorView())));
	}

	private static ImageView findImage(View v, int resId) {
		if (v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == resId) {
			return (ImageView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageView hit = findImage(((ViewGroup) v).getChildAt(i), resId);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}
}
