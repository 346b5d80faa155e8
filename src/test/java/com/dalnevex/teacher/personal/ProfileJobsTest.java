/*
 * Drives the teacher's own profile screens end to end under Robolectric against the in-process
 * test backend. Each test reaches the profile through the Mine tab and opens an editor from a
 * header row or an about-tab row. It fills the editor in, saves, and then checks both the
 * refreshed profile screen and the records the backend stored. Camera and gallery answers are
 * simulated by consuming the screen's last started intent and feeding a result back, with real
 * JPEG files written where the intent or the media store points. The helpers read views either
 * from the activity itself or from the about tab's laid-out list rows.
 */
package com.dalnevex.teacher.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.Ui;
import com.dalnevex.teacher.activity.course.CourseVideoPlayerActivity;
import com.dalnevex.teacher.activity.main.MainActivity;
import com.dalnevex.teacher.activity.map.MapAddressSearchActivity;
import com.dalnevex.teacher.activity.more.RecordVideoActivity;
import com.dalnevex.teacher.activity.other.PhotoAlbumPickActivity;
import com.dalnevex.teacher.activity.other.PhotoItemPickActivity;
import com.dalnevex.teacher.activity.other.PhotoPickerActivity;
import com.dalnevex.teacher.activity.other.UserAvatarEditActivity;
import com.dalnevex.teacher.activity.personal.EditHeadActivity;
import com.dalnevex.teacher.activity.personal.EditIntroduceActivity;
import com.dalnevex.teacher.activity.personal.EditIntroducePhotosActivity;
import com.dalnevex.teacher.activity.personal.EditLocationActivity;
import com.dalnevex.teacher.activity.personal.EditOneWordsActivity;
import com.dalnevex.teacher.activity.personal.EditOpenTimeActivity;
import com.dalnevex.teacher.activity.personal.JNDetailFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	/**
	 * Each test starts with a signed-in backend whose state (users.teachers,
	 * personal.profileOf(1), uploaded images) the tests read and change directly.
	 */
	@Rule
	public final TestBackend backend = TestBackend.loggedIn();

	// ---------------------------------------------------------------- helpers

	/** Opens My profile from Mine and waits until the about tab shows the backend's data. */
	private static JNDetailFragmentActivity openProfile() throws Exception {
		// A fresh MainActivity is opened on every call, so calling this twice leaves two separate
		// profile screens on the stack.
		MainActivity main = Ui.open(MainActivity.class, null);
		Ui.click(main, R.id.tvTabMine);
		Ui.click(main, R.id.tvUserPersonalData);
		JNDetailFragmentActivity act = Ui.next(main, JNDetailFragmentActivity.class);
		// The about tab is filled in asynchronously; any address text means the backend's profile
		// has been bound, so later reads don't see empty rows.
		TestBackend.waitFor(() -> text(act, R.id.tvAddress).length() > 0);
		return act;
	}

	/** The device (camera, gallery) answers the screen's last request. */
	private static void deviceAnswers(Activity from, Intent result) {
		// getNextStartedActivity consumes the request, so each call answers exactly one started
		// screen.
		Intent req = shadowOf(from).getNextStartedActivity();
		// The answer is always RESULT_OK: pass null for a camera shot, whose picture is already
		// written to the request's EXTRA_OUTPUT, or an Intent carrying the picked picture's Uri
		// for a gallery pick.
		shadowOf(from).receiveResult(req, Activity.RESULT_OK, result);
	}

	/**
	 * Searches only the rows the about list has currently laid out. When nothing matches it
	 * returns a new detached TextView, whose text is empty and which is not selected, so waitFor
	 * conditions can poll before the rows exist instead of failing on null.
	 */
	private static View about(Activity act, int id) {
		ListView lv = (ListView) act.findViewById(android.R.id.list);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		return new TextView(act);
	}

	/** The text of a view on the screen or in the about tab's rows. */
	private static String text(Activity act, int id) {
		// The activity's own hierarchy is searched first and the about rows second; whichever view
		// is found must be a TextView or the cast fails.
		View v = act.findViewById(id);
		return ((TextView) (v != null ? v : about(act, id))).getText().toString();
	}

	/** Taps "保存", waits for the screen to finish and hands its result back. */
	private static void saveAndBack(Activity from, Activity editor) throws Exception {
		// The save reaches the backend asynchronously and the editor finishes only after the
		// reply. Waiting for isFinishing before Ui.back ensures the result handed back is the one
		// set by the completed save.
		Ui.clickText(editor, "保存");
		TestBackend.waitFor(editor::isFinishing);
		Ui.back(from, editor);
	}

	/** A picture on the device: a row in the media store and its JPEG file. Returns the file path. */
	private static String devicePicture(Activity act, String name) throws Exception {
		// The media store decides the file location. The row is inserted under DCIM/Camera, its
		// DATA column is read back for the path, and only then is a JPEG written there, so the row
		// and the file agree. The returned path is what the album screens are expected to hand on.
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri row = act.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		Cursor c = act.getContentResolver().query(row, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		c.moveToNext();
		File f = new File(c.getString(0));
		c.close();
		Ui.writeJpeg(f);
		return f.getAbsolutePath();
	}

	// ---------------------------------------------------------------- tests

	@Test
	public void profileAndBothTabsLoadOnFirstOpen() throws Exception {
		final JNDetailFragmentActivity act = openProfile();
		assertEquals("张老师", text(act, R.id.tvName));
		assertEquals("性别：女", text(act, R.id.tvSex));
		assertEquals("教龄：6年", text(act, R.id.tvEAge));
		assertEquals("让每个孩子爱上数学", text(act, R.id.tvOneWords));
		assertTrue(text(act, R.id.tvAddress).contains("张江路101号"));
		assertEquals("六年小学数学教学经验，带过三届毕业班。", text(act, R.id.tvExperience));
		// The open-time cells mirror the backend's stored schedule for this teacher: the first
		// morning cell and the seventh night cell are on, and the third morning cell is off.
		assertTrue(about(act, R.id.ivAm01).isSelected());
		assertFalse(about(act, R.id.ivAm03).isSelected());
		assertTrue(about(act, R.id.ivNg07).isSelected());
		// 第二个标签：课程包列表（两行表头之后）
		act.findViewById(R.id.rlCurriculum).performClick();
		// The pager's second child holds the packages tab. Its list is looked up inside that child
		// because the about tab's list has the same android.R.id.list id, and the activity-wide
		// lookup used by about() finds that one.
		final ListView packages = (ListView) ((ViewGroup) act.findViewById(R.id.carousel_pager)).getChildAt(1).findViewById(android.R.id.list);
		TestBackend.waitFor(() -> packages.getAdapter() != null && packages.getAdapter().getCount() > 2);
	}

	@Test
	public void basicInfoSavedAndMineShowsNewName() throws Exception {
		JNDetailFragmentActivity act = openProfile();
		act.findViewById(R.id.rlHead).performClick();
		EditHeadActivity edit = Ui.next(act, EditHeadActivity.class);
		((EditText) edit.findViewById(R.id.etName)).setText("王小明");
		// tvBoy must turn into "性别：男" and the age 8 into "教龄：8年" on the refreshed profile;
		// tvOffice2 fills the required office choice.
		edit.findViewById(R.id.tvBoy).performClick();
		edit.findViewById(R.id.tvOffice2).performClick();
		((EditText) edit.findViewById(R.id.etAge)).setText("8");
		saveAndBack(act, edit);
		TestBackend.waitFor(() -> text(act, R.id.tvName).equals("王小明"));
		assertEquals("性别：男", text(act, R.id.tvSex));
		assertEquals("教龄：8年", text(act, R.id.tvEAge));
		// The saved name is stored as username on the backend's first teacher record.
		assertEquals("王小明", backend.server.users.teachers.getJSONObject(0).getString("username"));
		// A newly opened MainActivity is used, so the Mine tab shows the name as a new screen
		// would after the save.
		MainActivity main = Ui.open(MainActivity.class, null);
		Ui.click(main, R.id.tvTabMine);
		assertEquals("王小明", text(main, R.id.tvUserName));
	}

	@Test
	public void avatarFromMediaStoreOrCameraIsCroppedAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JNDetailFragmentActivity act = openProfile();
		// The picture is put in the media store before the album screens open. The test later taps
		// the first album and the first photo and expects exactly this path.
		String photo = devicePicture(act, "album1.jpg");
		act.findViewById(R.id.rlHead).performClick();
		EditHeadActivity edit = Ui.next(act, EditHeadActivity.class);
		edit.findViewById(R.id.ivHead).performClick();
		// 相机：拍到的照片作为结果返回
		Activity picker = Ui.next(edit, PhotoPickerActivity.class);
		picker.findViewById(R.id.rlPickFromCamera).performClick();
		// peek leaves the camera request in place, so deviceAnswers can consume and answer it
		// after the JPEG has been written to the output Uri the app chose.
		Intent camera = shadowOf(picker).peekNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Ui.writeJpeg(new File(out.getPath()));
		deviceAnswers(picker, null);
		Ui.back(edit, picker);
		// After the picker returns the camera shot, the edit screen starts its next screen with
		// the shot's file path as imageUri. Consuming that start keeps it apart from the crop
		// screen reached later through the album route.
		assertEquals(out.getPath(), shadowOf(edit).getNextStartedActivity().getStringExtra("imageUri"));
		// 相册：媒体库中的图片
		edit.findViewById(R.id.ivHead).performClick();
		picker = Ui.next(edit, PhotoPickerActivity.class);
		picker.findViewById(R.id.rlPickFromAlbum).performClick();
		Activity albums = Ui.next(picker, PhotoAlbumPickActivity.class);
		ListView lv = (ListView) albums.findViewById(R.id.lvPhotoAlbum);
		// The first visible album row is picked, then the first grid cell. The results travel back
		// one screen at a time: photos to albums, albums to picker, picker to edit.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity items = Ui.next(albums, PhotoItemPickActivity.class);
		android.widget.GridView gv = (android.widget.GridView) items.findViewById(R.id.photo_gridview);
		gv.performItemClick(gv.getChildAt(0), 0, 0);
		Ui.back(albums, items);
		Ui.back(picker, albums);
		Ui.back(edit, picker);
		final UserAvatarEditActivity crop = Ui.next(edit, UserAvatarEditActivity.class);
		assertEquals(photo, crop.getIntent().getStringExtra("imageUri"));
		// The crop screen loads the picture asynchronously, so "使用图片" is pressed only once the
		// crop view has a drawable.
		TestBackend.waitFor(() -> ((ImageView) crop.findViewById(R.id.pvcAvatar)).getDrawable() != null);
		Ui.clickText(crop, "使用图片");
		Ui.back(edit, crop);
		// The upload also finishes asynchronously. Success means the cached user's avatar has
		// become a URL on the test backend, matches the avatar stored on the teacher record, and
		// at least one image reached the backend.
		TestBackend.waitFor(() -> GwxApp.getUserCache().getAvatar().startsWith(backend.server.baseUrl()));
		assertEquals(GwxApp.getUserCache().getAvatar(), backend.server.users.teachers.getJSONObject(0).getString("avatar"));
		assertTrue(backend.server.users.images.size() > 0);
	}

	@Test
	public void cameraShotReturnedAfterTheChooserIsRecreated() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity host = Robolectric.buildActivity(Activity.class).get();
		// The picker is started for a result from a bare host with request code 1; Ui.waitStarted
		// yields the intent that was sent, so the controller builds that same picker.
		PhotoPickerActivity.startSinglePhotoPick(host, 1);
		ActivityController<PhotoPickerActivity> c = Robolectric.buildActivity(PhotoPickerActivity.class, Ui.waitStarted(host)).setup();
		c.get().findViewById(R.id.rlPickFromCamera).performClick();
		// The camera request, including its EXTRA_OUTPUT Uri, is kept so the recreated instance
		// can be answered later.
		IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
		// 相机运行期间进程被回收，选择页按保存的状态重建
		Bundle saved = new Bundle();
		// The first instance is saved and then torn down completely, so the new instance has only
		// the Bundle and the original intent to go on.
		c.saveInstanceState(saved).pause().stop().destroy();
		PhotoPickerActivity again = Robolectric.buildActivity(PhotoPickerActivity.class, c.getIntent()).setup(saved).get();
		// The camera answers with no data, so the recreated picker can know the shot's path only
		// from its restored state. It must finish with RESULT_OK and that path first in the images
		// list.
		shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertEquals(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), shadowOf(again).getResultIntent().getStringArrayListExtra("images").get(0));
	}

	@Test
	public void mottoOpenTimesAndLocationSavedAndShown() throws Exception {
		final JNDetailFragmentActivity act = openProfile();
		// 一句话
		act.findViewById(R.id.rlOneWords).performClick();
		Activity words = Ui.next(act, EditOneWordsActivity.class);
		((EditText) words.findViewById(R.id.etOnewords)).setText("快乐学习");
		saveAndBack(act, words);
		TestBackend.waitFor(() -> text(act, R.id.tvOneWords).equals("快乐学习"));
		// 开放时间：只选晚上
		about(act, R.id.viewOpentime).performClick();
		Activity times = Ui.next(act, EditOpenTimeActivity.class);
		// Only ivNight is tapped, yet the stored schedule must be exactly 14 to 20 with Am01 off.
		// With seven cells a row (morning 0–6, afternoon 7–13, night 14–20), the test expects this
		// shortcut to replace the earlier selection rather than add to it.
		times.findViewById(R.id.ivNight).performClick();
		saveAndBack(act, times);
		TestBackend.waitFor(() -> !about(act, R.id.ivAm01).isSelected());
		assertTrue(about(act, R.id.ivNg01).isSelected());
		// The schedule is kept as ascending cell indices, each followed by a comma.
		assertEquals("14,15,16,17,18,19,20,", backend.server.personal.profileOf(1).getString("schedule"));
		// 地点：定位结果，再搜索选一个地点，填写详细地址和路程时间
		about(act, R.id.llAddress).performClick();
		final Activity loc = Ui.next(act, EditLocationActivity.class);
		// The location editor fills tvLocation from the location result the test backend provides,
		// and the test waits for it before searching.
		TestBackend.waitFor(() -> text(loc, R.id.tvLocation).equals("上海市浦东新区张江路"));
		loc.findViewById(R.id.tvLocation).performClick();
		Activity search = Ui.next(loc, MapAddressSearchActivity.class);
		((EditText) search.findViewById(R.id.etSearch)).setText("复旦");
		final ListView found = (ListView) search.findViewById(R.id.lvAddressSearchResult);
		// Typing "复旦" runs the search; exactly one result row is expected before it is picked.
		TestBackend.waitFor(() -> found.getChildCount() == 1);
		found.performItemClick(found.getChildAt(0), 0, 0);
		Ui.back(loc, search);
		assertEquals("复旦大学", text(loc, R.id.tvLocation));
		((EditText) loc.findViewById(R.id.etLocationDetail)).setText("光华楼");
		// tvTime2 stands for a travel time of 90, which the backend stores as a string.
		loc.findViewById(R.id.tvTime2).performClick();
		saveAndBack(act, loc);
		// The profile shows the chosen place name and the typed detail joined by one space.
		TestBackend.waitFor(() -> text(act, R.id.tvAddress).equals("复旦大学 光华楼"));
		JSONObject p = backend.server.personal.profileOf(1);
		assertEquals("90", p.getString("traveltime"));
		// The latitude comes from the picked search result rather than the earlier location, and
		// it is compared as a number within 1e-6.
		assertEquals(31.303468, Double.parseDouble(p.getString("lat")), 1e-6);
		// The motto saved earlier lives in the same profile record under introduce and must
		// survive the later location save.
		assertEquals("快乐学习", p.getString("introduce"));
	}

	@Test
	public void sectionsAsTextOrPhoto() throws Exception {
		final JNDetailFragmentActivity act = openProfile();
		// 文字
		about(act, R.id.llExperience02).performClick();
		Activity text = Ui.next(act, EditIntroduceActivity.class);
		((EditText) text.findViewById(R.id.etContent)).setText("学生数学成绩平均提高20分");
		// This editor saves through btSave rather than the "保存" text that saveAndBack taps.
		text.findViewById(R.id.btSave).performClick();
		TestBackend.waitFor(text::isFinishing);
		Ui.back(act, text);
		// Text saved for the llExperience02 section is shown in tvSuccess.
		TestBackend.waitFor(() -> text(act, R.id.tvSuccess).equals("学生数学成绩平均提高20分"));
		// 照片：从文字编辑转到上传资料，相机拍照后上传
		about(act, R.id.llExperience03).performClick();
		text = Ui.next(act, EditIntroduceActivity.class);
		// "上传资料" switches to the photo editor, which is started from the text editor, so its
		// result returns through that editor to the profile.
		Ui.clickText(text, "上传资料");
		final Activity photos = Ui.next(text, EditIntroducePhotosActivity.class);
		// 相册选一张（这里的 JVM 不让 content:// 打开文件描述符，设备相册以文件地址作答），再改用相机拍一张
		photos.findViewById(R.id.btAddPhoto).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvContent);
		// Item 1 of the add-photo dialog starts a gallery pick; after the answer, the add button
		// must show the picked picture.
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		assertEquals(Intent.ACTION_PICK, shadowOf(photos).peekNextStartedActivity().getAction());
		deviceAnswers(photos, new Intent().setData(Uri.fromFile(new File(devicePicture(photos, "resume.jpg")))));
		assertNotNull(((ImageView) photos.findViewById(R.id.btAddPhoto)).getDrawable());
		photos.findViewById(R.id.btAddPhoto).performClick();
		choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvContent);
		// Item 0 starts the camera instead. Its shot is written to EXTRA_OUTPUT before the
		// data-less answer, and a drawable must show again.
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		Intent camera = shadowOf(photos).peekNextStartedActivity();
		Ui.writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		deviceAnswers(photos, null);
		assertNotNull(((ImageView) photos.findViewById(R.id.btAddPhoto)).getDrawable());
		// bgUpload sends the photos; the editor finishes after the backend replies, and the
		// results are then passed back through the text editor to the profile.
		photos.findViewById(R.id.bgUpload).performClick();
		TestBackend.waitFor(photos::isFinishing);
		Ui.back(text, photos);
		Ui.back(act, text);
		TestBackend.waitFor(() -> text(act, R.id.tvOther).equals("您已上传资料，请等待更新"));
		// The backend marks the other section with upload_status 1 while the upload waits for
		// processing.
		assertEquals(1, backend.server.personal.profileOf(1).getJSONObject("description").getJSONObject("other").getIntValue("upload_status"));
		// 等待更新的栏目再点开的是照片编辑
		about(act, R.id.llExperience03).performClick();
		Ui.next(act, EditIntroducePhotosActivity.class);
	}

	@Test
	public void editRowsStartFromTheirOwnScreenAfterASecondOneCloses() throws Exception {
		JNDetailFragmentActivity first = openProfile();
		JNDetailFragmentActivity second = openProfile();
		// titleBack closes the second screen; the first screen must still start its own editors.
		second.findViewById(R.id.titleBack).performClick();
		about(first, R.id.viewOpentime).performClick();
		// 编辑页由所点的页面启动（结果回到它），不是已关闭的那个
		assertTrue((Boolean) ReflectionHelpers.getField(first, "mStartedActivity"));
		assertFalse((Boolean) ReflectionHelpers.getField(second, "mStartedActivity"));
	}

	@Test
	public void videoCellPlaysTheVideoOrOpensRecording() throws Exception {
		JNDetailFragmentActivity act = openProfile();
		// With no video on the stored profile, tapping the cover opens the recording screen.
		about(act, R.id.aivVideoCover).performClick();
		Ui.next(act, RecordVideoActivity.class);
		// The video URL and title are set on the backend record, then a new profile screen is
		// opened so the about tab loads them.
		backend.server.personal.profileOf(1).put("video_url", backend.server.baseUrl() + "/video/1.mp4");
		backend.server.personal.profileOf(1).put("video_title", "我的试讲");
		final JNDetailFragmentActivity again = openProfile();
		TestBackend.waitFor(() -> text(again, R.id.tvVideoName).equals("我的试讲"));
		about(again, R.id.aivVideoCover).performClick();
		Activity player = Ui.next(again, CourseVideoPlayerActivity.class);
		// The player's VideoView must be given exactly the stored URL.
		assertEquals(backend.server.baseUrl() + "/video/1.mp4", shadowOf(((android.widget.VideoView) player.findViewById(R.id.vvVideo))).getVideoURIString());
	}
}
