/*
 * Checks the backend's order rules directly, without screens. It covers which status updates,
 * refund requests and cancel confirmations are accepted, how a detail without refund values
 * parses, and how beginning and ending classes change orders. expect sends one request and then
 * reads the order back, so every case checks both the answer and that a refused request left the
 * status unchanged. Cases within a test run in order and build on the state left by earlier ones.
 */
package com.dalnevex.teacher.order;

import static com.dalnevex.teacher.TestBackend.call;
import static com.dalnevex.teacher.TestBackend.token;
import static com.dalnevex.teacher.order.OrderJobsTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.bean.order.OrderDetail;
import com.dalnevex.teacher.httptask.CourseHttpTaskFactory;
import com.dalnevex.teacher.httptask.OrderHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.OrderJsonUtil;
import com.rentalor.http.task.HttpTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 后端的订单状态规则与退款检查（种子：1001 状态0，1002 1，1003 2，1004 3，1005 4/学生申请，1006 5，1007 4/老师申请，1901 别的老师） */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {
	@Rule
	public final TestBackend backend = TestBackend.loggedIn();

	/** 发请求，核对后端是否接受，以及订单之后的状态 */
	private static void expect(boolean accepted, HttpTask task, String id, int stateAfter) throws Exception {
		// The reply counts as accepted only when its status equals 1; the message names the order
		// and task to locate a failing case.
		assertEquals(id + " " + task, accepted ? 1 : 0, call(task).getIntValue("status") == 1 ? 1 : 0);
		assertEquals(id, stateAfter, order(id).getIntValue("status"));
	}

	private static HttpTask update(String id, int to) {
		return OrderHttpTaskFactory.getUserOrderUpdate(token(), id, to);
	}

	private static HttpTask refund(String id, String reason, String money, int to) {
		return OrderHttpTaskFactory.getRefundMoneyActive(token(), id, "", reason, money, to);
	}

	private static HttpTask confirm(String id) {
		return OrderHttpTaskFactory.getRefundMoneyConfirm(token(), id, "", "", "", 5);
	}

	@Test
	public void updateAcceptsOnlyStartCancelUnpaidAndComplete() throws Exception {
		expect(false, update("1001", 2), "1001", 0);
		expect(false, update("1002", 5), "1002", 1); // 已付款的取消要走退款
		expect(false, update("1004", 2), "1004", 3);
		expect(false, update("1006", 1), "1006", 5);
		expect(false, update("1005", 5), "1005", 4);
		// The accepted moves are unpaid to cancelled 5, waiting to in progress 2, and on to
		// complete 3.
		expect(true, update("1001", 5), "1001", 5);
		expect(true, update("1002", 2), "1002", 2);
		expect(true, update("1009", 3), "1009", 3);
		expect(false, update("1002", 2), "1002", 2); // 已在上课中
		assertEquals(0, call(update("1901", 2)).getIntValue("status")); // 别的老师的订单
	}

	@Test
	public void refundAcceptsFullRefundBeforeLessonsAndChecksPartialRefundInProgress() throws Exception {
		expect(false, refund("1001", "", "", 5), "1001", 0); // 未付款：没有退款
		expect(false, refund("1004", "太忙", "100", 4), "1004", 3);
		expect(false, refund("1002", "太忙", "100", 4), "1002", 1);
		expect(false, refund("1003", "", "", 5), "1003", 2);
		// 上课中的部分退款：金额为正整数且不超过订单金额 2160，原因非空
		for (String bad : new String[] { "", "abc", "0", "-5", "2161" }) {
			expect(false, refund("1003", "太忙", bad, 4), "1003", 2);
		}
		// A reason of only a space counts as empty.
		expect(false, refund("1003", " ", "100", 4), "1003", 2);
		// The full 2160 is still within the limit and is stored as cancel_price.
		expect(true, refund("1003", "太忙", "2160", 4), "1003", 4);
		assertEquals("2160", order("1003").getString("cancel_price"));
		// Paid and not started, 1002 takes a full refund with an empty reason and amount, and its
		// cancel_price becomes the 1800 total.
		expect(true, refund("1002", "", "", 5), "1002", 5);
		assertEquals("1800", order("1002").getString("cancel_price"));
	}

	@Test
	public void confirmCancelOnlyWhenTheStudentAsked() throws Exception {
		expect(false, confirm("1007"), "1007", 4); // 老师发起的，等学生确认
		expect(false, confirm("1003"), "1003", 2);
		expect(false, confirm("1002"), "1002", 1);
		expect(false, confirm("1006"), "1006", 5);
		expect(true, confirm("1005"), "1005", 5);
		// A second confirmation fails because 1005 is already at status 5.
		expect(false, confirm("1005"), "1005", 5);
	}

	@Test
	public void detailOfAnOrderNeverCancelledParsesWithoutRefundValues() throws Exception {
		// 没取消过的订单：退款原因缺省、退款金额为 null
		org.json.JSONObject reply = new org.json.JSONObject(call(OrderHttpTaskFactory.getUserOrderDetail(token(), "1002")).toJSONString());
		// Dropping cancel_reason and nulling cancel_price gives the shape of an order that was
		// never cancelled; the parser must turn both into empty strings.
		reply.getJSONObject("data").remove("cancel_reason");
		reply.getJSONObject("data").put("cancel_price", org.json.JSONObject.NULL);
		GwxResponse<OrderDetail> resp = OrderJsonUtil.parseOrderDetail(reply.toString());
		assertTrue(resp.isSuccess());
		assertEquals("", resp.getData().getRefundReason());
		assertEquals("", resp.getData().getRefundMoney());
	}

	@Test
	public void classesStartOnlyTeachableCoursesAndEndingUsesHours() throws Exception {
		// 没有可上课程的学生、不在上课中的结束都被拒绝
		assertEquals(0, call(CourseHttpTaskFactory.beginCourseClass(token(), "", "2999", "ios", "0")).getIntValue("status"));
		assertEquals(0, call(CourseHttpTaskFactory.endCourseClass(token(), "", "2003", "ios", "1")).getIntValue("status"));
		// 1008 的最后两个知识点上完后订单完成
		for (String topic : new String[] { "5101", "5102" }) {
			// Each topic's begin puts 1008 into status 2, and ending it is accepted.
			assertEquals(1, call(CourseHttpTaskFactory.beginCourseClass(token(), topic, "2002", "android", "1")).getIntValue("status"));
			assertEquals(2, order("1008").getIntValue("status"));
			assertEquals(1, call(CourseHttpTaskFactory.endCourseClass(token(), topic, "2002", "android", "1")).getIntValue("status"));
		}
		// After both topics, 1008 has 26 hours left.
		assertEquals("26", order("1008").getString("last_hour"));
	}
}
