/*
 * Drives the class-taking flows under Robolectric against a logged-in TestBackend. These cover
 * scanning a student code in CourseQRAct, choosing an order in the course dialog, running and
 * ending a class in CourseProgress, and browsing the course plan in CourseListAct. scan must run
 * before waitCourseDialog, because the dialog only appears after an accepted code has been decoded
 * and the backend has answered. Each test checks the screens and then reads the backend through
 * OrderJobsTest.order or planTopic, so stored hours and statuses are verified apart from what is
 * displayed.
 */
package com.dalnevex.teacher.order;

import static com.dalnevex.teacher.order.OrderJobsTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.Ui;
import com.dalnevex.teacher.activity.course.CourseListAct;
import com.dalnevex.teacher.activity.course.CourseProgress;
import com.dalnevex.teacher.activity.course.CourseQRAct;
import com.dalnevex.teacher.activity.course.CourseQREmptyAct;
import com.dalnevex.teacher.activity.main.MainActivity;
import com.dalnevex.teacher.httptask.CourseHttpTaskFactory;
import com.dalnevex.teacher.httptask.OrderHttpTaskFactory;
import com.rentalor.activity.ExQRActTest;
import com.rentalor.view.Listview.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseClassJobsTest {
	@Rule
	public final TestBackend backend = TestBackend.loggedIn();

	/** 打开扫码界面，把含 code 的二维码喂给相机预览 */
	private static CourseQRAct scan(String code) throws Exception {
		// The camera permission is granted first, so the scanner can reach the preview that
		// showCamera feeds the code into.
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CourseQRAct act = Ui.open(CourseQRAct.class, null);
		ExQRActTest.showCamera(act, code);
		return act;
	}

	/** 扫码后等课程选择框，返回其中的列表 */
	private static ListView waitCourseDialog() throws Exception {
		// The dialog appears only after a backend reply, so the test polls until the latest dialog
		// is actually showing.
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvContent);
		// populateItems builds the list rows, so that getView, getCount and performItemClick work
		// on them.
		shadowOf(lv).populateItems();
		return lv;
	}

	private static String rowText(ListView lv, int i) {
		// Builds a fresh row view from the adapter and reads its tvText, without depending on what
		// is laid out on screen.
		return Ui.text(lv.getAdapter().getView(i, null, lv), R.id.tvText);
	}

	@Test
	public void badCodeAndStudentWithoutCourses() throws Exception {
		CourseQRAct act = scan("abc_android");
		// An unrecognised code finishes the scanner and shows a toast instead of opening the
		// dialog.
		TestBackend.waitFor(() -> act.isFinishing());
		assertEquals("不正确二维码", ShadowToast.getTextOfLatestToast());

		// 2999 with ios is a student for whom the backend has no teachable course; OrderRulesTest
		// shows beginCourseClass refuses the same pair, and here the scan leads to
		// CourseQREmptyAct.
		CourseQRAct act2 = scan("2999_ios");
		Ui.next(act2, CourseQREmptyAct.class);
	}

	@Test
	public void scanStartsAClassWithoutPlanThenEndingItUsesTwoHoursAndShowsTheOrderList() throws Exception {
		// The test starts on the Mine tab, so the later intent with action 3 can be seen switching
		// MainActivity back to the order tab.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		Ui.click(mc.get(), R.id.tvTabMine);
		Ui.click(mc.get(), R.id.tvTabCourseQR);
		assertEquals(CourseQRAct.class.getName(), shadowOf(mc.get()).getNextStartedActivity().getComponent().getClassName());
		CourseQRAct act = scan("2001_android");
		ListView lv = waitCourseDialog();
		// Student 2001 has two teachable orders; row 0 reads 12 remaining hours.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("初中物理-力学专题 : 剩余12课时", rowText(lv, 0));
		shadowOf(lv).performItemClick(0); // 1002，无课程计划
		CourseProgress p = Ui.next(act, CourseProgress.class);
		// An order without a plan starts the class directly, and backend status 2 is the
		// in-progress state.
		assertEquals(2, order("1002").getIntValue("status"));

		TextView clock = (TextView) p.findViewById(R.id.tv_time);
		String before = clock.getText().toString();
		// Advancing the main looper by 65 seconds should carry the clock past one minute, so its
		// text starts with 01:0 whatever it showed before.
		ShadowLooper.idleMainLooper(65, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(before + " -> " + clock.getText(), clock.getText().toString().startsWith("01:0"));

		p.findViewById(R.id.btnEndClass).performClick();
		TestBackend.waitFor(() -> p.isFinishing());
		assertEquals("已完成两课时", ShadowToast.getTextOfLatestToast());
		// Ending costs two hours even though only about a minute passed: 12 remaining minus 2
		// leaves 10, which matches the two-hours toast.
		assertEquals("10", order("1002").getString("last_hour"));
		Intent back = shadowOf(p).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// The backend check passes before the screen change, so any failure after this point lies
		// in MainActivity's handling of action 3.
		assertEquals(3, back.getIntExtra("action", 0));

		// 主界面（停在“我的”）收到后回到订单标签，重新加载的列表里 1002 剩 10 课时
		mc.newIntent(back);
		TestBackend.waitFor(() -> mc.get().findViewById(R.id.tvTabOrder).isSelected());
		XListView orders = OrderJobsTest.orderList(mc.get());
		// Row 1 of the reloaded list is order 1002, and its lesson-time text now carries the new
		// 10 remaining hours.
		assertTrue(Ui.text(OrderJobsTest.rows(orders).getView(1, null, orders), R.id.tvLessonTime).contains("10"));
		assertTrue(mc.get().getSupportFragmentManager().findFragmentByTag("tab_order").isVisible());
	}

	@Test
	public void scanACourseWithPlanPicksATaughtTopicStartsAndEndsTheClass() throws Exception {
		CourseQRAct act = scan("2001_android");
		// Order 1003 has a plan, so choosing it opens the plan list instead of starting the class.
		shadowOf(waitCourseDialog()).performItemClick(1); // 1003，有课程计划
		CourseListAct list = Ui.next(act, CourseListAct.class);
		ExpandableListView elv = (ExpandableListView) list.findViewById(R.id.elv);
		// The plan loads asynchronously, so the test waits for groups before it touches the
		// adapter.
		TestBackend.waitFor(() -> elv.getExpandableListAdapter().getGroupCount() > 0);

		list.findViewById(R.id.btnStartClass).performClick();
		// Starting with no topic chosen is refused with a toast, and nothing is opened.
		assertEquals("请选择相关课程，再开始上课", ShadowToast.getTextOfLatestToast());
		// 选第一单元第 1 个知识点（5001，已上过，显示完成标记），可以再上一次
		View child = elv.getExpandableListAdapter().getChildView(0, 0, true, null, elv);
		// A visible ivStatus marks a taught topic; the next steps show that such a topic can still
		// be chosen again.
		assertEquals(View.VISIBLE, child.findViewById(R.id.ivStatus).getVisibility());
		child.performClick();
		list.findViewById(R.id.btnStartClass).performClick();
		CourseProgress p = Ui.next(list, CourseProgress.class);
		assertEquals("5001", p.getIntent().getStringExtra("knowledgeId"));

		p.findViewById(R.id.btnEndClass).performClick();
		TestBackend.waitFor(() -> p.isFinishing());
		// With a plan, ending waits for the student's confirmation; the backend marks the topic
		// status 2 with is_confirm 0 and leaves 6 hours on 1003.
		assertEquals("等待学生确认完成", ShadowToast.getTextOfLatestToast());
		Intent plan = shadowOf(p).getNextStartedActivity();
		assertEquals("1003", plan.getStringExtra("id"));
		assertEquals("6", order("1003").getString("last_hour"));
		JSONObject topic = planTopic("1003", 0, 0);
		assertEquals("2", topic.getString("status"));
		assertEquals("0", topic.getString("is_confirm"));
	}

	@Test
	public void aClassLeftAndReopenedLaterEndsAndItsClockStops() throws Exception {
		CourseQRAct act = scan("2001_android");
		shadowOf(waitCourseDialog()).performItemClick(0); // 1002，无课程计划
		// Backing out while the class runs leaves it going; CourseProgress.startActivity then
		// reopens it from the application context, and the started intent is handed to Ui.open.
		Ui.next(act, CourseProgress.class).onBackPressed();
		// 课程进行中跳转：回到上课界面，结束上课
		Application app = RuntimeEnvironment.getApplication();
		CourseProgress.startActivity(app);
		CourseProgress p = Ui.open(CourseProgress.class, shadowOf(app).getNextStartedActivity());
		p.findViewById(R.id.btnEndClass).performClick();
		TestBackend.waitFor(() -> p.isFinishing());
		assertEquals("10", order("1002").getString("last_hour"));
		// 界面关闭后时钟不再走
		TextView clock = (TextView) p.findViewById(R.id.tv_time);
		// Idling 2 seconds first lets any pending tick run, so the next 5 seconds show only
		// whether the clock was stopped when the screen finished.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		String stopped = clock.getText().toString();
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(stopped, clock.getText().toString());
	}

	@Test
	public void aRefusedClassStartStaysOnThePlan() throws Exception {
		// 老师已申请取消 1003，它不能再上课
		TestBackend.call(OrderHttpTaskFactory.getRefundMoneyActive(TestBackend.token(), "1003", "", "太忙", "100", 4));
		CourseListAct list = Ui.open(CourseListAct.class, new Intent().putExtra("id", "1003").putExtra("forword", "1")
				.putExtra("studentId", "2001").putExtra("osType", "android"));
		ExpandableListView elv = (ExpandableListView) list.findViewById(R.id.elv);
		TestBackend.waitFor(() -> elv.getExpandableListAdapter().getGroupCount() > 0);
		elv.getExpandableListAdapter().getChildView(0, 2, true, null, elv).performClick();
		list.findViewById(R.id.btnStartClass).performClick();
		// The test waits until no thread named HttpTask is left, so the begin request has really
		// finished before the test checks that nothing was started.
		TestBackend.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "HttpTask".equals(t.getName())));
		assertNull(shadowOf(list).getNextStartedActivity());
		assertFalse(list.isFinishing());
	}

	/** 后端课程计划里的知识点 */
	private static JSONObject planTopic(String orderId, int group, int child) throws Exception {
		// Reads the plan from the backend. knowledge holds units and each unit's subclass holds
		// its topics, indexed by group and child like the expandable list.
		JSONObject plan = TestBackend.call(CourseHttpTaskFactory.getCourseInfo(TestBackend.token(), orderId, "0")).getJSONObject("data");
		return plan.getJSONArray("knowledge").getJSONObject(group).getJSONArray("subclass").getJSONObject(child);
	}

	@Test
	public void coursePlanFromTheOrderListShowsUnitsTopicsAndDoneMarks() throws Exception {
		MainActivity main = Ui.open(MainActivity.class, null);
		XListView orders = OrderJobsTest.orderList(main);
		// Row 4 is 1003, the order with a plan, so its row shows the plan link.
		View row = OrderJobsTest.rows(orders).getView(4, null, orders); // 1003，有课程计划
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvCourseItem).getVisibility());
		row.findViewById(R.id.tvCourseItem).performClick();
		CourseListAct list = Ui.next(main, CourseListAct.class);
		ExpandableListView elv = (ExpandableListView) list.findViewById(R.id.elv);
		TestBackend.waitFor(() -> elv.getExpandableListAdapter().getGroupCount() > 0);
		android.widget.ExpandableListAdapter a = elv.getExpandableListAdapter();
		assertEquals("初中数学", Ui.text(list, R.id.tvCourseName));
		assertEquals(2, a.getGroupCount());
		// The first unit opens expanded. A topic that was taught and confirmed shows its done mark
		// and timestamp and hides the checkbox, while an untaught one shows neither.
		assertTrue(elv.isGroupExpanded(0));
		assertTrue(Ui.text(a.getGroupView(1, false, null, elv), R.id.tvTitle).contains("几何综合"));
		assertEquals(3, a.getChildrenCount(0));
		View done = a.getChildView(0, 0, false, null, elv); // 一次函数：已上，学生已确认
		assertTrue(Ui.text(done, R.id.tvTitle).contains("一次函数"));
		assertEquals(View.VISIBLE, done.findViewById(R.id.ivStatus).getVisibility());
		assertEquals(View.VISIBLE, done.findViewById(R.id.tvTimeStamp).getVisibility());
		assertEquals(View.GONE, done.findViewById(R.id.cbSeleted).getVisibility());
		View open = a.getChildView(0, 2, false, null, elv); // 二次函数：未上
		assertTrue(open.findViewById(R.id.ivStatus).getVisibility() != View.VISIBLE);
		assertEquals(View.GONE, open.findViewById(R.id.tvTimeStamp).getVisibility());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w320dp-h200dp")
	public void planOpenedAtATopicInALaterUnitScrollsToThatUnit() throws Exception {
		// 5004：第二单元第 1 个知识点；列表行：0 头部, 1 第一单元(收起), 2 第二单元, 3 全等三角形, 4 圆, 5 底部
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Intent intent = new Intent().putExtra("id", "1003").putExtra("knowledgeId", "5004");
		CourseListAct list = Ui.open(CourseListAct.class, intent);
		ExpandableListView elv = (ExpandableListView) list.findViewById(R.id.elv);
		TestBackend.waitFor(() -> elv.getExpandableListAdapter().getGroupCount() > 0);
		// Opening at topic 5004 expands its unit and collapses the first unit; first visible
		// position 2 is the second unit's header in the row layout listed above.
		assertTrue(elv.isGroupExpanded(1) && !elv.isGroupExpanded(0));
		assertEquals(2, elv.getFirstVisiblePosition());
	}
}
