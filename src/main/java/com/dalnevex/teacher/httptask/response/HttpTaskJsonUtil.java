/*
 * Turns a server JSON reply into a GwxResponse. It reads the top-level "status" and "msg" keys,
 * and passes the raw "data" text to the given listener only when status equals the success code.
 * An empty input, or any exception from parsing or from the listener, ends in the JSON-broken
 * status, so callers branch on isJsonBroken or isSuccess instead of catching. The module parsers
 * extend this class and call getGwxResponseFromJson with anonymous listeners.
 */
package com.dalnevex.teacher.httptask.response;

import com.rentalor.util.LogMgr;
import com.rentalor.util.TextUtil;

import org.json.JSONObject;

public class HttpTaskJsonUtil {

	/**
	 * 服务器返回Json中data字段解析器
	 */
	public interface OnParseDataFieldJsonListener<T> {
		/**
		 * 从Json字符串解析为某种model对象
		 * @param dataJsonText 服务器返回Json中data字段部分的Json文本
		 * @return
		 * @throws Exception
		 */
		public T onParseDataFieldJson(String dataJsonText) throws Exception;
	}
	
	/**
	 * 服务器返回Json解析方法
	 * @param jsonText 服务器返回的Json字符串
	 * @param lisn 服务器返回Json中有关data字段的解析回调器
	 * @return
	 */
	public static <T> GwxResponse<T> getGwxResponseFromJson(final String jsonText, final OnParseDataFieldJsonListener<T> lisn) {
		GwxResponse<T> resp = new GwxResponse<T>();
		if (TextUtil.isEmpty(jsonText)) { //Json文本为空，数据不合法，直接标记为数据异常
			resp.setJsonBrokenStatus();
		} else {
			try {
				JSONObject jsonObj = new JSONObject(jsonText);
				if (LogMgr.isDebug()) {
					LogMgr.d(HttpTaskJsonUtil.class.getName(), "~~jsonText = " + jsonObj.toString());
				}
				// getInt and getString throw when "status" or "msg" is missing, which sends
				// control to the catch block.
				resp.setStatus(jsonObj.getInt("status")); //解析Json中服务器返回数据状态标记
				resp.setInfo(jsonObj.getString("msg")); //解析Json中服务器返回的文字信息
				if (resp.isSuccess() && lisn != null) { //服务器返回数据状态标记为成功，且已有数据解析回调器，解析Json中有用的数据
					// A missing "data" key also throws, so a success reply with no data ends as
					// broken, not as success with null data.
					resp.setData(lisn.onParseDataFieldJson(jsonObj.getString("data"))); //解析操作，已被回调器封装，此处只负责回传解析出来的返回数据
				}
			} catch (Exception e) {
				// This overwrites any status already read, while info keeps the parsed msg.
				// Example: {"status":1,"msg":"ok"} with no data ends with status -9999, info "ok"
				// and data null.
				resp.setJsonBrokenStatus();
				if (LogMgr.isDebug()) {
					e.printStackTrace();
				}
			}
		}
		return resp;
	}
	
	/**
	 * 构造模式为Boolean类型数据的Json解析
	 * @param jsonText
	 * @return
	 */
	public static GwxResponse<Boolean> getGwxResponseBoolean(final String jsonText) {
		// Expects data shaped like {"result":true}, giving Boolean.TRUE.
		return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<Boolean>() {
			@Override
			public Boolean onParseDataFieldJson(final String dataJsonText) throws Exception {
				JSONObject dataObj = new JSONObject(dataJsonText);
				return dataObj.getBoolean("result");
			}
		});
	}
}
