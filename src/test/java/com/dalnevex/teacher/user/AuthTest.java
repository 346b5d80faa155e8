/*
 * Exercises the identity-verification screen. The backend's verify value picks the status icon: by
 * the icons asserted, 0 is idle, 1 passed, 2 checking and 3 refused. A camera shot or gallery
 * picture is decoded into a preview, then uploaded, which moves verify to 2. openAuth waits until
 * the status block is visible, so icons are read only after the status has loaded.
 */
package com.dalnevex.teacher.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.Ui;
import com.dalnevex.teacher.activity.user.AuthActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
	@Rule
	public final TestBackend backend = TestBackend.loggedIn();

	private AuthActivity openAuth() throws Exception {
		AuthActivity a = Ui.open(AuthActivity.class, null);
		TestBackend.waitFor(() -> a.findViewById(R.id.llAuthStatusDiv).getVisibility() == View.VISIBLE);
		return a;
	}

	/**
	 * Returns the resource id the status icon's drawable was created from, taken from
	 * Robolectric's drawable shadow.
	 */
	private static int statusIcon(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.ivAuthStatus)).getDrawable()).getCreatedFromResId();
	}

	/** Picks the photo with the camera or the gallery, sends it, returns the toast. */
	private String upload(AuthActivity a, boolean camera) throws Exception {
		// tvAuthClicker opens the picture choice; ivCamrea or tvAddFile then starts the camera or
		// gallery request, which is consumed just below.
		Ui.click(a, R.id.tvAuthClicker);
		Ui.click(a, camera ? R.id.ivCamrea : R.id.tvAddFile);
		Intent pick = shadowOf(a).getNextStartedActivity();
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
			// The JPEG is written to the camera's output Uri before the data-less answer, so the
			// app finds the shot there.
			Ui.writeJpeg(new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
		} else {
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			// The gallery answer is a file Uri to a JPEG in the app cache.
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
			Ui.writeJpeg(f);
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		}
		ImageView preview = (ImageView) a.findViewById(R.id.aivImagePreView);
		// The picture is decoded in the background, so the upload is confirmed only after the
		// preview has a drawable.
		TestBackend.waitFor(() -> preview.getDrawable() != null);
		return Ui.toastAfterClick(a, R.id.tvConfirmUpload);
	}

	@Test
	public void cameraPhotoIsUploadedAndStatusBecomesChecking() throws Exception {
		AuthActivity a = openAuth();
		// With verify 0 the idle icon shows and the cached status is 0.
		assertEquals(R.drawable.ic_auth_idle_large, statusIcon(a));
		assertEquals(0, GwxApp.getCommonPrefs().getUserAuthStatus());
		assertEquals(a.getString(R.string.toast_auth_upload_success), upload(a, true));
		JSONObject t = backend.server.users.byId(1);
		assertEquals(2, t.getIntValue("verify"));
		// The uploaded picture is stored as image 1 and linked from auth_image, and verify becomes
		// 2, which switches the icon to checking.
		assertEquals(backend.server.baseUrl() + "/image?id=1", t.getString("auth_image"));
		assertTrue(backend.server.users.images.get(0).length > 0);
		assertEquals(R.drawable.ic_auth_verifying_large, statusIcon(a));
	}

	@Test
	public void galleryPhotoAfterRefusal() throws Exception {
		// A refused status (3) shows the unpass icon, and a new gallery upload moves verify back
		// to 2.
		backend.server.users.byId(1).put("verify", 3);
		AuthActivity a = openAuth();
		assertEquals(R.drawable.ic_auth_unpass_large, statusIcon(a));
		assertEquals(a.getString(R.string.toast_auth_upload_success), upload(a, false));
		assertEquals(2, backend.server.users.byId(1).getIntValue("verify"));
	}

	/** Closing the screen while a gallery photo still decodes cancels the decode: it no longer touches the screen. */
	@Test
	public void closingCancelsTheGalleryDecode() throws Exception {
		// setup leaves the screen resumed; answering the gallery pick starts the background decode
		// while a loading dialog shows.
		ActivityController<AuthActivity> c = Robolectric.buildActivity(AuthActivity.class).setup();
		AuthActivity a = c.get();
		Ui.click(a, R.id.tvAuthClicker);
		Ui.click(a, R.id.tvAddFile);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
		Ui.writeJpeg(f);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// The decode task is read from a private field by reflection so its end state can be
		// checked after the screen is gone.
		Field field = AuthActivity.class.getDeclaredField("mUriBmpTask");
		field.setAccessible(true);
		AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(a);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		// Destroying the screen must dismiss the dialog and cancel the task; once the task
		// finishes, the preview has still received nothing.
		c.pause().stop().destroy();
		assertFalse(loading.isShowing());
		TestBackend.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(task.isCancelled());
		assertNull(((ImageView) a.findViewById(R.id.aivImagePreView)).getDrawable());
	}

	@Test
	public void statusShownAndNoPictureRefused() throws Exception {
		// A passed status (1) shows the pass icon, hides the upload entry and caches status 1.
		backend.server.users.byId(1).put("verify", 1);
		AuthActivity verified = openAuth();
		assertEquals(R.drawable.ic_auth_pass_large, statusIcon(verified));
		assertEquals(View.GONE, verified.findViewById(R.id.tvAuthClicker).getVisibility());
		assertEquals(1, GwxApp.getCommonPrefs().getUserAuthStatus());

		// With verify back at 0, confirming before any picture is chosen gives the choose-picture
		// toast and leaves verify unchanged.
		backend.server.users.byId(1).put("verify", 0);
		AuthActivity a = openAuth();
		Ui.click(a, R.id.tvAuthClicker);
		assertEquals(a.getString(R.string.toast_choice_auth_image), Ui.toastAfterClick(a, R.id.tvConfirmUpload));
		assertEquals(0, backend.server.users.byId(1).getIntValue("verify"));
	}
}
