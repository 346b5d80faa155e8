/*
 * Serializable trade record holding a description and a timestamp string that is already formatted
 * for display. Both fields start empty and both setters turn null into an empty string, so the
 * getters never return null.
 */
package com.dalnevex.teacher.bean.capital;

import java.io.Serializable;

/**
 * 交易记录
 */
public class TradeRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private String desc = "";		// messages 交易描述
	private String timeStamp = "";	// 已格式化的时间 "yyyy-MM-dd  HH:mm"

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc == null ? "" : desc;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp == null ? "" : timeStamp;
	}
}
