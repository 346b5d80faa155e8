/*
 * Exercises the teacher's order list on MainActivity's order tab, OrderDetailActivity and the two
 * cancel screens against a logged-in TestBackend. The static helpers order, orderList, rows and
 * confirmAndWaitToast are shared with the course tests. openOrderList fills the main and list
 * fields that clickRow and the back checks read, so it must run first in any test that uses them.
 * Each flow acts on a screen, then checks both the shown state and the backend order read through
 * order(id), and detail flows go back to the list to see that it was updated without a refresh.
 */
package com.dalnevex.teacher.order;

import static com.dalnevex.teacher.TestBackend.call;
import static com.dalnevex.teacher.TestBackend.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.Ui;
import com.dalnevex.teacher.activity.main.MainActivity;
import com.dalnevex.teacher.activity.order.OrderCancelActiveActivity;
import com.dalnevex.teacher.activity.order.OrderCancelReceiveActivity;
import com.dalnevex.teacher.activity.order.OrderDetailActivity;
import com.dalnevex.teacher.httptask.OrderHttpTaskFactory;
import com.dalnevex.teacher.httptask.UserHttpTaskFactory;
import com.dalnevex.teacher.jsonutil.UserJsonUtil;
import com.rentalor.view.Listview.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	@Rule
	public final TestBackend backend = TestBackend.loggedIn();

	/**
	 * Both fields stay null until openOrderList sets them.
	 */
	private MainActivity main;
	private XListView list;

	/** 后端里订单的当前状态 */
	static JSONObject order(String id) throws Exception {
		// Fetches the order detail from the backend with the current token and returns its data
		// object, so tests see the stored status rather than the screen.
		return call(OrderHttpTaskFactory.getUserOrderDetail(token(), id)).getJSONObject("data");
	}

	/** 主界面订单标签的列表，等它加载完 */
	static XListView orderList(MainActivity main) throws Exception {
		// Needs MainActivity already open with the fragment tagged tab_order; it takes the first
		// XListView in that fragment's view tree.
		XListView list = Ui.views(main.getSupportFragmentManager().findFragmentByTag("tab_order").getView(), XListView.class).get(0);
		TestBackend.waitFor(() -> rows(list).getCount() > 0);
		return list;
	}

	/** 列表的数据行（不含头尾） */
	static ListAdapter rows(XListView list) {
		// XListView wraps its adapter with header and footer rows; unwrapping makes index 0 the
		// first order.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<String> rowTexts(XListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			TextView tv = (TextView) rows(list).getView(i, null, list).findViewById(id);
			// Hidden views are recorded as "-", so the joined string shows which rows display no
			// state or action.
			out.add(tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "-");
		}
		return out;
	}

	@Test
	public void orderListNewestFirstWithStateAndActionAndPullRefresh() throws Exception {
		XListView list = orderList(Ui.open(MainActivity.class, null));
		assertEquals("[待付款, 待上课, 待上课, 上课中, 上课中, 取消中, 已完成（已评价）, 取消中, 已取消]",
				rowTexts(list, R.id.tvOrderState).toString());
		assertEquals("[-, 开始上课, 开始上课, -, -, 确认取消, -, -, -]", rowTexts(list, R.id.tvAction).toString());

		// 后端状态变了，下拉刷新后列表跟着变
		call(OrderHttpTaskFactory.getUserOrderUpdate(token(), "1001", 5));
		// The backend change appears only after a pull-down reload; row 0 is 1001, which then
		// reads as cancelled.
		Ui.pullDown(list);
		TestBackend.waitFor(() -> "已取消".equals(rowTexts(list, R.id.tvOrderState).get(0)));
	}

	@Test
	public void emptyOrderListShowsTheNoOrderTip() throws Exception {
		// 新注册的老师没有订单
		call(UserHttpTaskFactory.getUserRegisterSmsCode("13800000099"));
		// Registration needs the code the backend recorded for the register request of that phone
		// number; sentCode reads it back.
		String reg = call(UserHttpTaskFactory.getUserReg("13800000099", "123456", "", backend.server.users.sentCode("register:13800000099"))).toJSONString();
		// Switches the test account to the new teacher before any screen opens.
		TestBackend.useAccount(UserJsonUtil.parseUserLogin(reg).getData());
		MainActivity main = Ui.open(MainActivity.class, null);
		// The tip image is a private field of GwxBaseXListFragment, so it is read by reflection
		// from the order fragment.
		java.lang.reflect.Field f = com.dalnevex.teacher.activity.base.GwxBaseXListFragment.class.getDeclaredField("mIvTip");
		f.setAccessible(true);
		final ImageView tip = (ImageView) f.get(main.getSupportFragmentManager().findFragmentByTag("tab_order"));
		TestBackend.waitFor(() -> tip.getVisibility() == View.VISIBLE && tip.getDrawable() != null);
		assertEquals(R.drawable.ic_tip_null_order_list, shadowOf(tip.getDrawable()).getCreatedFromResId());
	}

	/** 打开主界面订单列表，等列表加载完 */
	private ListAdapter openOrderList() throws Exception {
		main = Ui.open(MainActivity.class, null);
		list = orderList(main);
		return rows(list);
	}

	/** 点列表第 row 行里的 viewId，返回主界面启动的界面 */
	private Intent clickRow(ListAdapter adapter, int row, int viewId) {
		// A fresh row view is built for each click with list as its parent; its click handler
		// starts screens from main.
		adapter.getView(row, null, list).findViewById(viewId).performClick();
		// This is null when the click started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	/** 点最新对话框的“确定”，等 toast 出现 */
	static String confirmAndWaitToast() throws Exception {
		// The reset comes first, so Ui.waitToast waits for a new toast and not one left over from
		// an earlier step.
		ShadowToast.reset();
		// android.R.id.button1 is the positive button of the confirmation dialog.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		return Ui.waitToast();
	}

	private OrderDetailActivity openDetail(Intent intent) throws Exception {
		final OrderDetailActivity d = Ui.open(OrderDetailActivity.class, intent);
		// The order number appears only after the detail has loaded from the backend.
		TestBackend.waitFor(() -> ((TextView) d.findViewById(R.id.tvOrderNo)).length() > 0);
		return d;
	}

	@Test
	public void detailShowsTheOrderAndStartsTheLessonAndTellsTheList() throws Exception {
		ListAdapter adapter = openOrderList();
		// 第 2 行：1002，待上课
		Intent intent = clickRow(adapter, 1, R.id.rlContentDiv);
		assertEquals("1002", intent.getStringExtra("orderId"));
		OrderDetailActivity d = openDetail(intent);
		assertEquals("李明", Ui.text(d, R.id.tvStudentName));
		assertTrue(Ui.text(d, R.id.tvOrderNo).contains("T202406011002"));
		assertTrue(Ui.text(d, R.id.tvCourseName).contains("初中物理"));
		assertEquals("力学专题", Ui.text(d, R.id.tvPackageName));
		assertEquals("上海市浦东新区 张江路102号", Ui.text(d, R.id.tvAddress));
		assertTrue(Ui.text(d, R.id.tvTeacherPrice).contains("150"));
		assertTrue(Ui.text(d, R.id.tvCostHour).contains("12"));
		assertTrue(Ui.text(d, R.id.tvTotalPrice).contains("1800"));
		assertTrue(Ui.text(d, R.id.tvLastTime).contains("12"));
		assertEquals("待上课", Ui.text(d, R.id.tvOrderState));
		assertEquals("取消预约", Ui.text(d, R.id.tvActionLeft));
		assertEquals("开始上课", Ui.text(d, R.id.tvActionRight));

		d.findViewById(R.id.tvActionRight).performClick();
		// Starting asks for confirmation first. After confirming, the backend holds status 2, and
		// the state text and the left action change in place.
		assertEquals("已开始上课", confirmAndWaitToast());
		assertEquals(2, order("1002").getIntValue("status"));
		assertEquals("上课中", Ui.text(d, R.id.tvOrderState));
		assertEquals("取消课程", Ui.text(d, R.id.tvActionLeft));

		d.finish();
		// Ui.back returns to main, where row 1 already shows the class in progress.
		Ui.back(main, d);
		assertEquals("上课中", ((TextView) adapter.getView(1, null, list).findViewById(R.id.tvOrderState)).getText().toString());
	}

	@Test
	public void startLessonFromTheListAction() throws Exception {
		ListAdapter adapter = openOrderList();
		clickRow(adapter, 2, R.id.tvAction); // 1008，待上课
		assertEquals("已开始上课", confirmAndWaitToast());
		assertEquals(2, order("1008").getIntValue("status"));
		// Once the lesson has started, the row's action button is hidden.
		assertEquals(View.GONE, adapter.getView(2, null, list).findViewById(R.id.tvAction).getVisibility());
	}

	@Test
	public void cancelUnpaidAndPaidNotStartedOrdersFromTheDetail() throws Exception {
		// Unpaid 1001 and paid but not started 1002 both cancel straight to status 5, and the
		// detail hides its toolbar.
		for (String id : new String[] { "1001", "1002" }) {
			OrderDetailActivity d = openDetail(new Intent().putExtra("orderId", id));
			d.findViewById(R.id.tvActionLeft).performClick();
			assertEquals("取消成功", confirmAndWaitToast());
			assertEquals("已取消", Ui.text(d, R.id.tvOrderState));
			assertEquals(View.GONE, d.findViewById(R.id.llToolBarDiv).getVisibility());
			assertEquals(5, order(id).getIntValue("status"));
		}
		// 已付款的全额退款
		assertEquals(1, order("1002").getIntValue("cancel_type"));
		assertEquals("1800", order("1002").getString("cancel_price"));
	}

	@Test
	public void askToCancelALessonInProgressWithAPartialRefund() throws Exception {
		OrderDetailActivity d = openDetail(new Intent().putExtra("orderId", "1003"));
		d.findViewById(R.id.tvActionLeft).performClick();
		Intent formIntent = shadowOf(d).getNextStartedActivity();
		// 1003's order price of 2160 is the upper bound the form checks.
		assertEquals(2160, formIntent.getIntExtra("orderPrice", 0));
		OrderCancelActiveActivity form = Ui.open(OrderCancelActiveActivity.class, formIntent);
		EditText money = (EditText) form.findViewById(R.id.etRefundMoney);
		// Each pair is an input and its expected toast. The amount must be a positive integer of
		// at most 2160, so 0, 2161 and the 11-digit value fail, and the reason is checked only
		// once the amount passes.
		String[][] cases = { { "", "请输入退款金额" }, { "1a", "退款金额格式不正确" }, { "0", "退款金额格式不正确" },
				{ "2161", "退款金额格式不正确" }, { "12345678901", "退款金额格式不正确" }, { "500", "请选择或输入取消原因" } };
		for (String[] c : cases) {
			money.setText(c[0]);
			form.findViewById(R.id.tvCommit).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertTrue(!form.isFinishing());
		}
		// 在金额框打字时点原因标签，键盘收起
		InputMethodManager imm = (InputMethodManager) form.getSystemService(Context.INPUT_METHOD_SERVICE);
		money.requestFocus();
		imm.showSoftInput(money, 0);
		// Tapping a reason tag while typing in the amount field must hide the keyboard.
		form.findViewById(R.id.tvTimeReason).performClick();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		String reason = Ui.text(form, R.id.tvTimeReason);
		form.findViewById(R.id.tvCommit).performClick();
		// After confirming, the form closes back to the detail, which shows the toast once the
		// backend has accepted the request.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		Ui.back(d, form);
		TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("已提交取消"));
		JSONObject o = order("1003");
		// The backend now holds status 4 with cancel_type 1, the entered 500 and the chosen reason
		// text.
		assertEquals(4, o.getIntValue("status"));
		assertEquals(1, o.getIntValue("cancel_type"));
		assertEquals("500", o.getString("cancel_price"));
		assertEquals(reason, o.getString("cancel_reason"));
		assertEquals("取消中", Ui.text(d, R.id.tvOrderState));
		assertEquals(View.GONE, d.findViewById(R.id.llToolBarDiv).getVisibility());
	}

	@Test
	public void confirmAStudentsCancelFromTheDetail() throws Exception {
		ListAdapter adapter = openOrderList();
		// Row 5 is 1005, where the student asked to cancel, so the detail offers confirmation on
		// the right.
		OrderDetailActivity d = openDetail(clickRow(adapter, 5, R.id.rlContentDiv)); // 1005，学生申请取消
		assertTrue(d.findViewById(R.id.tvActionRight).isShown());
		assertEquals("确认取消", Ui.text(d, R.id.tvActionRight));
		Ui.click(d, R.id.tvActionRight);
		OrderCancelReceiveActivity r = Ui.next(d, OrderCancelReceiveActivity.class);
		assertEquals("孩子时间安排不过来", Ui.text(r, R.id.tvReason));
		assertTrue(Ui.text(r, R.id.tvRefundMoney).contains("1500"));
		r.findViewById(R.id.tvYes).performClick();
		// The reset before returning lets waitToast catch the success toast that appears on the
		// detail.
		ShadowToast.reset();
		Ui.back(d, r);
		assertEquals("取消成功", Ui.waitToast());
		assertEquals(5, order("1005").getIntValue("status"));
		assertEquals("已取消", Ui.text(d, R.id.tvOrderState));
		d.finish();
		Ui.back(main, d);
		assertEquals("已取消", ((TextView) adapter.getView(5, null, list).findViewById(R.id.tvOrderState)).getText().toString());
	}
}
