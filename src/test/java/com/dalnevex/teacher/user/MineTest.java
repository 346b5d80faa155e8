/*
 * Exercises the "Mine" tab of the main screen with a logged-in teacher. setUp opens MainActivity
 * and switches to the tab, and each test clicks a row and inspects the activity or intent it
 * starts. Tests check both the app's stored state (user cache and common prefs) and the backend's
 * user record. authIconFollowsBackendStatus edits that record to change what the tab shows.
 */
package com.dalnevex.teacher.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.Ui;
import com.dalnevex.teacher.activity.RegCodeBrowserActivity;
import com.dalnevex.teacher.activity.main.MainActivity;
import com.dalnevex.teacher.activity.more.AboutActivity;
import com.dalnevex.teacher.activity.more.FAQActivity;
import com.dalnevex.teacher.activity.more.RecordVideoActivity;
import com.dalnevex.teacher.activity.user.AuthActivity;
import com.dalnevex.teacher.activity.user.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The "Mine" tab: log out, the auth icon, and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
	@Rule
	public final TestBackend backend = TestBackend.loggedIn();
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = Ui.open(MainActivity.class, null);
		Ui.click(main, R.id.tvTabMine);
		TestBackend.waitFor(() -> true);
	}

	/**
	 * Clicks a row on the shared main screen and returns the page it started, typed as cls, so
	 * each test can inspect the page a row opens.
	 */
	private <T extends Activity> T open(int rowId, Class<T> cls) throws Exception {
		Ui.click(main, rowId);
		return Ui.next(main, cls);
	}

	@Test
	public void logOutClearsUserAndOpensLogin() throws Exception {
		Ui.click(main, R.id.tvExitAccount);
		// Logging out asks for confirmation first; only after the dialog's confirm text is clicked
		// does the screen start login and finish itself.
		Ui.clickDialogText("确定");
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Both the in-memory cache and the persisted prefs user must lose the token, so a restart
		// would not bring the teacher back logged in.
		assertEquals("", GwxApp.getUserCache().getOauthToken());
		assertEquals("", GwxApp.getCommonPrefs().getUser().getOauthToken());
	}

	@Test
	public void authIconFollowsBackendStatus() throws Exception {
		ImageView ivAuth = (ImageView) main.findViewById(R.id.ivAuth);
		// The seeded teacher starts with verify status 0, which the tab shows with the idle icon
		// and treats as clickable.
		assertEquals(R.drawable.ic_mine_auth_idle, shadowOf(ivAuth.getDrawable()).getCreatedFromResId());
		Ui.click(main, R.id.ivAuth); // status 0 opens the verification screen
		assertEquals(AuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Editing the backend record does not change the screen already open, so a new
		// MainActivity is opened and the test waits until prefs hold status 2 before reading the
		// icon.
		backend.server.users.byId(1).put("verify", 2);
		main = Ui.open(MainActivity.class, null);
		Ui.click(main, R.id.tvTabMine);
		TestBackend.waitFor(() -> GwxApp.getCommonPrefs().getUserAuthStatus() == 2);
		ImageView iv = (ImageView) main.findViewById(R.id.ivAuth);
		assertEquals(R.drawable.ic_mine_auth_verifying, shadowOf(iv.getDrawable()).getCreatedFromResId());
		Ui.click(main, R.id.ivAuth); // being checked: the icon opens nothing
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void invitationPageShowsTeachersActivity() throws Exception {
		RegCodeBrowserActivity page = open(R.id.tvActivityCode, RegCodeBrowserActivity.class);
		String url = shadowOf((WebView) page.findViewById(R.id.wvBrowser)).getLastLoadedUrl();
		// The page URL carries the teacher's invitation code as a query parameter; the test then
		// fetches that URL from the backend itself to check the served HTML contains the teacher's
		// name and the code.
		assertEquals(backend.server.baseUrl() + "/activity/invite?code=ZHANG2024", url);
		try (InputStream in = new URL(url).openStream()) {
			// The "\A" delimiter matches only at the start of input, so next() returns the whole
			// stream as one token.
			String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
			assertTrue(html.contains("张老师") && html.contains("ZHANG2024"));
		}
		Ui.clickText(page, "分享");
		// The share button starts a chooser; the real send intent is wrapped inside it as
		// EXTRA_INTENT, and its subject and text embed the code and the page URL.
		Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("一起来当老师", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("注册时填写我的邀请码 ZHANG2024 " + url, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreRowsOpenTheirPages() throws Exception {
		AboutActivity about = open(R.id.tvAboutUs, AboutActivity.class);
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());

		FAQActivity faq = open(R.id.tvFaq, FAQActivity.class);
		assertTrue(Ui.find(faq.getWindow().getDecorView(), "2. 怎样开始上课？") != null);

		RecordVideoActivity video = open(R.id.tvUserVideo, RecordVideoActivity.class);
		Ui.click(video, R.id.flBook);
		// The dial intent is looked up among activities started on the application rather than on
		// the video page.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());

		// Recommend-friends opens a dialog first; its share button starts a chooser whose wrapped
		// intent must carry some non-empty text.
		Ui.click(main, R.id.tvRecommendFriends);
		Ui.clickDialogText("分享");
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).length() > 0);
	}
}
