/*
 * Builds the order requests: list, detail, status update and the two refund flows. Both refund
 * calls share refund, so a teacher-initiated refund and the confirmation of a student's request
 * send the same fields. They differ only in path and in the target status the caller passes.
 */
package com.dalnevex.teacher.httptask;

import static com.dalnevex.teacher.httptask.CommonHttpTaskFactory.request;

import com.rentalor.http.task.HttpTask;

/**
 * 订单模块网络请求
 */
public class OrderHttpTaskFactory {

	/**
	 * 当前老师的订单列表（最新在前）；pageLimit <= 0 表示全部
	 */
	public static HttpTask getUserOrderList(String oauthToken, int page, int pageLimit) {
		return request("/order/list", oauthToken)
				.addParam("page", page)
				.addParam("limit", pageLimit);
	}

	/**
	 * 订单详情
	 */
	public static HttpTask getUserOrderDetail(String oauthToken, String orderId) {
		return request("/order/detail", oauthToken)
				.addParam("id", orderId);
	}

	/**
	 * 修改订单状态（开始上课 1->2，取消未付款订单 0->5）
	 */
	public static HttpTask getUserOrderUpdate(String oauthToken, String orderId, int newState) {
		// newState is sent without any check. This method does not know the current state, so the
		// caller must pass a permitted transition, such as 1 to 2.
		return request("/order/update", oauthToken)
				.addParam("id", orderId)
				.addParam("status", newState);
	}

	/**
	 * 老师主动取消订单/申请退款（已付款未上课 1->5，上课中 2->4）
	 */
	public static HttpTask getRefundMoneyActive(String oauthToken, String orderId, String orderNo,
			String reason, String refundMoney, int newState) {
		return refund("/order/refund", oauthToken, orderId, orderNo, reason, refundMoney, newState);
	}

	/**
	 * 老师确认学生的取消申请（4->5）
	 */
	public static HttpTask getRefundMoneyConfirm(String oauthToken, String orderId, String orderNo,
			String reason, String refundMoney, int newState) {
		return refund("/order/refund_confirm", oauthToken, orderId, orderNo, reason, refundMoney, newState);
	}

	private static HttpTask refund(String path, String oauthToken, String orderId, String orderNo,
			String reason, String refundMoney, int newState) {
		// Sends the order number as out_trade_no, and the reason and amount as cancel_reason and
		// cancel_price. refundMoney stays a String, so the amount is sent exactly as the caller
		// formatted it.
		return request(path, oauthToken)
				.addParam("id", orderId)
				.addParam("out_trade_no", orderNo)
				.addParam("cancel_reason", reason)
				.addParam("cancel_price", refundMoney)
				.addParam("status", newState);
	}
}
