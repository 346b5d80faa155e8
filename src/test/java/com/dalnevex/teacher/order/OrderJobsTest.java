package com.dalnevex.teacher.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.activity.main.MainActivity;
import com.dalnevex.teacher.activity.main.OrderMgrFragment;
import com.dalnevex.teacher.activity.order.OrderCancelActiveActivity;
import com.dalnevex.teacher.activity.order.OrderCancelReceiveActivity;
import com.dalnevex.teacher.activity.order.OrderDetailActivity;
import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.rentalor.view.Listview.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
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

	/** 直接调后端，返回整个回复 {status, msg, data} */
	static JSONObject call(HttpTask task) throws Exception {
		final String[] box = new String[1];
		task.setListener(new HttpTaskTextListener() {
			@Override
			public Object onTaskResponse(String text) {
				return text;
			}

			@Override
			public void onTaskSuccess(Object result) {
				box[0] = (String) result;
			}
		});
		task.execute();
		TestBackend.waitFor(() -> box[0] != null);
		return JSON.parseObject(box[0]);
	}

	static String token() {
		return GwxApp.getUserCache().getOauthToken();
	}

	/** 后端里订单的当前状态 */
	static JSONObject order(String id) throws Exception {
		return call(com.dalnevex.teacher.httptask.OrderHttpTaskFactory.getUserOrderDetail(token(), id)).getJSONObject("data");
	}

	private static List<String> rowTexts(ListAdapter adapter, XListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tv = (TextView) adapter.getView(i, null, list).findViewById(id);
			out.add(tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "-");
		}
		return out;
	}

	@Test
	public void orderListNewestFirstWithStateAndActionAndPullRefresh() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		OrderMgrFragment f = (OrderMgrFragment) main.getSupportFragmentManager().findFragmentByTag("tab_order");
		final XListView list = (XListView) findByType(f.getView(), XListView.class);
		final ListAdapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		TestBackend.waitFor(() -> adapter.getCount() > 0);
		assertEquals("[待付款, 待上课, 待上课, 上课中, 上课中, 取消中, 已完成（已评价）, 取消中, 已取消]",
				rowTexts(adapter, list, R.id.tvOrderState).toString());
		assertEquals("[-, 开始上课, 开始上课, -, -, 确认取消, -, -, -]", rowTexts(adapter, list, R.id.tvAction).toString());

		// 后端状态变了，下拉刷新后列表跟着变
		call(com.dalnevex.teacher.httptask.OrderHttpTaskFactory.getUserOrderUpdate(token(), "1001", 5));
		pullDown(list);
		TestBackend.waitFor(() -> "已取消".equals(rowTexts(adapter, list, R.id.tvOrderState).get(0)));
	}

	@Test
	public void emptyOrderListShowsTheNoOrderTip() throws Exception {
		// 新注册的老师没有订单
		call(com.dalnevex.teacher.httptask.UserHttpTaskFactory.getUserRegisterSmsCode("13800000099"));
		String reg = call(com.dalnevex.teacher.httptask.UserHttpTaskFactory.getUserReg("13800000099", "123456", "")).toJSONString();
		GwxApp.getCommonPrefs().saveUser(com.dalnevex.teacher.jsonutil.UserJsonUtil.parseUserLogin(reg).getData());
		GwxApp.resetUserCacheFromPrefs();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		java.lang.reflect.Field f = com.dalnevex.teacher.activity.base.GwxBaseXListFragment.class.getDeclaredField("mIvTip");
		f.setAccessible(true);
		final ImageView tip = (ImageView) f.get(main.getSupportFragmentManager().findFragmentByTag("tab_order"));
		TestBackend.waitFor(() -> tip.getVisibility() == View.VISIBLE && tip.getDrawable() != null);
		assertEquals(R.drawable.ic_tip_null_order_list, shadowOf(tip.getDrawable()).getCreatedFromResId());
	}

	/** 打开主界面订单列表，等列表加载完 */
	private ListAdapter openOrderList() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		OrderMgrFragment f = (OrderMgrFragment) main.getSupportFragmentManager().findFragmentByTag("tab_order");
		list = (XListView) findByType(f.getView(), XListView.class);
		final ListAdapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		TestBackend.waitFor(() -> adapter.getCount() > 0);
		return adapter;
	}

	private MainActivity main;
	private XListView list;

	/** 点列表第 row 行里的 viewId，返回主界面启动的界面 */
	private Intent clickRow(ListAdapter adapter, int row, int viewId) {
		adapter.getView(row, null, list).findViewById(viewId).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** 点最新对话框的“确定”，等 toast 出现 */
	static String confirmAndWaitToast() throws Exception {
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private OrderDetailActivity openDetail(Intent intent) throws Exception {
		final OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		TestBackend.waitFor(() -> ((TextView) d.findViewById(R.id.tvOrderNo)).length() > 0);
		return d;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheOrderAndStartsTheLessonAndTellsTheList() throws Exception {
		ListAdapter adapter = openOrderList();
		// 第 2 行：1002，待上课
		Intent intent = clickRow(adapter, 1, R.id.rlContentDiv);
		assertEquals("1002", intent.getStringExtra("orderId"));
		OrderDetailActivity d = openDetail(intent);
		assertEquals("李明", text(d, R.id.tvStudentName));
		assertTrue(text(d, R.id.tvOrderNo).contains("T202406011002"));
		assertTrue(text(d, R.id.tvCourseName).contains("初中物理"));
		assertEquals("力学专题", text(d, R.id.tvPackageName));
		assertEquals("上海市浦东新区 张江路102号", text(d, R.id.tvAddress));
		assertTrue(text(d, R.id.tvTeacherPrice).contains("150"));
		assertTrue(text(d, R.id.tvCostHour).contains("12"));
		assertTrue(text(d, R.id.tvTotalPrice).contains("1800"));
		assertTrue(text(d, R.id.tvLastTime).contains("12"));
		assertEquals("待上课", text(d, R.id.tvOrderState));
		assertEquals("取消预约", text(d, R.id.tvActionLeft));
		assertEquals("开始上课", text(d, R.id.tvActionRight));

		d.findViewById(R.id.tvActionRight).performClick();
		assertEquals("已开始上课", confirmAndWaitToast());
		assertEquals(2, order("1002").getIntValue("status"));
		assertEquals("上课中", text(d, R.id.tvOrderState));
		assertEquals("取消课程", text(d, R.id.tvActionLeft));

		d.finish();
		shadowOf(main).receiveResult(intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals("上课中", ((TextView) adapter.getView(1, null, list).findViewById(R.id.tvOrderState)).getText().toString());
	}

	@Test
	public void startLessonFromTheListAction() throws Exception {
		ListAdapter adapter = openOrderList();
		clickRow(adapter, 2, R.id.tvAction); // 1008，待上课
		assertEquals("已开始上课", confirmAndWaitToast());
		assertEquals(2, order("1008").getIntValue("status"));
		assertEquals(View.GONE, adapter.getView(2, null, list).findViewById(R.id.tvAction).getVisibility());
	}

	@Test
	public void cancelUnpaidAndPaidNotStartedOrdersFromTheDetail() throws Exception {
		for (String id : new String[] { "1001", "1002" }) {
			OrderDetailActivity d = openDetail(new Intent().putExtra("orderId", id));
			d.findViewById(R.id.tvActionLeft).performClick();
			assertEquals("取消成功", confirmAndWaitToast());
			assertEquals("已取消", text(d, R.id.tvOrderState));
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
		assertEquals(2160, formIntent.getIntExtra("orderPrice", 0));
		OrderCancelActiveActivity form = Robolectric.buildActivity(OrderCancelActiveActivity.class, formIntent).setup().get();
		EditText money = (EditText) form.findViewById(R.id.etRefundMoney);
		String[][] cases = { { "", "请输入退款金额" }, { "1a", "退款金额格式不正确" }, { "0", "退款金额格式不正确" },
				{ "2161", "退款金额格式不正确" }, { "500", "请选择或输入取消原因" } };
		for (String[] c : cases) {
			money.setText(c[0]);
			form.findViewById(R.id.tvCommit).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertTrue(!form.isFinishing());
		}
		form.findViewById(R.id.tvTimeReason).performClick();
		String reason = text(form, R.id.tvTimeReason);
		form.findViewById(R.id.tvCommit).performClick();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		assertTrue(form.isFinishing());

		shadowOf(d).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("已提交取消"));
		JSONObject o = order("1003");
		assertEquals(4, o.getIntValue("status"));
		assertEquals(1, o.getIntValue("cancel_type"));
		assertEquals("500", o.getString("cancel_price"));
		assertEquals(reason, o.getString("cancel_reason"));
		assertEquals("取消中", text(d, R.id.tvOrderState));
		assertEquals(View.GONE, d.findViewById(R.id.llToolBarDiv).getVisibility());
	}

	@Test
	public void confirmAStudentsCancelFromTheList() throws Exception {
		ListAdapter adapter = openOrderList();
		Intent intent = clickRow(adapter, 5, R.id.tvAction); // 1005，学生申请取消
		OrderCancelReceiveActivity r = Robolectric.buildActivity(OrderCancelReceiveActivity.class, intent).setup().get();
		assertEquals("孩子时间安排不过来", text(r, R.id.tvReason));
		assertTrue(text(r, R.id.tvRefundMoney).contains("1500"));
		r.findViewById(R.id.tvYes).performClick();
		ShadowToast.reset();
		shadowOf(main).receiveResult(intent, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals(5, order("1005").getIntValue("status"));
		assertEquals("已取消", ((TextView) adapter.getView(5, null, list).findViewById(R.id.tvOrderState)).getText().toString());
	}

	static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 800; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
	}

	static View findByType(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findByType(g.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
