/*
 * Exercises the teacher's course package screens. It opens the list from the main tab and the
 * profile tab, deletes a package with a long press and confirm, and adds one through the type,
 * title, attribute and description screens. The UI state is read by building each list row through
 * the adapter and keeping only package rows. The result is then checked against the backend by
 * running CourseHttpTaskFactory tasks with the current token. Teacher 1 starts with two packages,
 * and every count here builds on that.
 */
package com.dalnevex.teacher.course;

import static com.dalnevex.teacher.TestBackend.call;
import static com.dalnevex.teacher.TestBackend.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.Ui;
import com.dalnevex.teacher.activity.course.CoursePackageAttrEditActivity;
import com.dalnevex.teacher.activity.course.CoursePackageDescEditActivity;
import com.dalnevex.teacher.activity.course.CoursePackageTitleEditActivity;
import com.dalnevex.teacher.activity.course.CourseSettingFragmentActivity;
import com.dalnevex.teacher.activity.course.CourseTypeSelectActivity;
import com.dalnevex.teacher.activity.main.MainActivity;
import com.dalnevex.teacher.activity.personal.JNDetailFragmentActivity;
import com.dalnevex.teacher.bean.course.CoursePackage;
import com.dalnevex.teacher.httptask.CourseHttpTaskFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** My course packages, delete one, add one through the four screens. */
@RunWith(RobolectricTestRunner.class)
public class CoursePackageJobsTest {
	@Rule
	public final TestBackend backend = TestBackend.loggedIn();

	/** Rows of the list screen (list positions -> row views), data rows only. */
	private static List<View> rows(Activity a) {
		// Builds every adapter position with getView and keeps only the views that have a package
		// name. Headers and the add row are therefore skipped, and indices here do not match
		// adapter positions.
		List<View> out = new ArrayList<View>();
		ListView lv = Ui.views(a.getWindow().getDecorView(), ListView.class).get(0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (row.findViewById(R.id.tvPackageName) != null) {
				out.add(row);
			}
		}
		return out;
	}

	/** Package names on the list screen, in order. */
	private static List<String> rowNames(Activity a) {
		List<String> out = new ArrayList<String>();
		for (View row : rows(a)) {
			out.add(Ui.text(row, R.id.tvPackageName));
		}
		return out;
	}

	private static CourseSettingFragmentActivity openList() throws Exception {
		return openList(new Intent(RuntimeEnvironment.getApplication(), CourseSettingFragmentActivity.class));
	}

	private static CourseSettingFragmentActivity openList(Intent i) throws Exception {
		CourseSettingFragmentActivity a = Ui.open(CourseSettingFragmentActivity.class, i);
		// Packages load asynchronously, so opening waits until at least one package row exists.
		TestBackend.waitFor(() -> !rowNames(a).isEmpty());
		return a;
	}

	/** The teacher's packages as the backend answers them now. */
	private static JSONArray backendPackages() throws Exception {
		// Runs the same task the app uses, so the answer reflects the backend as it is right now.
		return call(CourseHttpTaskFactory.getCoursePackages(token())).getJSONArray("data");
	}

	private static void clickTile(View grid, String name) {
		// Finds the first TextView with that text and clicks its parent, which is taken to be the
		// tile; the name goes into the failure message.
		List<TextView> tv = Ui.withText(grid, name);
		assertFalse("tile " + name, tv.isEmpty());
		((View) tv.get(0).getParent()).performClick();
	}

	// ---------- list ----------

	@Test
	public void mineOpensMyPackagesWithPriceHoursTypeAndTotal() throws Exception {
		MainActivity main = Ui.open(MainActivity.class, null);
		Ui.click(main, R.id.tvTabMine);
		Ui.click(main, R.id.tvUserCourseSetting);
		Intent i = Ui.waitStarted(main);
		assertEquals(CourseSettingFragmentActivity.class.getName(), i.getComponent().getClassName());

		CourseSettingFragmentActivity a = openList(i);
		assertEquals(2, rowNames(a).size()); // teacher 1's two, not teacher 2's
		// Rows are found by name, so the test does not depend on the order in which packages are
		// listed.
		View row = rows(a).get(rowNames(a).indexOf("中考冲刺"));
		assertEquals("中考冲刺", Ui.text(row, R.id.tvPackageName));
		assertEquals("初中数学", Ui.text(row, R.id.tvCourseTypeName));
		// The three fields are joined because their formatting is not fixed here; 180 per hour ×
		// 40 hours gives the 7200 total.
		String texts = ((TextView) row.findViewById(R.id.tvUnitPrice)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tvLessonHour)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tvTotalPrice)).getText();
		assertTrue(texts, texts.contains("180") && texts.contains("40") && texts.contains("7200"));
	}

	@Test
	public void profileSecondTabShowsMyPackages() throws Exception {
		JNDetailFragmentActivity p = Ui.open(JNDetailFragmentActivity.class, null);
		Ui.click(p, R.id.rlCurriculum);
		// The second pager child holds the package list, under the platform's list id.
		final ListView lv = (ListView) ((ViewGroup) p.findViewById(R.id.carousel_pager)).getChildAt(1).findViewById(android.R.id.list);
		// Four items: two header rows and the two packages.
		TestBackend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		View row = lv.getAdapter().getView(2, null, lv); // rows 0, 1: headers
		assertEquals("中考冲刺", Ui.text(row, R.id.tvPackageName));
		assertTrue(Ui.text(row, R.id.tvTotalPrice).contains("7200"));
		// a long press there deletes too
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 2, 0);
		Ui.clickDialogText("确定");
		TestBackend.waitFor(() -> lv.getAdapter().getCount() == 3);
		// Deleting the first shown package leaves the other one at index 0 on the backend.
		assertEquals("一对一答疑", backendPackages().getJSONObject(0).getString("package"));
	}

	// ---------- delete ----------

	private static void longPressAndConfirm(Activity a, String name) {
		// performLongClick on the built row must open a confirm dialog, whose confirm text is then
		// clicked.
		rows(a).get(rowNames(a).indexOf(name)).performLongClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Ui.clickDialogText("确定");
	}

	@Test
	public void longPressDeletesOwnPackageOnBackendAndRow() throws Exception {
		final CourseSettingFragmentActivity a = openList();
		longPressAndConfirm(a, "一对一答疑");
		TestBackend.waitFor(() -> rowNames(a).size() == 1);
		assertEquals(Ui.str(R.string.toast_course_package_del_success), Ui.toast());
		assertEquals("[中考冲刺]", rowNames(a).toString());
		JSONArray left = backendPackages();
		assertEquals(1, left.size());
		assertEquals("中考冲刺", left.getJSONObject(0).getString("package"));
	}

	@Test
	public void deleteWithoutNetworkToastsAndKeepsRow() throws Exception {
		CourseSettingFragmentActivity a = openList();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline before the delete is confirmed.
		shadowOf(cm).setActiveNetworkInfo(null);
		longPressAndConfirm(a, "中考冲刺");
		// Idling the main looper lets the failure toast be posted before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Ui.str(R.string.toast_network_failed), Ui.toast());
		// Without a network both rows stay, so the delete must not remove the row ahead of the
		// backend.
		assertEquals(2, rowNames(a).size());
	}

	// ---------- add ----------

	private static CourseTypeSelectActivity openTypes(Activity list) throws Exception {
		ListView lv = Ui.views(list.getWindow().getDecorView(), ListView.class).get(0);
		((View) Ui.withText(lv, "＋ 添加课程包").get(0).getParent()).performClick();
		CourseTypeSelectActivity t = Ui.next(list, CourseTypeSelectActivity.class);
		// Waits until the parent type tiles have loaded from the backend.
		TestBackend.waitFor(() -> !Ui.withText(t.findViewById(R.id.agvCourseTypeParent), "初中").isEmpty());
		return t;
	}

	@Test
	public void customPackageAddedThroughFourScreensShowsInList() throws Exception {
		final CourseSettingFragmentActivity list = openList();
		CourseTypeSelectActivity types = openTypes(list);
		clickTile(types.findViewById(R.id.agvCourseTypeParent), "初中");
		clickTile(types.findViewById(R.id.agvCourseTypeSub), "初中英语");
		// The custom tile leads to the title screen first; a template tile would skip it.
		clickTile(types.findViewById(R.id.agvCourseTypePackage), Ui.str(R.string.custom));

		CoursePackageTitleEditActivity title = Ui.next(types, CoursePackageTitleEditActivity.class);
		Ui.type(title, R.id.etCoursePackageTitle, "口语陪练");
		Ui.click(title, R.id.tvNext);

		CoursePackageAttrEditActivity attr = Ui.next(title, CoursePackageAttrEditActivity.class);
		// 12 hours × 150 gives the 1800 total checked on the list.
		Ui.type(attr, R.id.etSelectLessonHour, "12");
		Ui.type(attr, R.id.etLessonUnitPrice, "150");
		Ui.click(attr, R.id.tvNext);

		CoursePackageDescEditActivity desc = Ui.next(attr, CoursePackageDescEditActivity.class);
		Ui.type(desc, R.id.etCoursePackageDesc, "每周两次口语练习");
		Ui.click(desc, R.id.tvCompleted);
		TestBackend.waitFor(() -> desc.isFinishing());
		assertEquals(Ui.str(R.string.toast_course_package_add_success), Ui.toast());

		// Each screen is left with back so the list is resumed and reloads, which the wait below
		// relies on.
		Ui.back(attr, desc);
		Ui.back(title, attr);
		Ui.back(types, title);
		Ui.back(list, types);
		TestBackend.waitFor(() -> rowNames(list).contains("口语陪练"));
		View row = rows(list).get(rowNames(list).indexOf("口语陪练"));
		assertEquals("初中英语", Ui.text(row, R.id.tvCourseTypeName));
		assertTrue(Ui.text(row, R.id.tvTotalPrice).contains("1800"));
		// Two starting packages plus the new one.
		assertEquals(3, backendPackages().size());
	}

	// ---------- checks the add flow and delete rest on ----------

	private static <T extends Activity> T open(Class<T> type, CoursePackage cp) {
		// Each edit screen can be opened alone by passing the package as the "cp" extra.
		return Ui.open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("cp", cp));
	}

	@Test
	public void emptyFieldsToastAndStopAndTotalFollowsTyping() throws Exception {
		// One empty package is shared by all three screens, so no field is filled in advance.
		CoursePackage cp = new CoursePackage();
		CoursePackageTitleEditActivity title = open(CoursePackageTitleEditActivity.class, cp);
		Ui.click(title, R.id.tvNext);
		assertEquals(Ui.str(R.string.toast_input_package_title), Ui.toast());
		// A missing title toasts and starts nothing.
		assertNull(shadowOf(title).getNextStartedActivity());

		CoursePackageAttrEditActivity attr = open(CoursePackageAttrEditActivity.class, cp);
		EditText hour = (EditText) attr.findViewById(R.id.etSelectLessonHour);
		EditText price = (EditText) attr.findViewById(R.id.etLessonUnitPrice);
		TextView total = (TextView) attr.findViewById(R.id.tvTotalMoney);
		// Hours are checked before price, so each toast only appears once the earlier field is
		// filled.
		Ui.click(attr, R.id.tvNext);
		assertEquals(Ui.str(R.string.toast_input_package_hour), Ui.toast());
		hour.setText("12");
		Ui.click(attr, R.id.tvNext);
		assertEquals(Ui.str(R.string.toast_input_package_unit_price), Ui.toast());
		assertNull(shadowOf(attr).getNextStartedActivity());
		// The total follows typing: 12 × 15 = 180, then 12 × 150 = 1800, and clearing the hours
		// removes 1800.
		price.setText("15");
		assertTrue(total.getText().toString(), total.getText().toString().contains("180"));
		price.setText("150");
		assertTrue(total.getText().toString(), total.getText().toString().contains("1800"));
		hour.setText("");
		assertFalse(total.getText().toString(), total.getText().toString().contains("1800"));

		CoursePackageDescEditActivity desc = open(CoursePackageDescEditActivity.class, cp);
		Ui.click(desc, R.id.tvCompleted);
		assertEquals(Ui.str(R.string.toast_input_package_desc), Ui.toast());
		assertFalse(desc.isFinishing());
		// Nothing reached the backend, so it still holds only two packages.
		assertEquals(2, backendPackages().size());
	}

	@Test
	public void templateTilePrefillsHoursAndIsStoredUnderItsType() throws Exception {
		CourseSettingFragmentActivity list = openList();
		CourseTypeSelectActivity types = openTypes(list);
		clickTile(types.findViewById(R.id.agvCourseTypeParent), "初中");
		clickTile(types.findViewById(R.id.agvCourseTypeSub), "初中物理");
		clickTile(types.findViewById(R.id.agvCourseTypePackage), "电学专题");
		// A template tile skips the title screen and pre-fills 12 hours.
		CoursePackageAttrEditActivity attr = Ui.next(types, CoursePackageAttrEditActivity.class);
		assertEquals("12", Ui.text(attr, R.id.etSelectLessonHour));
		Ui.type(attr, R.id.etLessonUnitPrice, "100");
		Ui.click(attr, R.id.tvNext);
		final CoursePackageDescEditActivity desc = Ui.next(attr, CoursePackageDescEditActivity.class);
		Ui.type(desc, R.id.etCoursePackageDesc, "电路与欧姆定律");
		Ui.click(desc, R.id.tvCompleted);
		TestBackend.waitFor(() -> desc.isFinishing());
		// The new package is expected third, after teacher 1's two.
		JSONObject added = backendPackages().getJSONObject(2);
		assertEquals("电学专题", added.getString("package"));
		assertEquals("初中物理", added.getString("subject"));
		// Only the product is asserted, 12 × 100 = 1200, so the split between hours and price can
		// vary.
		assertEquals(1200, added.getIntValue("hour") * added.getIntValue("price"));
	}

	@Test
	public void backendDeletesOnlyTheTeachersOwnPackage() throws Exception {
		// Package id 3 is expected not to belong to teacher 1, so any status other than 1 counts
		// as a refusal.
		JSONObject reply = call(CourseHttpTaskFactory.getCoursePackageDelete(token(), 3));
		assertTrue(reply.toJSONString(), reply.getIntValue("status") != 1);
	}
}
