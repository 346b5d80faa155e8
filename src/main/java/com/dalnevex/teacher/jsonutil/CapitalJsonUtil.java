/*
 * Parses the finance replies (profile, trade records, payout accounts, SMS code) through
 * getGwxResponseFromJson, each with its own data parser. Any required key that is missing or has
 * the wrong type throws inside the parser, which the base method turns into the JSON-broken
 * status. Record times arrive as seconds and are formatted in the device time zone with a new
 * SimpleDateFormat built on each call, whose pattern puts two spaces between date and time.
 */
package com.dalnevex.teacher.jsonutil;

import com.dalnevex.teacher.bean.capital.CapitalProfile;
import com.dalnevex.teacher.bean.capital.CashAccount;
import com.dalnevex.teacher.bean.capital.TradeRecord;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 财务信息模块数据解析工具
 */
public class CapitalJsonUtil extends HttpTaskJsonUtil {
	
	/**
	 * 解析财务总览
	 * @param jsonText
	 * @return
	 */
	public static GwxResponse<CapitalProfile> parseCapitalProfile(final String jsonText) {
		return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<CapitalProfile>() {
			@Override
			public CapitalProfile onParseDataFieldJson(String dataJsonText)
					throws Exception {
				JSONObject dataObj = new JSONObject(dataJsonText);
				CapitalProfile cp = new CapitalProfile();
				// free_money must convert to an int; the two totals are kept as strings.
				cp.setFreeMoney(dataObj.getInt("free_money"));
				cp.setRecentMoney(dataObj.getString("recent_money"));
				cp.setCumulativeMoney(dataObj.getString("accumulative_money"));
				cp.setCashPwd(dataObj.getBoolean("is_paypassword"));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
				// The profile's data must hold a "record" array; an empty array gives a profile
				// with no records, and a missing one breaks the whole response.
				JSONArray recordArray = dataObj.getJSONArray("record");
				for (int i = 0; i < recordArray.length(); i++) {
					// dataObj is reused for each record, so every profile-level field has to be
					// read before this loop.
					dataObj = recordArray.getJSONObject(i);
					TradeRecord ri = new TradeRecord();
					ri.setDesc(dataObj.getString("messages"));
					// Seconds times 1000 gives milliseconds, computed as a long. Example:
					// 1500000000 becomes 1500000000000 ms before formatting.
					ri.setTimeStamp(sdf.format(new Date(dataObj.getLong("create_time") * 1000)));
					cp.addRevenueInfo(ri);
				}
				return cp;
			}
		});
	}

	/**
	 * 解析交易记录列表
	 * @param jsonText
	 * @return
	 */
	public static GwxResponse<List<TradeRecord>> parseTradeRecords(final String jsonText) {
		return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<List<TradeRecord>>() {
			@Override
			public List<TradeRecord> onParseDataFieldJson(String dataJsonText)
					throws Exception {
				ArrayList<TradeRecord> records = new ArrayList<TradeRecord>();
				// Here data is a bare JSON array, not an object; an empty array yields an empty
				// list.
				JSONArray array = new JSONArray(dataJsonText);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObj = array.getJSONObject(i);
					TradeRecord record = new TradeRecord();
					record.setTimeStamp(sdf.format(new Date(jsonObj.getLong("create_time") * 1000)));
					record.setDesc(jsonObj.getString("messages"));
					records.add(record);
				}
				return records;
			}
		});
	}

	/**
	 * 解析收款账户
	 * @param jsonText
	 * @return
	 */
	public static GwxResponse<List<CashAccount>> parsePayAccounts(final String jsonText) {
		return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<List<CashAccount>>() {
			@Override
			public List<CashAccount> onParseDataFieldJson(String dataJsonText)
					throws Exception {
				ArrayList<CashAccount> accounts = new ArrayList<CashAccount>();
				// Each account needs all seven keys; one missing key in any element fails the
				// whole list.
				JSONArray jsonArray = new JSONArray(dataJsonText);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					CashAccount ca = new CashAccount();
					ca.setId(jsonObj.getInt("id"));
					ca.setName(jsonObj.getString("username"));
					ca.setNum(jsonObj.getString("account"));
					ca.setType(jsonObj.getInt("type"));
					ca.setDepositBank(jsonObj.getString("bank"));
					ca.setDepositBankBranch(jsonObj.getString("branch"));
					ca.setDepositArea(jsonObj.getString("area"));
					accounts.add(ca);
				}
				return accounts;
			}
		});
	}

	/**
	 * 解析提现密码注册短信验证码
	 * @param jsonText
	 * @return
	 */
	public static GwxResponse<String> parseCashPwdRegisterSmsCode(final String jsonText) {
		return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<String>() {
			@Override
			public String onParseDataFieldJson(String dataJsonText)
					throws Exception {
				JSONObject dataObj = new JSONObject(dataJsonText);
				// optString gives an empty string when rand_code is absent, so success replies
				// without a code still parse.
				String code = dataObj.optString("rand_code"); // 验证码只发到手机上，服务器一般不再返回
				if (code == null)
					code = "";
				return code;
			}
		});
	}
}
