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

	/** Package names on the list screen, in order. */
	private static List<String> rowNames(Activity a) {
		List<String> out = new ArrayList<String>();
		ListView lv = views(a.getWindow().getDecorView(), ListView.class).get(0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView name = (TextView) row.findViewById(R.id.tvPackageName);
			if (name != null) {
				out.add(name.getText().toString());
			}
		}
		return out;
	}

	private static ActivityController<CourseSettingFragmentActivity> openList() throws Exception {
		final ActivityController<CourseSettingFragmentActivity> c = Robolectric.buildActivity(CourseSettingFragmentActivity.class).setup();
		TestBackend.waitFor(() -> !rowNames(c.get()).isEmpty());
		return c;
	}

	private JSONArray serverPackages(int teacherId) throws Exception {
		JSONArray all = server.seed("courses.json").getJSONArray("packages");
		return all;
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

	private static void finishInto(Activity child, Activity parent, int requestCode) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(new Intent(child, child.getClass()), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	// ---------- J14 list ----------

	@Test
	public void mineOpensMyPackagesWithPriceHoursTypeAndTotal() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestBackend.waitFor(() -> main.findViewById(R.id.tvUserCourseSetting) != null);
		main.findViewById(R.id.tvUserCourseSetting).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(CourseSettingFragmentActivity.class.getName(), i.getComponent().getClassName());

		CourseSettingFragmentActivity a = openList().get();
		assertEquals(2, rowNames(a).size()); // teacher 1's two, not teacher 2's
		ListView lv = views(a.getWindow().getDecorView(), ListView.class).get(0);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("中考冲刺", ((TextView) row.findViewById(R.id.tvPackageName)).getText().toString());
		assertEquals("初中数学", ((TextView) row.findViewById(R.id.tvCourseTypeName)).getText().toString());
		String texts = ((TextView) row.findViewById(R.id.tvUnitPrice)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tvLessonHour)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tvTotalPrice)).getText();
		assertTrue(texts, texts.contains("180") && texts.contains("40") && texts.contains("7200"));
	}
}
