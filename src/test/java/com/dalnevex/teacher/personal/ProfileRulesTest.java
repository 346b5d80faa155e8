/*
 * Checks the profile editors' input rules and value encodings in isolation. Each editor is started
 * straight from a bare host activity with a PersonalInfo built by info(), so no profile screen
 * loads first. Rejections are read from toasts while the editor stays open, and saved values from
 * the backend's stored profile for user 1. The last test calls the album list adapter directly to
 * check how a reused row orients its cover.
 */
package com.dalnevex.teacher.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnevex.teacher.activity.other.PhotoAlbumAdapter;
import com.dalnevex.teacher.activity.other.PhotoItem;
import com.dalnevex.teacher.activity.other.PhotoSystemAlbum;
import com.rentalor.asyncimage.AsyncImageView;

import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.Ui;
import com.dalnevex.teacher.activity.personal.EditHeadActivity;
import com.dalnevex.teacher.activity.personal.EditLocationActivity;
import com.dalnevex.teacher.activity.personal.EditOneWordsActivity;
import com.dalnevex.teacher.activity.personal.EditOpenTimeActivity;
import com.dalnevex.teacher.bean.personal.PersonalInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {
	@Rule
	public final TestBackend backend = TestBackend.loggedIn();
	/**
	 * Acts as the caller for every editor's start helper, so each editor opens with the
	 * PersonalInfo it is given.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		host = Robolectric.buildActivity(Activity.class).get();
	}

	/**
	 * The fixed fields are sex 1, travel time "120" and schedule "0,9,20,"; name, office and
	 * teaching age vary per test, and office 0 leaves no office chosen.
	 */
	private static PersonalInfo info(String name, int office, String age) {
		PersonalInfo info = new PersonalInfo();
		info.setUsername(name);
		info.setSex(1);
		info.setOffice(office);
		info.setLecture_age(age);
		info.setTraveltime("120");
		info.setSchedule("0,9,20,");
		return info;
	}

	/**
	 * Sets the name and the age, taps "保存" and returns the latest toast, which is how each rule's
	 * rejection is observed.
	 */
	private static String saveToast(Activity edit, String name, String age) {
		((EditText) edit.findViewById(R.id.etName)).setText(name);
		((EditText) edit.findViewById(R.id.etAge)).setText(age);
		Ui.clickText(edit, "保存");
		return Ui.toast();
	}

	@Test
	public void basicInfoAndMottoChecks() throws Exception {
		EditHeadActivity.startActivity4Result(host, info("张老师", 0, "6"));
		Activity edit = Ui.next(host, EditHeadActivity.class);
		// The rules fire in this order: name, office, age present, age limit. A whitespace-only
		// name fails first; with office 0 a valid name fails on office until tvOffice3 is tapped;
		// then an empty age fails, then 61. The screen never finishes.
		assertEquals("用户名不可以为空", saveToast(edit, " ", "6"));
		assertEquals("请选择任职情况", saveToast(edit, "张三", "6"));
		edit.findViewById(R.id.tvOffice3).performClick();
		assertEquals("请输入教育年龄", saveToast(edit, "张三", ""));
		assertEquals("请输入小于60的教龄", saveToast(edit, "张三", "61"));
		assertFalse(edit.isFinishing());

		EditOneWordsActivity.startActivity4Result(host, info("张老师", 1, "6"));
		Activity words = Ui.next(host, EditOneWordsActivity.class);
		((EditText) words.findViewById(R.id.etOnewords)).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九");
		// The motto has 29 characters (ten, ten, then nine), one over the 28 allowed, so saving is
		// refused and the screen stays open.
		Ui.clickText(words, "保存");
		assertEquals("最多28个文字", Ui.toast());
		assertFalse(words.isFinishing());
	}

	@Test
	public void namePrivacyToggleTakesChineseNamesOnly() throws Exception {
		// btSavePwd toggles a masked name. "Tom" is refused as not Chinese, and "王" as incomplete.
		// "王小明" becomes surname plus 老师 with the field disabled, and a second tap restores the
		// full name and enables the field again.
		EditHeadActivity.startActivity4Result(host, info("Tom", 1, "6"));
		Activity edit = Ui.next(host, EditHeadActivity.class);
		EditText name = (EditText) edit.findViewById(R.id.etName);
		edit.findViewById(R.id.btSavePwd).performClick();
		assertEquals("只能输入中文汉字", Ui.toast());
		name.setText("王");
		edit.findViewById(R.id.btSavePwd).performClick();
		assertEquals("请输入完整的姓名", Ui.toast());
		name.setText("王小明");
		edit.findViewById(R.id.btSavePwd).performClick();
		assertEquals("王老师", name.getText().toString());
		assertFalse(name.isEnabled());
		edit.findViewById(R.id.btSavePwd).performClick();
		assertEquals("王小明", name.getText().toString());
		assertTrue(name.isEnabled());
	}

	@Test
	public void openTimeEncodingAndShortcuts() throws Exception {
		Activity edit = Ui.open(EditOpenTimeActivity.class, EditOpenTimeActivity.getIntent(host, info("张老师", 1, "6")));
		// 打开时还原已存的时段 0,9,20
		assertTrue(edit.findViewById(R.id.ivAm01).isSelected());
		// A cell's index is row times seven plus column, with rows morning, afternoon and night. 0
		// is Am01, 9 = 7+2 is Pm03 and 20 = 14+6 is Ng07.
		assertTrue(edit.findViewById(R.id.ivPm03).isSelected());
		assertTrue(edit.findViewById(R.id.ivNg07).isSelected());
		// ivNolimit selects every cell, and tapping it again clears them all.
		edit.findViewById(R.id.ivNolimit).performClick();
		for (int id : new int[] {R.id.ivAm02, R.id.ivPm05, R.id.ivNg04}) {
			assertTrue(edit.findViewById(id).isSelected());
		}
		edit.findViewById(R.id.ivNolimit).performClick();
		assertFalse(edit.findViewById(R.id.ivAm01).isSelected());
		// 周末：每行的周六、周日，再手点周一上午
		edit.findViewById(R.id.ivWeekend).performClick();
		edit.findViewById(R.id.ivAm01).performClick();
		Ui.clickText(edit, "保存");
		TestBackend.waitFor(edit::isFinishing);
		// Saturday and Sunday are columns six and seven, giving 5,6 / 12,13 / 19,20. The extra
		// Am01 tap adds 0, and the string is written ascending with a trailing comma.
		assertEquals("0,5,6,12,13,19,20,", backend.server.personal.profileOf(1).getString("schedule"));
	}

	@Test
	public void travelTimeChoiceSurvivesASave() throws Exception {
		// The stored "120" preselects tvTime3, and saving without changes stores "120" again.
		Activity edit = Ui.open(EditLocationActivity.class, EditLocationActivity.getIntent(host, info("张老师", 1, "6")));
		assertTrue(edit.findViewById(R.id.tvTime3).isSelected());
		Ui.clickText(edit, "保存");
		TestBackend.waitFor(edit::isFinishing);
		assertEquals("120", backend.server.personal.profileOf(1).getString("traveltime"));
	}

	@Test
	public void storedPositionKeptWhenSavedBeforeAnyFix() throws Exception {
		PersonalInfo stored = info("张老师", 1, "6");
		stored.setLat(31.303468);
		stored.setLon(121.503);
		// 页面已显示、定位结果还没到（如未授权定位），只改路程时间就保存
		Activity edit = Robolectric.buildActivity(EditLocationActivity.class, EditLocationActivity.getIntent(host, stored)).create().start().resume().get();
		edit.findViewById(R.id.tvTime1).performClick();
		// The Save button is found through the decor view because this activity was never made
		// visible.
		Ui.withText(edit.getWindow().getDecorView(), "保存").get(0).performClick();
		TestBackend.waitFor(edit::isFinishing);
		assertEquals("31.303468", backend.server.personal.profileOf(1).getString("lat"));
	}

	@Test
	public void recycledAlbumRowTurnsItsOwnCover() throws Exception {
		// Two identical JPEGs are written; only the second is tagged with EXIF orientation
		// rotate-90.
		File plain = new File(host.getCacheDir(), "a.jpg");
		File turned = new File(host.getCacheDir(), "b.jpg");
		Ui.writeJpeg(plain);
		Ui.writeJpeg(turned);
		ExifInterface exif = new ExifInterface(turned.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		List<PhotoSystemAlbum> albums = new ArrayList<PhotoSystemAlbum>();
		for (File f : new File[] {plain, turned}) {
			PhotoSystemAlbum album = new PhotoSystemAlbum(f.getName());
			album.addPhotoItem(new PhotoItem(1, f.getAbsolutePath()));
			albums.add(album);
		}
		PhotoAlbumAdapter adapter = new PhotoAlbumAdapter();
		adapter.setData(albums);
		ListView parent = new ListView(host);
		// A row is made for the plain album and then reused for the turned album, as a ListView
		// does when it recycles rows.
		View row = adapter.getView(0, null, parent);
		adapter.getView(1, row, parent);
		// The image view's private mListener is read by reflection so its local-bitmap hook can be
		// called directly, without a real image load.
		Field f = AsyncImageView.class.getDeclaredField("mListener");
		f.setAccessible(true);
		AsyncImageView.AsyncImageListener l = (AsyncImageView.AsyncImageListener) f.get(row.findViewById(R.id.photoalbum_item_image));
		// A 40×20 bitmap rotated by 90 degrees comes back 40 high; keeping the first album's
		// orientation would leave it 20.
		Bitmap cover = l.onImageLocalBitmap("thumbnails://1", Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
		assertEquals(40, cover.getHeight());
	}
}
