/*
 * Parses the order replies: the user's order list, the result of a state change, and one order's
 * detail. The list and detail parsers read the same core keys strictly. They turn create_time from
 * seconds into milliseconds and formatted text, treat the cancel and comment keys as optional, and
 * replace a student name that TextUtil.isMobile accepts with what GwxTextUtil.getFilterPhoneNum
 * returns.
 */
package com.dalnevex.teacher.jsonutil;

import com.rentalor.util.TextUtil;
import com.dalnevex.teacher.bean.order.Order;
import com.dalnevex.teacher.bean.order.OrderDetail;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;
import com.dalnevex.teacher.util.GwxTextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单模块信息解析工具
 */
public class OrderJsonUtil extends HttpTaskJsonUtil {
	
	/**
	 * 解析当前用户的订单列表
	 * @param jsonText
	 * @return
	 */
	public static GwxResponse<List<Order>> parseUserOrderList(final String jsonText) {
		return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<List<Order>>() {
			@Override
			public List<Order> onParseDataFieldJson(final String dataJsonText)
					throws Exception {
				ArrayList<Order> orders = new ArrayList<Order>();
				JSONArray jsonArray = new JSONArray(dataJsonText);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					Order order = new Order();
					order.setId(jsonObj.getString("id"));
					order.setOrderNo(jsonObj.getString("out_trade_no"));
					order.setStudentName(jsonObj.getString("username"));
					order.setStudentAvatar(jsonObj.getString("avatar"));
					order.setCourseName(jsonObj.getString("subject"));
					order.setPackageName(jsonObj.getString("package"));
					order.setTimeMillis(jsonObj.getLong("create_time") * 1000);
					// DateFormat.format accepts a Number as epoch milliseconds, so the long is
					// formatted without wrapping it in a Date.
					order.setTimeText(sdf.format(order.getTimeMillis()));
					order.setCostHour(jsonObj.getInt("hour"));
					// used_hour, last_hour and is_recommend are kept as strings, while hour, price
					// and total_fee must convert to ints.
					order.setUsed_hour(jsonObj.getString("used_hour"));
					order.setLast_hour(jsonObj.getString("last_hour"));
					order.setIs_recommend(jsonObj.getString("is_recommend")); 
					order.setPrice(jsonObj.getInt("price"));
					order.setAmount(jsonObj.getInt("total_fee"));
					order.setState(jsonObj.getInt("status"));
					// When the key is absent or null, cancelType keeps the Order default.
					if (jsonObj.has("cancel_type")&&!jsonObj.isNull("cancel_type")) {
						order.setCancelType(jsonObj.getInt("cancel_type"));
					}
					if (jsonObj.has("is_comments")&&!jsonObj.isNull("is_comments")) {
						// Any non-zero value counts as commented. Example: 2 gives true, 0 gives
						// false.
						order.setComment(jsonObj.getInt("is_comments") != 0);
					}
					if (jsonObj.has("cancel_reason")&&!jsonObj.isNull("cancel_reason")) {
						order.setRefundReason(jsonObj.getString("cancel_reason"));
					}
					if (jsonObj.has("cancel_price")&&!jsonObj.isNull("cancel_price")) {
						order.setRefundMoney(jsonObj.getString("cancel_price"));
					}
					// The list holds this same object, so the name change just below still shows
					// in the returned list.
					orders.add(order);
					if(TextUtil.isMobile(order.getStudentName())){
						order.setStudentName(GwxTextUtil.getFilterPhoneNum(order.getStudentName()));
					}
				}
				return orders;
			}
		});
	}
	

	/**
	 * 解析修改订单状态接口
	 * @param jsonText
	 * @return
	 */
	public static GwxResponse<Boolean> parseOrderStateUpdate(final String jsonText) {
		return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<Boolean>() {
			@Override
			public Boolean onParseDataFieldJson(final String dataJsonText)
					throws Exception {
				JSONObject obj = new JSONObject(dataJsonText);
				// Expects data like {"result":true}.
				return obj.getBoolean("result");
			}
		});
	}
	

	/**
	 * 解析订单详情
	 * @param jsonText
	 * @return
	 */
	public static GwxResponse<OrderDetail> parseOrderDetail(final String jsonText) {
		return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<OrderDetail>() {
			@Override
			public OrderDetail onParseDataFieldJson(final String dataJsonText)
					throws Exception {
				OrderDetail od = new OrderDetail();
				JSONObject jsonObj = new JSONObject(dataJsonText);
				od.setId(jsonObj.getString("id"));
				od.setOrderNo(jsonObj.getString("out_trade_no"));
				od.setStudentAvatar(jsonObj.getString("avatar"));
				od.setStudentName(jsonObj.getString("username"));
				od.setCourseName(jsonObj.getString("subject"));
				od.setPackageName(jsonObj.getString("package"));
				od.setTimeMillis(jsonObj.getLong("create_time") * 1000);
				// Formats the stored milliseconds with the same two-space pattern as the list.
				od.setTimeText(new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(od.getTimeMillis()));
				od.setCostHour(jsonObj.getInt("hour"));
				od.setUsed_hour(jsonObj.getString("used_hour"));
				od.setLast_hour(jsonObj.getString("last_hour"));
				od.setIs_recommend(jsonObj.getString("is_recommend"));
				od.setPrice(jsonObj.getInt("price"));
				od.setAmount(jsonObj.getInt("total_fee"));
				od.setState(jsonObj.getInt("status"));
				// Both keys are required and are joined with one space. Example: "A" and "B" give
				// "A B".
				od.setAddress(jsonObj.getString("location") + " "
						+ jsonObj.getString("address"));
				// An order never cancelled may lack these keys or hold null: both read as "".
				od.setRefundReason(jsonObj.isNull("cancel_reason") ? "" : jsonObj.getString("cancel_reason"));
				od.setRefundMoney(jsonObj.isNull("cancel_price") ? "" : jsonObj.getString("cancel_price"));
				// cancelType and comment keep the OrderDetail defaults when their keys are absent
				// or null.
				if(jsonObj.has("cancel_type")&&!jsonObj.isNull("cancel_type")){
					od.setCancelType(jsonObj.getInt("cancel_type"));
				}
				if(jsonObj.has("is_comments")&&!jsonObj.isNull("is_comments")){
					od.setComment(jsonObj.getInt("is_comments") != 0);
				}
				if (jsonObj.has("cancel_reason")&&!jsonObj.isNull("cancel_reason")) {
					od.setRefundReason(jsonObj.getString("cancel_reason"));
				}
				if (jsonObj.has("cancel_price")&&!jsonObj.isNull("cancel_price")) {
					od.setRefundMoney(jsonObj.getString("cancel_price"));
				}
				// The check runs on the parsed name, after every other field has been read.
				if(TextUtil.isMobile(od.getStudentName())){
					od.setStudentName(GwxTextUtil.getFilterPhoneNum(od.getStudentName()));
				}
				return od;
			}
		});
	}
}
