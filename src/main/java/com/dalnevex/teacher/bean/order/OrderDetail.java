/*
 * Extends Order with the class address; the setter stores an empty string instead of null.
 */
package com.dalnevex.teacher.bean.order;

/**
 * 订单详情：订单信息加上课地址。
 */
public class OrderDetail extends Order {
	private static final long serialVersionUID = 1L;

	/** 上课地址 */
	private String address = "";

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address == null ? "" : address;
	}
}
