package com.dalnevex.teacher.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.activity.user.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		TestBackend.loginSeededTeacher();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The device's picture: a small JPEG written where the camera (or gallery) keeps it. */
	private static void writePhoto(File f) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private AuthActivity openAuth() throws Exception {
		AuthActivity a = Robolectric.buildActivity(AuthActivity.class).setup().get();
		TestBackend.waitFor(() -> a.findViewById(R.id.llAuthStatusDiv).getVisibility() == View.VISIBLE);
		return a;
	}

	private static int statusIcon(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.ivAuthStatus)).getDrawable()).getCreatedFromResId();
	}

	/** Picks the photo with the camera or the gallery, sends it, returns the toast. */
	private String upload(AuthActivity a, boolean camera) throws Exception {
		Ui.click(a, R.id.tvAuthClicker);
		Ui.click(a, camera ? R.id.ivCamrea : R.id.tvAddFile);
		Intent pick = shadowOf(a).getNextStartedActivity();
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
			writePhoto(new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
		} else {
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
			writePhoto(f);
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		}
		ImageView preview = (ImageView) a.findViewById(R.id.aivImagePreView);
		TestBackend.waitFor(() -> preview.getDrawable() != null);
		return Ui.toastAfterClick(a, R.id.tvConfirmUpload);
	}

	@Test
	public void cameraPhotoIsUploadedAndStatusBecomesChecking() throws Exception {
		AuthActivity a = openAuth();
		assertEquals(R.drawable.ic_auth_idle_large, statusIcon(a));
		assertEquals(0, GwxApp.getCommonPrefs().getUserAuthStatus());
		assertEquals(a.getString(R.string.toast_auth_upload_success), upload(a, true));
		JSONObject t = server.users.byId(1);
		assertEquals(2, t.getIntValue("verify"));
		assertEquals(server.baseUrl() + "/image?id=1", t.getString("auth_image"));
		assertTrue(server.users.images.get(0).length > 0);
		assertEquals(R.drawable.ic_auth_verifying_large, statusIcon(a));
	}

	@Test
	public void galleryPhotoAfterRefusal() throws Exception {
		server.users.byId(1).put("verify", 3);
		AuthActivity a = openAuth();
		assertEquals(R.drawable.ic_auth_unpass_large, statusIcon(a));
		assertEquals(a.getString(R.string.toast_auth_upload_success), upload(a, false));
		assertEquals(2, server.users.byId(1).getIntValue("verify"));
	}

	@Test
	public void statusShownAndNoPictureRefused() throws Exception {
		server.users.byId(1).put("verify", 1);
		AuthActivity verified = openAuth();
		assertEquals(R.drawable.ic_auth_pass_large, statusIcon(verified));
		assertEquals(View.GONE, verified.findViewById(R.id.tvAuthClicker).getVisibility());
		assertEquals(1, GwxApp.getCommonPrefs().getUserAuthStatus());

		server.users.byId(1).put("verify", 0);
		AuthActivity a = openAuth();
		Ui.click(a, R.id.tvAuthClicker);
		assertEquals(a.getString(R.string.toast_choice_auth_image), Ui.toastAfterClick(a, R.id.tvConfirmUpload));
		assertEquals(0, server.users.byId(1).getIntValue("verify"));
	}
}
