package com.dalnevex.teacher.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import com.dalnevex.teacher.activity.course.CoursePackageAttrEditActivity;
import com.dalnevex.teacher.activity.course.CoursePackageDescEditActivity;
import com.dalnevex.teacher.activity.course.CoursePackageTitleEditActivity;
import com.dalnevex.teacher.activity.course.CourseSettingFragmentActivity;
import com.dalnevex.teacher.activity.course.CourseTypeSelectActivity;
import com.dalnevex.teacher.activity.main.MainActivity;
import com.dalnevex.teacher.activity.personal.JNDetailFragmentActivity;
import com.dalnevex.teacher.httptask.CourseHttpTaskFactory;
import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/** Issue 6: my course packages, delete one, add one through the four screens. */
@RunWith(RobolectricTestRunner.class)
public class CoursePackageJobsTest {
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

	// ---------- helpers ----------

	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(root)) {
			out.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(views(g.getChildAt(i), type));
			}
		}
		return out;
	}

	static TextView textView(View root, String text) {
		for (TextView tv : views(root, TextView.class)) {
			if (text.equals(tv.getText().toString())) {
				return tv;
			}
		}
		return null;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	private static String str(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	/** Rows of the list screen (list positions -> row views), data rows only. */
	private static List<View> rows(Activity a) {
		List<View> out = new ArrayList<View>();
		ListView lv = views(a.getWindow().getDecorView(), ListView.class).get(0);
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
			out.add(((TextView) row.findViewById(R.id.tvPackageName)).getText().toString());
		}
		return out;
	}

	private static ActivityController<CourseSettingFragmentActivity> openList() throws Exception {
		return openList(new Intent(RuntimeEnvironment.getApplication(), CourseSettingFragmentActivity.class));
	}

	private static ActivityController<CourseSettingFragmentActivity> openList(Intent i) throws Exception {
		final ActivityController<CourseSettingFragmentActivity> c = Robolectric.buildActivity(CourseSettingFragmentActivity.class, i).setup();
		TestBackend.waitFor(() -> !rowNames(c.get()).isEmpty());
		return c;
	}

	/** The teacher's packages as the backend answers them now. */
	private static JSONArray backendPackages() throws Exception {
		final String[] box = new String[1];
		HttpTask t = CourseHttpTaskFactory.getCoursePackages(com.dalnevex.teacher.GwxApp.getUserCache().getOauthToken());
		t.setListener(new HttpTaskTextListener() {
			@Override
			public Object onTaskResponse(String text) {
				return text;
			}

			@Override
			public void onTaskSuccess(Object result) {
				box[0] = (String) result;
			}
		});
		t.execute();
		TestBackend.waitFor(() -> box[0] != null);
		return JSONObject.parseObject(box[0]).getJSONArray("data");
	}

	private static void clickTile(View grid, String name) {
		TextView tv = textView(grid, name);
		assertNotNull("tile " + name, tv);
		((View) tv.getParent()).performClick();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** Hands the finished child's result back to the screen that started it. */
	private static void finishInto(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(new Intent(child, child.getClass()), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	// ---------- J14 list ----------

	@Test
	public void mineOpensMyPackagesWithPriceHoursTypeAndTotal() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tvTabMine).performClick();
		main.findViewById(R.id.tvUserCourseSetting).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(CourseSettingFragmentActivity.class.getName(), i.getComponent().getClassName());

		CourseSettingFragmentActivity a = openList(i).get();
		assertEquals(2, rowNames(a).size()); // teacher 1's two, not teacher 2's
		View row = rows(a).get(rowNames(a).indexOf("中考冲刺"));
		assertEquals("中考冲刺", ((TextView) row.findViewById(R.id.tvPackageName)).getText().toString());
		assertEquals("初中数学", ((TextView) row.findViewById(R.id.tvCourseTypeName)).getText().toString());
		String texts = ((TextView) row.findViewById(R.id.tvUnitPrice)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tvLessonHour)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tvTotalPrice)).getText();
		assertTrue(texts, texts.contains("180") && texts.contains("40") && texts.contains("7200"));
	}

	@Test
	public void profileSecondTabShowsMyPackages() throws Exception {
		JNDetailFragmentActivity p = Robolectric.buildActivity(JNDetailFragmentActivity.class).setup().get();
		p.findViewById(R.id.rlCurriculum).performClick();
		final ListView lv = (ListView) ((ViewGroup) p.findViewById(R.id.carousel_pager)).getChildAt(1).findViewById(android.R.id.list);
		TestBackend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		View row = lv.getAdapter().getView(2, null, lv); // rows 0, 1: headers
		assertEquals("中考冲刺", ((TextView) row.findViewById(R.id.tvPackageName)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tvTotalPrice)).getText().toString().contains("7200"));
		// a long press there deletes too
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 2, 0);
		textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		TestBackend.waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("一对一答疑", backendPackages().getJSONObject(0).getString("package"));
	}

	// ---------- J15 delete ----------

	private static void longPressAndConfirm(Activity a, String name) {
		rows(a).get(rowNames(a).indexOf(name)).performLongClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		textView(d.getWindow().getDecorView(), "确定").performClick();
	}

	@Test
	public void longPressDeletesOwnPackageOnBackendAndRow() throws Exception {
		final CourseSettingFragmentActivity a = openList().get();
		longPressAndConfirm(a, "一对一答疑");
		TestBackend.waitFor(() -> rowNames(a).size() == 1);
		assertEquals(str(R.string.toast_course_package_del_success), toast());
		assertEquals("[中考冲刺]", rowNames(a).toString());
		JSONArray left = backendPackages();
		assertEquals(1, left.size());
		assertEquals("中考冲刺", left.getJSONObject(0).getString("package"));
	}

	@Test
	public void deleteWithoutNetworkToastsAndKeepsRow() throws Exception {
		CourseSettingFragmentActivity a = openList().get();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		longPressAndConfirm(a, "中考冲刺");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(str(R.string.toast_network_failed), toast());
		assertEquals(2, rowNames(a).size());
	}

	// ---------- J16-J19 add ----------

	private static CourseTypeSelectActivity openTypes(Activity list) throws Exception {
		ListView lv = views(list.getWindow().getDecorView(), ListView.class).get(0);
		View header = textView(lv, "＋ 添加课程包");
		((View) header.getParent()).performClick();
		final CourseTypeSelectActivity t = next(list, CourseTypeSelectActivity.class);
		TestBackend.waitFor(() -> textView(t.findViewById(R.id.agvCourseTypeParent), "初中") != null);
		return t;
	}

	@Test
	public void customPackageAddedThroughFourScreensShowsInList() throws Exception {
		final CourseSettingFragmentActivity list = openList().get();
		CourseTypeSelectActivity types = openTypes(list);
		clickTile(types.findViewById(R.id.agvCourseTypeParent), "初中");
		clickTile(types.findViewById(R.id.agvCourseTypeSub), "初中英语");
		clickTile(types.findViewById(R.id.agvCourseTypePackage), str(R.string.custom));

		CoursePackageTitleEditActivity title = next(types, CoursePackageTitleEditActivity.class);
		((EditText) title.findViewById(R.id.etCoursePackageTitle)).setText("口语陪练");
		title.findViewById(R.id.tvNext).performClick();

		CoursePackageAttrEditActivity attr = next(title, CoursePackageAttrEditActivity.class);
		((EditText) attr.findViewById(R.id.etSelectLessonHour)).setText("12");
		((EditText) attr.findViewById(R.id.etLessonUnitPrice)).setText("150");
		attr.findViewById(R.id.tvNext).performClick();

		CoursePackageDescEditActivity desc = next(attr, CoursePackageDescEditActivity.class);
		((EditText) desc.findViewById(R.id.etCoursePackageDesc)).setText("每周两次口语练习");
		desc.findViewById(R.id.tvCompleted).performClick();
		TestBackend.waitFor(() -> desc.isFinishing());
		assertEquals(str(R.string.toast_course_package_add_success), toast());

		finishInto(desc, attr);
		finishInto(attr, title);
		finishInto(title, types);
		finishInto(types, list);
		TestBackend.waitFor(() -> rowNames(list).contains("口语陪练"));
		View row = rows(list).get(rowNames(list).indexOf("口语陪练"));
		assertEquals("初中英语", ((TextView) row.findViewById(R.id.tvCourseTypeName)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tvTotalPrice)).getText().toString().contains("1800"));
		assertEquals(3, backendPackages().size());
	}

	// ---------- checks the add flow and delete rest on ----------

	private static <T extends Activity> T open(Class<T> type, com.dalnevex.teacher.bean.course.CoursePackage cp) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("cp", cp);
		return Robolectric.buildActivity(type, i).setup().get();
	}

	@Test
	public void emptyFieldsToastAndStopAndTotalFollowsTyping() throws Exception {
		com.dalnevex.teacher.bean.course.CoursePackage cp = new com.dalnevex.teacher.bean.course.CoursePackage();
		CoursePackageTitleEditActivity title = open(CoursePackageTitleEditActivity.class, cp);
		title.findViewById(R.id.tvNext).performClick();
		assertEquals(str(R.string.toast_input_package_title), toast());
		assertNull(shadowOf(title).getNextStartedActivity());

		CoursePackageAttrEditActivity attr = open(CoursePackageAttrEditActivity.class, cp);
		EditText hour = (EditText) attr.findViewById(R.id.etSelectLessonHour);
		EditText price = (EditText) attr.findViewById(R.id.etLessonUnitPrice);
		TextView total = (TextView) attr.findViewById(R.id.tvTotalMoney);
		attr.findViewById(R.id.tvNext).performClick();
		assertEquals(str(R.string.toast_input_package_hour), toast());
		hour.setText("12");
		attr.findViewById(R.id.tvNext).performClick();
		assertEquals(str(R.string.toast_input_package_unit_price), toast());
		assertNull(shadowOf(attr).getNextStartedActivity());
		price.setText("15");
		assertTrue(total.getText().toString(), total.getText().toString().contains("180"));
		price.setText("150");
		assertTrue(total.getText().toString(), total.getText().toString().contains("1800"));
		hour.setText("");
		assertFalse(total.getText().toString(), total.getText().toString().contains("1800"));

		CoursePackageDescEditActivity desc = open(CoursePackageDescEditActivity.class, cp);
		desc.findViewById(R.id.tvCompleted).performClick();
		assertEquals(str(R.string.toast_input_package_desc), toast());
		assertFalse(desc.isFinishing());
		assertEquals(2, backendPackages().size());
	}

	@Test
	public void templateTilePrefillsHoursAndIsStoredUnderItsType() throws Exception {
		CourseSettingFragmentActivity list = openList().get();
		CourseTypeSelectActivity types = openTypes(list);
		clickTile(types.findViewById(R.id.agvCourseTypeParent), "初中");
		clickTile(types.findViewById(R.id.agvCourseTypeSub), "初中物理");
		clickTile(types.findViewById(R.id.agvCourseTypePackage), "电学专题");
		CoursePackageAttrEditActivity attr = next(types, CoursePackageAttrEditActivity.class);
		assertEquals("12", ((EditText) attr.findViewById(R.id.etSelectLessonHour)).getText().toString());
		((EditText) attr.findViewById(R.id.etLessonUnitPrice)).setText("100");
		attr.findViewById(R.id.tvNext).performClick();
		final CoursePackageDescEditActivity desc = next(attr, CoursePackageDescEditActivity.class);
		((EditText) desc.findViewById(R.id.etCoursePackageDesc)).setText("电路与欧姆定律");
		desc.findViewById(R.id.tvCompleted).performClick();
		TestBackend.waitFor(() -> desc.isFinishing());
		JSONObject added = backendPackages().getJSONObject(2);
		assertEquals("电学专题", added.getString("package"));
		assertEquals("初中物理", added.getString("subject"));
		assertEquals(1200, added.getIntValue("hour") * added.getIntValue("price"));
	}

	@Test
	public void backendDeletesOnlyTheTeachersOwnPackage() throws Exception {
		final String[] box = new String[1];
		HttpTask t = CourseHttpTaskFactory.getCoursePackageDelete(com.dalnevex.teacher.GwxApp.getUserCache().getOauthToken(), 3);
		t.setListener(new HttpTaskTextListener() {
			@Override
			public Object onTaskResponse(String text) {
				return text;
			}

			@Override
			public void onTaskSuccess(Object result) {
				box[0] = (String) result;
			}
		});
		t.execute();
		TestBackend.waitFor(() -> box[0] != null);
		assertTrue(box[0], JSONObject.parseObject(box[0]).getIntValue("status") != 1);
	}
}
