/*
 * Supplies the fixed list of banks a user may pick and the icon for each. Every method rebuilds
 * the same ordered map, so the display order, the icon lookup and the names sent to the server
 * stay in step.
 */
package com.dalnevex.teacher.util;

import com.dalnevex.teacher.R;
import com.dalnevex.teacher.bean.capital.Bank;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用内置的数据表：可选的开户银行及其图标。
 */
public class GwxDataUtil {

	/**
	 * 银行名称 -> 图标，按显示顺序排列。名称即提交给服务器的开户银行。
	 */
	public static Map<String, Integer> getBankMap() {
		// LinkedHashMap keeps insertion order, which is the order shown; a fresh map per call
		// means callers may change it freely.
		Map<String, Integer> banks = new LinkedHashMap<String, Integer>();
		banks.put("中国工商银行", R.drawable.ic_bank_icbc);
		banks.put("中国建设银行", R.drawable.ic_bank_ccb);
		banks.put("中国农业银行", R.drawable.ic_bank_abc);
		banks.put("中国银行", R.drawable.ic_bank_boc);
		banks.put("交通银行", R.drawable.ic_bank_bocom);
		banks.put("招商银行", R.drawable.ic_bank_cmb);
		banks.put("中国邮政储蓄银行", R.drawable.ic_bank_psbc);
		return banks;
	}

	public static List<Bank> getBankList() {
		List<Bank> list = new ArrayList<Bank>();
		for (Map.Entry<String, Integer> e : getBankMap().entrySet()) {
			list.add(new Bank(e.getKey(), e.getValue()));
		}
		return list;
	}

	/**
	 * @return 图标资源 id，未知的银行返回 0
	 */
	public static int getBankIconResIdByName(String bankName) {
		// Unknown or null names miss the map and yield 0, meaning no resource.
		Integer resId = getBankMap().get(bankName);
		return resId == null ? 0 : resId;
	}
}
