/*
 * Parses replies that sit outside the core business: push message payloads, banner lists and
 * feedback results. Banners and feedback go through getGwxResponseFromJson, so failures show up as
 * the JSON-broken status. parseMiPush does not, and it reports no failure to the caller.
 */
package com.dalnevex.teacher.jsonutil;

import com.rentalor.util.LogMgr;
import com.dalnevex.teacher.bean.common.Banner;
import com.dalnevex.teacher.bean.common.MiPushEntity;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 非核心业务类消息解析单元
 */
public class CommonJsonUtil extends HttpTaskJsonUtil {

	/**
	 * 解析小米推送的消息
	 * @param jsonText
	 * @return
	 */
	public static MiPushEntity parseMiPush(final String jsonText) {
		// Fields are set in order, so a failure keeps the ones already read. Example: if "title"
		// is missing, type and extend stay set and title keeps its default.
		MiPushEntity pe = new MiPushEntity();
		try {
			JSONObject jsonObj = new JSONObject(jsonText);
			pe.setType(jsonObj.getString("type"));
			pe.setExtend(jsonObj.getString("extend"));
			pe.setTitle(jsonObj.getString("title"));
		} catch (Exception e) {
			if (LogMgr.isDebug()) {
				e.printStackTrace();
			}
		}
		return pe;
	}

	/**
	 * 解析Banner列表
	 * @param jsonText
	 * @return
	 */
	public static GwxResponse<List<Banner>> parseBannerResponse(final String jsonText) {
		return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<List<Banner>>() {
			@Override
			public List<Banner> onParseDataFieldJson(String dataJsonText) throws Exception {
				ArrayList<Banner> banners = new ArrayList<Banner>();
				JSONArray jsonArray = new JSONArray(dataJsonText);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					Banner banner = new Banner();
					banner.setPhoto(jsonObj.getString("photo"));
					banner.setType(jsonObj.getString("type"));
					banner.setExtend(jsonObj.getString("extend"));
					banner.setTitle(jsonObj.getString("title"));
					// Share details are read only for the two types named here; other banner types
					// ignore any "activity" object.
					if ("appview_share".equals(banner.getType())
							|| "webview".equals(banner.getType())) {
						// isNull is true both for a missing key and for JSON null, so either case
						// leaves the share fields unset.
						if (!jsonObj.isNull("activity")) {
							JSONObject activityJsonObj = jsonObj.getJSONObject("activity");
							banner.setActivityShareTitle(activityJsonObj.getString("share_title"));
							banner.setActivityShareText(activityJsonObj.getString("share_html"));
							banner.setActivityShareLinkUrl(activityJsonObj.getString("share_link"));
						}
					}
					banners.add(banner);
				}
				return banners;
			}
		});
	}
	
	/**
	 * 解析意见反馈接口
	 * @param jsonText
	 * @return
	 */
	public static GwxResponse<Boolean> parseFeedback(final String jsonText) {
		return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<Boolean>() {
			@Override
			public Boolean onParseDataFieldJson(String dataJsonText)
					throws Exception {
				// Expects data like {"result":false}; a missing result key breaks the response.
				return new JSONObject(dataJsonText).getBoolean("result");
			}
		});
	}
}
