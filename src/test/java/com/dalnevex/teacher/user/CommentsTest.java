/*
 * Checks the received-comments list's paging. The first page holds ten comments, the next page
 * loads when the footer is reached, and a page shorter than ten turns loading off. A pull-down
 * reload starts over at page one. A second test switches to a new account with no comments to see
 * the empty-state image.
 */
package com.dalnevex.teacher.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.Ui;
import com.dalnevex.teacher.activity.main.MainActivity;
import com.dalnevex.teacher.activity.user.ReceiveCommentsActivity;
import com.dalnevex.teacher.bean.user.ReceiveComment;
import com.dalnevex.teacher.bean.user.User;
import com.rentalor.view.Listview.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
	@Rule
	public final TestBackend backend = TestBackend.loggedIn();

	/**
	 * Counts data rows only, leaving out the XListView's header and footer views.
	 */
	private static int rows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void pagesOfTenRefreshAndLoadMoreUntilShortPage() throws Exception {
		MainActivity main = Ui.open(MainActivity.class, null);
		Ui.click(main, R.id.tvTabMine);
		Ui.click(main, R.id.tvUserReceiveComment);
		ReceiveCommentsActivity a = Ui.next(main, ReceiveCommentsActivity.class);
		XListView lv = Ui.views(a.getWindow().getDecorView(), XListView.class).get(0);
		// The first page must hold exactly ten rows before anything is scrolled.
		TestBackend.waitFor(() -> rows(lv) == 10);
		assertEquals("137****0022", ((ReceiveComment) lv.getItemAtPosition(lv.getHeaderViewsCount())).getPhoneNum()); // newest first
		assertTrue(lv.isPullLoadEnable() && lv.isPullRefreshEnable());

		// Scrolls by half the list's height until the last position, the footer, is laid out.
		while (lv.getLastVisiblePosition() < lv.getCount() - 1) {
			lv.scrollListBy(lv.getHeight() / 2); // the user scrolls to the footer: the next page loads by itself
		}
		// The second page adds two rows for twelve in all; being shorter than ten, it turns
		// load-more off.
		TestBackend.waitFor(() -> rows(lv) == 12);
		assertFalse(lv.isPullLoadEnable()); // a short page ends the list

		Ui.pullDown(lv); // pull to refresh: back to the first page
		// A refresh replaces the rows instead of appending: ten remain and load-more is on again.
		TestBackend.waitFor(() -> rows(lv) == 10);
		assertTrue(lv.isPullLoadEnable());
	}

	@Test
	public void noCommentsShowsEmptyImage() throws Exception {
		// Teacher 9 gets a token and no comments, and useAccount switches the app to that account
		// before the screen opens.
		JSONObject t = new JSONObject();
		t.put("id", 9);
		t.put("phone", "13800000009");
		backend.server.users.teachers.add(t);
		backend.server.users.tokens.put("token9", 9);
		User u = new User();
		u.setOauthToken("token9");
		TestBackend.useAccount(u);

		ReceiveCommentsActivity a = Ui.open(ReceiveCommentsActivity.class, null);
		View decor = a.getWindow().getDecorView();
		// The empty-state image is waited for because the list's load is asynchronous; no data
		// rows may remain.
		TestBackend.waitFor(() -> Ui.image(decor, R.drawable.ic_tip_null_receive_comments) != null);
		assertEquals(0, rows(Ui.views(decor, XListView.class).get(0)));
	}
}
