/*
 * Holds a capital summary: usable money as an int, recent and cumulative amounts as strings, a
 * flag for whether a cash password was set, and a list of TradeRecord entries. The two String
 * setters turn null into an empty string.
 */
package com.dalnevex.teacher.bean.capital;

import java.util.ArrayList;

public class CapitalProfile {
	
	private int freeMoney;				// 可使用的
	private String recentMoney;			// 最近的
	private String cumulativeMoney;		// 累计获得的
	private boolean cashPwded;  		// 是否设置过提现密码
	/**
	 * Starts empty and grows through addRevenueInfo. getRevenueInfos returns this same list, so
	 * changes a caller makes to it show up here.
	 */
	private ArrayList<TradeRecord> infos = new ArrayList<TradeRecord>();

	public int getFreeMoney() {
		return freeMoney;
	}

	public void setFreeMoney(int freeMoney) {
		this.freeMoney = freeMoney;
	}

	public String getRecentMoney() {
		return recentMoney;
	}

	public void setRecentMoney(String recentMoney) {
		this.recentMoney = recentMoney == null ? "" : recentMoney;
	}

	public String getCumulativeMoney() {
		return cumulativeMoney;
	}

	public void setCumulativeMoney(String cumulativeMoney) {
		this.cumulativeMoney = cumulativeMoney == null ? "" : cumulativeMoney;
	}

	public void addRevenueInfo(TradeRecord ri) {
		infos.add(ri);
	}
	
	public ArrayList<TradeRecord> getRevenueInfos() {
		return infos;
	}

	public boolean isCashPwd() {
		return cashPwded;
	}

	public void setCashPwd(boolean cashPwd) {
		this.cashPwded = cashPwd;
	}
	
}
